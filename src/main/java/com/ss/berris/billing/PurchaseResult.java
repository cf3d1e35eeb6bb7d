package com.ss.berris.billing;

/**
 * How an offer to go premium ended.
 */
public enum PurchaseResult {
    /** Premium was bought. */
    PURCHASED,
    /** The user went to earn points instead. */
    EARN_POINTS,
    /** The purchase was tried and did not go through. */
    PURCHASE_FAILED
}
