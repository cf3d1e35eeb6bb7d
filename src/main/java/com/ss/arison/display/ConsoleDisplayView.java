/*
 * Shows console output as a scrolling feed in a RecyclerView. connect wires a FeedAdapter and a
 * layout manager to the view tagged "displayView". After that, every display or input call wraps
 * its content in a DisplayItem, appends it to the adapter and scrolls to the bottom. Styling calls
 * (text color, size, typeface, notification style) and the pause and resume calls are forwarded to
 * the same adapter. connect must run first, because the adapter and RecyclerView fields stay null
 * until it does; getLastInput reads back earlier feed entries and unwraps PRI strings to their
 * value.
 */
package com.ss.arison.display;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.Logger;
import com.ss.berris.impl.WrapContentLinearLayoutManager;

import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.pipes.core.AbsPipeManager;

import java.util.List;

public class ConsoleDisplayView implements IDisplayView {

    /**
     * Set in connect; scrollDown uses it to jump to the newest entry.
     */
    protected RecyclerView recyclerView;

    /**
     * Holds the feed items; created in connect by createAdapter, and every display, styling and
     * lifecycle call goes through it.
     */
    private FeedAdapter adapter;

    /**
     * Hook called once by connect, which subclasses can override to lay the feed out differently;
     * the default is a vertical, non-reversed list.
     */
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Hook called by connect before the RecyclerView is looked up; the adapter receives this
     * display view along with the console and pipe manager.
     */
    protected FeedAdapter createAdapter(Context context, Console console, AbsPipeManager pipeManager) {
        return new FeedAdapter(context, this, console, pipeManager);
    }

    @Override
    public void changeNotificationStyle(int style) {
        adapter.setFeedStyle(style);
    }

    @Override
    public void clear(boolean complete) {
        Logger.d("ZView", "clear: " + complete);
        adapter.clearItems(complete);
    }

    @Override
    public void connect(Context context, Console console, AbsPipeManager pipeManager, View view) {
        adapter = createAdapter(context, console, pipeManager);
        // The given layout must contain the feed under the tag "displayView"; otherwise
        // findViewWithTag returns null and the next call fails.
        recyclerView = view.findViewWithTag("displayView");
        recyclerView.setLayoutManager(createLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Fast vertical flings toggle the keyboard: a velocity below -5000 hides it, above
                // 5000 shows it, and anything between leaves it alone. Returning false lets the
                // RecyclerView still run its normal fling scroll.
                if (velocityY < -5000) {
                    console.hideInputMethod(true);
                } else if (velocityY > 5000) {
                    console.showInputMethod(true);
                }
                return false;
            }
        });
    }

    @Override
    public void display(View view, AdvanceConsole.ViewEventCallback callback) {
        DisplayItem item = new DisplayItem(view, callback);
        adapter.addItem(item);
        scrollDown();
    }

    @Override
    public void display(Overlay.IDisplayable displayable, AdvanceConsole.ViewEventCallback callback) {
        DisplayItem item = new DisplayItem(displayable, callback);
        adapter.addItem(item);
        scrollDown();
    }

    @Override
    public void display(DialogMessage message) {
        DisplayItem item = new DisplayItem(message);
        adapter.addItem(item);
        scrollDown();
    }

    @Override
    public void display(String s, Pipe pipe) {
        DisplayItem item = new DisplayItem(s, pipe);
        Logger.d("NotificationService", "display jzitem: " + item.pipe);
        adapter.addItem(item);
        scrollDown();
    }

    @Override
    public String getLastInput(int backward) {
        // backward counts back from the newest entry: with 5 items, backward 0 reads index 4 and
        // backward 1 reads index 3, while an empty feed or a backward of 5 or more gives an empty
        // string.
        List<DisplayItem> data = adapter.getData();
        int targetIndex = data.size() - backward - 1;
        String lastValue = data.isEmpty() || targetIndex < 0 ? "" : data.get(targetIndex).getDisplayValue().toString();

        // If the text parses as a PRI, only its value is returned; otherwise the raw text is.
        PRI parse = PRI.parse(lastValue);

        return parse != null ? parse.value : lastValue;
    }

    @Override
    public void input(String s, OnMessageDisplayedCallback callback) {
        Logger.d("BaseQuickAdapter", "input: " + s);

        // web addresses are shown as plain typed text rather than as a parsed PRI
        PRI parse = PRI.parse(s);
        // Any other parsed PRI is kept as it is, and text that doesn't parse is wrapped under the
        // "admin.ss.type" head.
        PRI pri = parse != null && !"http".equals(parse.head) && !"https".equals(parse.head) ? parse : new PRI("admin.ss.type", s);

        // Shown through an AutoTypeTag that holds the caller's callback and a default
        // TypingOption.
        DisplayItem item = new DisplayItem(pri.toString(), new AutoTypeTag(callback, new TypingOption()));
        adapter.addItem(item);
        scrollDown();
    }

    @Override
    public void notify(Pipe pipe) {
        // Drops the feed entries tied to this pipe instead of adding anything.
        adapter.removePipeEntries(pipe);
    }

    @Override
    public void onPause() {
        adapter.reset();
    }

    @Override
    public void onResume() {
        adapter.release();
    }

    @Override
    public void scrollDown() {
        // The scroll is posted 50 ms later on the Looper of the calling thread rather than run at
        // once, so it comes after the adapter change just made; the target is the last index of
        // the data at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(adapter.getData().size() - 1);
            }
        }, 50);
    }

    @Override
    public void setTextColor(int color) {
        adapter.setTextColor(color);
    }

    @Override
    public void setTextSize(int textSize) {
        adapter.setTextSize(textSize);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        adapter.setTypeface3(typeface);
    }

    @Override
    public void stop() {

    }
}
