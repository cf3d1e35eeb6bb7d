/*
 * Holds one entry of the console feed: a text or pipe entry keyed by a string, an embedded view, a
 * displayable or a dialog message. Each constructor sets the itemType that FeedAdapter maps to a
 * layout: 1 for text (the default), 0 for a view, 4 for a displayable and 3 for a dialog.
 * FeedAdapter.addItem may still replace itemType when the entry string parses as a PRI.
 */
package com.ss.arison.display;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.feed.FeedItem;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.console.base.DialogMessage;

public class DisplayItem extends FeedItem implements MultiItemEntity {

    /**
     * Set by FeedAdapter for init entries, so clearItems(false) keeps them while dropping the
     * rest.
     */
    boolean persistent = false;
    int itemType = 1;
    AutoTypeTag typeTag;
    View view;
    DialogMessage dialog;
    AdvanceConsole.ViewEventCallback viewCallback;
    Overlay.IDisplayable displayable;

    DisplayItem(String notificationEntry) {
        super(notificationEntry);

    }

    DisplayItem(String notificationEntry, AutoTypeTag tag){
        this(notificationEntry);

        typeTag = tag;
    }


    DisplayItem(View view, AdvanceConsole.ViewEventCallback callback){
        super("");
        this.view = view;
        itemType = 0;
        viewCallback = callback;
    }

    DisplayItem(Overlay.IDisplayable displayable, AdvanceConsole.ViewEventCallback callback){
        super("");
        itemType = 4;
        viewCallback = callback;

        this.displayable = displayable;
    }

    /**
     * itemType stays 1 here; the stored pipe runs when the row is clicked and supplies the icon
     * and title of feed rows.
     */
    DisplayItem(String key, Pipe pipe){
        super(key);

        this.pipe = pipe;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    DisplayItem(DialogMessage dialog){
        super("");
        this.dialog = dialog;
        itemType = 3;
    }
}
