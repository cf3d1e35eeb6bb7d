/*
 * Lookup table that lets code branch on a PurchaseResult by its ordinal.
 */
package com.ss.berris.home2;

import com.ss.berris.billing.PurchaseResult;

/**
 * Maps purchase results to switch case indexes.
 */
public final class PurchaseResultSwitchMap {
    /**
     * Sized to the number of PurchaseResult values; any value not assigned below keeps Java's
     * default of 0.
     */
    public static final int[] $SwitchMap$com$ss$berris$billing$PurchaseResult = new int[PurchaseResult.values().length];

    static {
        $SwitchMap$com$ss$berris$billing$PurchaseResult[PurchaseResult.PURCHASED.ordinal()] = 1;
        $SwitchMap$com$ss$berris$billing$PurchaseResult[PurchaseResult.EARN_POINTS.ordinal()] = 2;
        $SwitchMap$com$ss$berris$billing$PurchaseResult[PurchaseResult.PURCHASE_FAILED.ordinal()] = 3;
    }
}
