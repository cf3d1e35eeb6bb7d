/*
 * Wraps the Play Billing client for one Activity. connectWhenReady builds the client; once setup
 * succeeds, it fetches in-app purchase history, optionally after a ReadyCallback has done its own
 * work. startPurchase launches the purchase flow and parks the callback in pendingCallbacks by SKU
 * until onPurchasesResult and handlePurchase report back. Consumed purchase tokens are stored as
 * true in the "purchases" preferences, and SKU details from query are cached so purchase items can
 * carry a price. Every method that uses billingClient needs connectWhenReady to have run first.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ss.berris.impl.AppUtils;
import com.ss.common.Logger;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.ReadyCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements IBillManager {
    private final String tag = "BillingManager";
    private BillingClient billingClient;
    /**
     * Purchase callbacks keyed by SKU in insertion order; an entry is added by a successful launch
     * and removed once the listener reports on that SKU.
     */
    private Map<String, PurchaseItemCallback> pendingCallbacks = new LinkedHashMap<>();
    /**
     * Bound to the constructing thread's looper; purchase lists reach callers by being posted
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * SKU details from earlier queries, keyed by SKU, used to set the price on purchase items.
     */
    private HashMap<String, SkuItem> skuDetailsCache = new HashMap<>();
    protected Activity activity;

    protected SharedPreferences prefs;

    public BillingManager(Context context) {
        // Private preference file in which consumed purchase tokens are marked true.
        prefs = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public void connect(Activity activity, PurchaseHistoryCallback callback) {
        connectWhenReady(activity, callback, null);
    }

    /**
     * Each call builds a new client and replaces the activity used to launch purchase flows.
     */
    public void connectWhenReady(Activity activity, PurchaseHistoryCallback callback, ReadyCallback readyCallback) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener((i, list) -> onPurchasesResult(i, list))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // With a readyCallback, the history fetch waits until that callback runs the
                // Runnable it is given, so other work, such as a SKU query, can finish first.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (readyCallback != null) {
                        readyCallback.ready(new Runnable() {
                            @Override
                            public void run() {
                                fetchPurchases(callback);
                            }
                        });
                    } else {
                        fetchPurchases(callback);
                    }
                } else if (callback != null) {
                    // the store can't be reached: nothing was bought through it
                    callback.onPurchasesUpdated(null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Hook called for each successful purchase before it is consumed or delivered; it does nothing
     * here and exists for subclasses.
     */
    protected void onPurchaseRecorded(PurchaseItem item) {

    }

    public void endConnection() {
        if (billingClient != null) {
            try {
                // Errors while ending the connection are ignored, so teardown never throws.
                billingClient.endConnection();
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void query(List<String> skuList, String skuType, SkusQueryCallback skusQueryCallback) {
        // skuList must not be empty, because its first element is logged.
        Logger.d("BillingManager", "query: " + skuList.get(0));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(skuType).setSkusList(skuList);
        // The result arrives asynchronously in onSkuDetails, which also fills skuDetailsCache.
        billingClient.querySkuDetailsAsync(params.build(), (responseCode, skuDetailsList) -> onSkuDetails(skusQueryCallback, responseCode, skuDetailsList));
    }

    @Override
    public boolean startPurchase(String sku, PurchaseItemCallback callback) {
        // The SKU type comes from the name: one ending in "sub", such as premium_yearly_sub, is
        // bought as a subscription, and anything else as in-app.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(sku.endsWith("sub") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        BillingLog.log("start startPurchase: " + sku + "->" + responseCode);
        // When the item is already owned and AppUtils.isBuildEnabled() holds, that SKU is consumed
        // with a callback that does nothing; callback below still receives a cancel.
        if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED && AppUtils.isBuildEnabled()) {
            consumePurchase(new PurchaseItem(sku, "", ""), new PremiumDialog.CancelCallback() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onPurchaseCancelled(PurchaseItem item, int error) {

                }

                @Override
                public void onPurchasesUpdated(PurchaseItem item) {

                }
            });
        }
        // Only an OK launch parks callback to wait for the listener; any other code is reported as
        // a cancel at once, with the mapped error.
        boolean result = responseCode == BillingClient.BillingResponse.OK;
        if (result) this.pendingCallbacks.put(sku, callback);
        else if (callback != null) {
            callback.onPurchaseCancelled(new PurchaseItem(sku, "", ""), toErrorCode(responseCode));
        }
        return result;
    }

    /**
     * Negative codes move down by 20 (-1 gives -21); others become -code - 10 (0 gives -10, 1
     * gives -11, 7 gives -17).
     */
    private int toErrorCode(int billingResponse) {
        if (billingResponse < 0) return billingResponse - 20;
        return billingResponse * -1 - 10;
    }

    /**
     * The price is filled only when the SKU was seen by an earlier query; otherwise the item keeps
     * its default price.
     */
    private PurchaseItem buildPurchaseItem(Purchase purchase) {
        String sku = purchase.getSku();
        PurchaseItem item = new PurchaseItem(sku, purchase.getOrderId(), purchase.getPurchaseToken());
        SkuItem detail = skuDetailsCache.get(sku);
        if (detail != null) {
            item.price = detail.price;
        }
        return item;
    }

    /**
     * Decides which history entries to report. Items whose isSubscription() is true are kept only
     * while auto-renewing. In-app items are kept unless AppUtils.isBuildEnabled() holds and their
     * token is not marked true in prefs. The kept list is posted to callback through handler and
     * also returned.
     */
    private List<PurchaseItem> collectPurchases(List<Purchase> purchases, PurchaseHistoryCallback callback) {
        List<PurchaseItem> purchaseItems = new ArrayList<>();
        for (Purchase p : purchases) {
            BillingLog.log("purchased: " + p.getSku() + ": " + p.getOrderId() + " " + p.getPurchaseToken() + ": " + p.isAutoRenewing());
            PurchaseItem item = buildPurchaseItem(p);
            if (item.isSubscription() ? !p.isAutoRenewing() : AppUtils.isBuildEnabled() && !prefs.getBoolean(item.token, false)) {
                continue;
            }
            purchaseItems.add(item);
        }
        if (callback != null) {
            handler.post(() -> deliverPurchases(callback, purchaseItems));
        }
        return purchaseItems;
    }

    /**
     * Listener for purchase-flow results. On OK, each purchase is matched to its parked callback
     * by SKU. On any other code, the SKU is unknown, so the last key in insertion order (the most
     * recently parked SKU) gets the cancel and its entry is removed.
     */
    private void onPurchasesResult(int responseCode, List<Purchase> purchases) {
        BillingLog.log("update by listener-> " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, responseCode);
                }
            }
        } else if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
            String sku = "";
            for (String key : pendingCallbacks.keySet()) {
                sku = key;
            }
            PurchaseItemCallback callback = pendingCallbacks.get(sku);
            if (callback != null) {
                callback.onPurchaseCancelled(new PurchaseItem(sku, "", ""), toErrorCode(responseCode));
                pendingCallbacks.remove(sku);
            }
        }
    }

    /**
     * Purchases without a parked callback are ignored. When AppUtils.isBuildEnabled() holds, a
     * non-subscription is consumed first, so callback hears of success only from onConsumed. The
     * entry is removed right after, without waiting for consumption.
     */
    private void handlePurchase(Purchase purchase, int responseCode) {
        String sku = purchase.getSku();
        PurchaseItemCallback callback = pendingCallbacks.get(sku);
        if (callback != null) {
            PurchaseItem item = buildPurchaseItem(purchase);
            if (responseCode == BillingClient.BillingResponse.OK) {
                BillingLog.log("purchase succeed: " + item.toString());
                onPurchaseRecorded(item);
                if (AppUtils.isBuildEnabled() && !item.isSubscription()) {
                    consumePurchase(item, callback);
                } else {
                    callback.onPurchasesUpdated(item);
                }
            } else {
                callback.onPurchaseCancelled(item, toErrorCode(responseCode));
            }
            pendingCallbacks.remove(sku);
        }
    }

    private void fetchPurchases(PurchaseHistoryCallback callback) {
        // Chain: queryInAppPurchases filters history through collectPurchases, whose posted result
        // goes to restorePurchases, which delivers to callback.
        queryInAppPurchases(list -> restorePurchases(callback, list));
    }

    private static void deliverPurchases(PurchaseHistoryCallback callback, List<PurchaseItem> list) {
        callback.onPurchasesUpdated(list);
    }

    private void consumePurchase(PurchaseItem item, PurchaseItemCallback callback) {
        // Consumption is asynchronous; onConsumed runs when the client answers.
        billingClient.consumeAsync(item.token, (responseCode, purchaseToken) -> onConsumed(item, callback, responseCode, purchaseToken));
    }

    /**
     * Marks the token true in prefs, which collectPurchases reads on later history fetches, then
     * reports item to callback; responseCode is only logged.
     */
    private void onConsumed(PurchaseItem item, PurchaseItemCallback callback, int responseCode, String purchaseToken) {
        BillingLog.log("consumed: " + responseCode + " ," + purchaseToken);
        prefs.edit().putBoolean(item.token, true).apply();
        callback.onPurchasesUpdated(item);
    }

    /**
     * Success needs OK and a non-empty list; anything else gives callback null.
     */
    private void onSkuDetails(SkusQueryCallback skusQueryCallback, int responseCode, List<SkuDetails> skuDetailsList) {
        Logger.d("BillingManager", "onSkuDetailsResponse: " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            Logger.d("BillingManager", "sku detail size: " + skuDetailsList.size());
            List<SkuItem> skuItems = new ArrayList<>();
            for (SkuDetails detail : skuDetailsList) {
                SkuItem skuItem = new SkuItem(detail.getSku(), detail.getTitle(), detail.getPrice(), detail.getDescription());
                skuItem.currency = detail.getPriceCurrencyCode();
                // The integer division drops the fraction: 1990000 micros gives 1, and 2990000
                // gives 2.
                skuItem.value = detail.getPriceAmountMicros() / 1000000L;//price is given in micro-units
                skuDetailsCache.put(skuItem.sku, skuItem);
                skuItems.add(skuItem);
            }
            skusQueryCallback.onSkuDetailsResponse(skuItems);
        } else {
            skusQueryCallback.onSkuDetailsResponse(null);
        }
    }

    /**
     * Hands null to callback; the callbacks built in restorePurchases take that as nothing to
     * append.
     */
    private void deliverEmpty(PurchaseHistoryCallback callback) {
        callback.onPurchasesUpdated(null);
    }

    /**
     * Copies the collected items. If AppUtils.isBuildEnabled() is false or the list is empty, it
     * delivers at once. Otherwise it consumes the first item and delivers only when onConsumed
     * reports back. Example: with the build flag on and items A and B, A is consumed, and then
     * callback gets [A, B].
     */
    private void restorePurchases(PurchaseHistoryCallback callback, List<PurchaseItem> subs) {
        List<PurchaseItem> purchaseItems = new ArrayList<>();
        if (subs != null) purchaseItems.addAll(subs);
        if (!AppUtils.isBuildEnabled() || purchaseItems.isEmpty()) {
            deliverEmpty(purchases -> appendAndDeliver(purchaseItems, callback, purchases));

        } else {
            consumePurchase(purchaseItems.get(0), new PurchaseItemCallback() {
                @Override
                public void onPurchasesUpdated(PurchaseItem purchaseItem) {
                    deliverEmpty(purchases -> appendAndDeliver(purchaseItems, callback, purchases));
                }

                @Override
                public void onPurchaseCancelled(PurchaseItem purchaseItem, int error) {

                }
            });
        }
    }

    /**
     * Appends subs to list in place when subs is not null, then delivers list.
     */
    private static void appendAndDeliver(List<PurchaseItem> list, PurchaseHistoryCallback callback, List<PurchaseItem> subs) {
        if (subs != null) list.addAll(subs);
        deliverPurchases(callback, list);
    }

    private void queryInAppPurchases(PurchaseHistoryCallback historyCallback) {
        // Non-OK or null history is passed on as null; restorePurchases turns that into an empty
        // list, so the final callback gets [] instead of null.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    BillingLog.log("in-app update by query: " + purchases.size());
                    collectPurchases(purchases, historyCallback);
                } else {
                    historyCallback.onPurchasesUpdated(null);
                }
            }
        });
    }
}
