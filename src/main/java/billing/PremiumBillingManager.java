/*
 * Adds premium state on top of BillingManager. Premium and VIP flags are seeded from
 * BerrisPreferences, then switched on from restored purchase history, saved back and announced
 * with a ToggleState event. queryPurchases answers at once when the user already counts as
 * premium; otherwise it connects, delivers SKU details, then fetches and reports history. Premium
 * also holds when a redeemCode entry exists in the purchase preferences.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.ss.berris.events.ToggleState;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.common.util.CommonUtils;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.ReadyCallback;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.downloadable.Skuable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PremiumBillingManager extends BillingManager {
    protected BerrisPreferences premiumStore;
    /**
     * Only ever switched on in this class, never off.
     */
    protected boolean premiumPurchased = false, vipPurchased = false;

    /**
     * SKU ids seen in history items and recorded purchases.
     */
    private HashSet<String> purchasedSkus = new HashSet<>();

    public PremiumBillingManager(Context context) {
        super(context);
    }

    public void init(Activity activity) {
        initWithCallback(activity, (DialogCallback) null);
    }

    /**
     * Flags are loaded before connecting, so processPurchaseHistory acts only when history reveals
     * something new.
     */
    public void initWithCallback(Activity activity, final DialogCallback callback) {
        premiumStore = new BerrisPreferences(activity);
        premiumPurchased = premiumStore.isPremiumSecondary();
        vipPurchased = premiumStore.isPremiumVip();
        connect(activity, purchases -> processPurchaseHistory(callback, purchases));
    }

    /** Like initWithCallback, and then hands the purchases found (null when the store can't be reached) to callback. */
    public void initWithCallback(Activity activity, final PurchaseHistoryCallback callback) {
        premiumStore = new BerrisPreferences(activity);
        premiumPurchased = premiumStore.isPremiumSecondary();
        vipPurchased = premiumStore.isPremiumVip();
        connect(activity, purchases -> {
            processPurchaseHistory(null, purchases);
            if (callback != null) callback.onPurchasesUpdated(purchases);
        });
    }

    /**
     * VIP takes precedence: the scan stops at the first SKU id containing premium_vip, and a
     * premium_single match is used only when no VIP is found. Each upgrade is saved, posted as
     * ToggleState and reported with onClosed(true) only if its flag was off. Example: with both
     * flags off, [premium_single, premium_vip_original] sets only VIP. onClosed() follows in every
     * case, including null history.
     */
    private void processPurchaseHistory(DialogCallback callback, List<PurchaseItem> purchaseHistory) {
        if (purchaseHistory != null) {
            boolean singleFound = false;
            boolean vipFound = false;
            board:
            for (PurchaseItem item : purchaseHistory) {
                if (item.skuId.contains("premium_single")) {
                    singleFound = true;
                }
                if (item.skuId.contains("premium_vip")) {
                    vipFound = true;
                    break board;
                }
            }
            if (vipFound) {
                if (!vipPurchased) {
                    vipPurchased = true;
                    premiumStore.setPremiumVip(true);
                    EventBus.getDefault().post(new ToggleState(true, true));
                    if (callback != null) callback.onClosed(true);
                }
            } else if (singleFound && !premiumPurchased) {
                premiumPurchased = true;
                premiumStore.setPremiumSecondary(true);
                EventBus.getDefault().post(new ToggleState(true, false));
                if (callback != null) callback.onClosed(true);
            }
        }
        if (callback != null) callback.onClosed();
    }

    /**
     * Only SKUs whose pricing() is not empty are queried or reported. If the user is already
     * premium, callback gets each of those SKUs as owned, with empty order id and token; nothing
     * connects and skusCallback is not called.
     */
    public void queryPurchases(Activity activity, final List<? extends Skuable> skus, final PurchaseHistoryCallback callback, final SkusQueryCallback skusCallback) {
        final List<String> skuList = new ArrayList<>();
        if (skus != null) {
            for (Skuable t : skus) {
                if (!CommonUtils.isNullOrEmpty(t.pricing()))
                    skuList.add(t.getSku());
            }
        }
        if (isPremium()) {
            List<PurchaseItem> skuItems = new ArrayList<>();
            if (skus != null) {
                for (Skuable t : skus) {
                    if (!CommonUtils.isNullOrEmpty(t.pricing()))
                        skuItems.add(new PurchaseItem(t.getSku(), "", ""));
                }
            }
            callback.onPurchasesUpdated(skuItems);
        } else {
            // The ready hook queries SKU details and passes the history fetch as the runnable, so
            // skusCallback gets prices before callback gets history.
            connectWhenReady(activity, purchases -> handleHistory(callback, skus, purchases), new ReadyCallback() {
                @Override
                public void ready(Runnable runnable) {
                    querySkus(skusCallback, skuList, runnable);
                }
            });
        }
    }

    /**
     * Stops at the first item whose isPremium() is true, setting premiumPurchased; earlier items
     * are recorded in purchasedSkus. If the user then counts as premium, the history list is
     * replaced in place by every priced SKU as an owned item. Because addPurchasedSku returns
     * false, handled stays true and callback always receives the list, which is null when billing
     * setup failed.
     */
    private void handleHistory(PurchaseHistoryCallback callback, List<? extends Skuable> skus, List<PurchaseItem> purchaseHistory) {
        boolean handled = true;
        if (purchaseHistory != null) {
            for (PurchaseItem item : purchaseHistory) {
                if (item.isPremium()) {
                    premiumPurchased = true;
                    break;
                }
                if (addPurchasedSku(item, dialog -> callback.onPurchasesUpdated(purchaseHistory))) {
                    handled = false;
                }
            }

            if (isPremium()) {
                purchaseHistory.clear();
                if (skus != null) {
                    for (Skuable t : skus) {
                        if (!CommonUtils.isNullOrEmpty(t.pricing()))
                            purchaseHistory.add(new PurchaseItem(t.getSku(), "", ""));
                    }
                }
            }
        }
        if (handled)
            callback.onPurchasesUpdated(purchaseHistory);
    }

    private void querySkus(SkusQueryCallback callback, List<String> skus, Runnable runnable) {
        // The runnable runs only inside the query result, so with a null callback neither the
        // query nor the history fetch happens.
        if (callback != null) {
            query(skus, BillingClient.SkuType.INAPP, skuDetails -> {
                BillingLog.log("onSkuDetailsResponse");
                callback.onSkuDetailsResponse(skuDetails);
                if (runnable != null) runnable.run();
            });
        }
    }

    /**
     * Records the SKU id and returns false, so handleHistory delivers the history itself.
     */
    private boolean addPurchasedSku(PurchaseItem item, DialogInterface.OnDismissListener dismissListener) {
        purchasedSkus.add(item.skuId);
        return false;
    }

    /**
     * Only the presence of the key matters, not its value.
     */
    private boolean hasRedeemCode() {
        return prefs.contains("redeemCode");
    }

    private boolean isRedeemAllowed() {
        return true;
    }

    @Override
    protected void onPurchaseRecorded(PurchaseItem item) {
        super.onPurchaseRecorded(item);
        addPurchasedSku(item, null);
    }

    /**
     * True when premiumPurchased is set or a redeemCode key exists in prefs; vipPurchased is not
     * consulted here.
     */
    public boolean isPremium() {
        return premiumPurchased || (hasRedeemCode() && isRedeemAllowed());
    }

}
