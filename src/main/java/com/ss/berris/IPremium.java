/*
 * Extends BillingManager with a nested Status enum of four outcomes, from NONE to EARN_POINTS.
 */
package com.ss.berris;

/**
 * A host that knows whether the user has unlocked premium, and can start a purchase.
 */
public interface IPremium extends BillingManager {

    /**
     * What a purchase came to.
     */
    enum Status {
        NONE,
        PURCHASED_SINGLE,
        PURCHASED_VIP,
        EARN_POINTS
    }
}
