/*
 * Abstract base for multi-type adapters whose items are AdItem; its companion publishes the view
 * type number that every AdItem returns from getItemType.
 */
package com.ss.berris.ads;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AdItemAdapter<T extends AdItem, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Read only through Companion.getBaseItemType, which AdItem.getItemType returns for each
     * instance.
     */
    private static int baseItemType = 3029;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getBaseItemType() {
            return AdItemAdapter.baseItemType;
        }
    }
}
