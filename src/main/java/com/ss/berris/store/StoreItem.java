package com.ss.berris.store;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import indi.shinado.piping.downloadable.Payable;

import java.util.List;

/**
 * An item of the store (theme, wallpaper...): a server record kept as a row of its own table, with
 * its price and purchase state.
 */
public abstract class StoreItem extends Model implements Payable, Comparable<StoreItem> {

    /** Who the item is offered to, as the server tells ("cScope"). */
    @Column(name = "scope")
    protected int scope;

    public StoreItem() {
        super();
    }

    /** The item's id on the server. */
    public abstract int getServerId();

    /** The kind of row the store lists it as. */
    public abstract int getItemType();

    public abstract boolean isFree();

    public abstract void setPrice(String price);

    /** The item was bought: it is free for this user from now on. */
    public abstract void purchased();

    /** When the item was last changed on the server, in ms. */
    public abstract long getLastUpdateTime();

    public long getUpdateTime() {
        return getLastUpdateTime();
    }

    /** Takes the server's newer copy of the item; false when the item no longer runs here. */
    public abstract boolean updateFrom(Object item);

    /** Whether the item runs on this app. The base item asks nothing; subclasses add their needs. */
    public boolean isSupported() {
        return true;
    }

    public boolean isLightTheme() {
        return false;
    }

    /** The item comes from the server (it has a server id). */
    public boolean isRemote() {
        return getServerId() != 0;
    }

    public boolean isLocal() {
        return !isRemote();
    }

    /** How the item is named in lists of new items: by its server id. */
    public String getThemeName() {
        return String.valueOf(getServerId());
    }

    /** No row of this kind with the same server id is stored yet. */
    public boolean isNewTheme() {
        List<StoreItem> stored = new Select().from(getClass()).execute();
        for (StoreItem item : stored) {
            if (item.getServerId() == getServerId()) {
                return false;
            }
        }
        return true;
    }

    /** When the item was last changed on the server, in ms (the store's paging cursor). */
    public long getUpdatedTime() {
        return getUpdateTime();
    }

    /** The kind of preview the store opens for the item (its row kind). */
    public int getPreviewType() {
        return getItemType();
    }

    /** The item can be listed in the store: it runs on this app. */
    public boolean isValid() {
        return isSupported();
    }

    /** Newest first; items changed at the same time are told apart by their server id. */
    @Override
    public int compareTo(StoreItem other) {
        int byTime = Long.compare(other.getUpdatedTime(), getUpdatedTime());
        return byTime != 0 ? byTime : Integer.compare(getServerId(), other.getServerId());
    }

    /** Stores the item in its table. */
    public void saveLocally() {
        save();
    }
}
