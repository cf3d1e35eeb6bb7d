/*
 * An ActiveAndroid row in table Ad that can also be an entry in a multi-type adapter list.
 */
package com.ss.berris.ads;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Table(name = "Ad")
public class AdItem extends Model implements MultiItemEntity {
    private int itemType;

    public AdItem() {
        this(0, 1, null);
    }

    public AdItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * If bit 1 of the mask is set, itemType becomes 0; the no-argument constructor passes mask 1
     * for this.
     */
    public AdItem(int itemType, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : itemType);
    }

    /**
     * Ignores the stored itemType, so every AdItem reports the same view type.
     */
    @Override
    public int getItemType() {
        return AdItemAdapter.Companion.getBaseItemType();
    }
}
