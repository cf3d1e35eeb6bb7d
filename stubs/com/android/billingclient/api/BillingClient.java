/* Stand-in for Google Play Billing 1.x's BillingClient, for a device without a reachable Play
 * store: setup finishes with BILLING_UNAVAILABLE, queries answer BILLING_UNAVAILABLE with no
 * purchases and no SKU details, and launchBillingFlow fails with BILLING_UNAVAILABLE. All listener
 * calls run on the main looper, as with the real client.
 *
 * Only a test can put purchases in the store, through BillingClient.TestStore (nothing in the app
 * calls it). Once a test has recorded a purchase the store is reachable: setup finishes OK, the
 * purchase history lists what was recorded, an owned in-app product can be consumed, and a
 * purchase flow answers ITEM_ALREADY_OWNED for an owned product and ITEM_UNAVAILABLE for any other
 * (the store sells nothing new and has no SKU details). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: the purchases a test has put in the store. Nothing in the app calls this.
     * Recording a purchase makes the store reachable for every client; reset() empties it and
     * makes it unreachable again.
     */
    public static final class TestStore {
        private static final List<Purchase> history = new ArrayList<>();
        private static final Map<String, Purchase> owned = new LinkedHashMap<>();
        private static int orders;

        private TestStore() {
        }

        /** Records a purchase of sku (of type SkuType.INAPP or SkuType.SUBS) and returns it. */
        public static synchronized Purchase recordPurchase(String sku, String skuType) {
            orders++;
            Purchase purchase = new Purchase(sku, skuType, "TEST." + orders,
                    UUID.randomUUID().toString(), SkuType.SUBS.equals(skuType));
            for (Iterator<Purchase> it = history.iterator(); it.hasNext(); ) {
                if (it.next().getSku().equals(sku)) {
                    it.remove();
                }
            }
            history.add(purchase);
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        }

        public static synchronized void reset() {
            history.clear();
            owned.clear();
            orders = 0;
        }

        static synchronized boolean isReachable() {
            return !history.isEmpty() || !owned.isEmpty();
        }

        static synchronized List<Purchase> history(String skuType) {
            List<Purchase> list = new ArrayList<>();
            for (Purchase p : history) {
                if (p.getSkuType().equals(skuType)) {
                    list.add(p);
                }
            }
            return list;
        }

        static synchronized boolean owns(String sku) {
            for (Purchase p : owned.values()) {
                if (p.getSku().equals(sku)) {
                    return true;
                }
            }
            return false;
        }

        static synchronized boolean consume(String token) {
            Purchase p = owned.get(token);
            if (p == null || !SkuType.INAPP.equals(p.getSkuType())) {
                return false;
            }
            owned.remove(token);
            return true;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * This never calls onBillingServiceDisconnected, which the real client calls when its
     * connection to the Play billing service drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final int code;
        synchronized (this) {
            ready = TestStore.isReachable();
            code = ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        }
        mainHandler.post(() -> listener.onBillingSetupFinished(code));
    }

    /**
     * Only the flag is cleared; the real client also unbinds from the Play billing service.
     */
    public synchronized void endConnection() {
        ready = false;
    }

    /**
     * The params are never read; the real client looks up the listed SKUs of the given type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = availability();
        final List<SkuDetails> details = code == BillingResponse.OK ? Collections.<SkuDetails>emptyList() : null;
        mainHandler.post(() -> listener.onSkuDetailsResponse(code, details));
    }

    /**
     * No purchase screen opens and the activity is ignored. The purchasesUpdatedListener is never
     * called, where the real client shows the Play purchase flow and reports its outcome through
     * onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = availability();
        if (code != BillingResponse.OK) {
            return code;
        }
        return TestStore.owns(params.getSku()) ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.ITEM_UNAVAILABLE;
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final int code = availability();
        final List<Purchase> purchases = code == BillingResponse.OK ? TestStore.history(skuType) : null;
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(code, purchases));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int code = availability();
        if (code == BillingResponse.OK && !TestStore.consume(purchaseToken)) {
            code = BillingResponse.ITEM_NOT_OWNED;
        }
        final int result = code;
        mainHandler.post(() -> listener.onConsumeResponse(result, purchaseToken));
    }

    /** OK only while connected to a reachable store. */
    private synchronized int availability() {
        if (!TestStore.isReachable()) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        return ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
    }
}
