/*
 * Declares login and unlock queries and a purchase check. The check reports its outcome as a
 * PurchaseState through a Kotlin Function1 callback. DEFAULT exposes an empty singleton holder.
 */
package com.ss.berris;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface BillingManager {

    enum PurchaseState {
        NONE,
        PURCHASED,
        PURCHASE_CANCELLED,
        PURCHASE_FAILED,
        LOGGED_IN,
        EARN_POINTS
    }

    boolean isLoggedIn();

    void checkPurchase(boolean checkSignIn, String id, Function1<? super PurchaseState, Unit> status);

    boolean hasPendingPurchase();

    boolean isUnlocked();

    BillingManagerDefaults DEFAULT = BillingManagerDefaults.INSTANCE;

    final class BillingManagerDefaults {
        static final BillingManagerDefaults INSTANCE = new BillingManagerDefaults();

        private BillingManagerDefaults() {
        }
    }
}
