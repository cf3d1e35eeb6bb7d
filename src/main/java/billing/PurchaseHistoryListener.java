/*
 * Bridges billing setup to the UI. Once the billing manager reports purchase history, it builds a
 * PremiumDialog on that manager with no purchase callback, attaches the caller's dismiss callback
 * and shows it. The purchase list is not read.
 */
package billing;

import android.app.Activity;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

final class PurchaseHistoryListener implements PurchaseHistoryCallback {
    final Activity activity;
    final PremiumBillingManager manager;
    final String name;
    final Function1 callback;

    @Override
    public final void onPurchasesUpdated(List<PurchaseItem> purchases) {
        PremiumDialog dialog = (new PremiumDialog(this.activity, (IBillManager) this.manager, this.name,
                (PurchaseItemCallback) null, 8, (DefaultConstructorMarker) null)).setDismissCallback(this.callback);

        // Any exception from show is printed and dropped instead of propagating into the billing
        // callback.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PurchaseHistoryListener(Activity activity, PremiumBillingManager manager, String name, Function1 callback) {
        this.activity = activity;
        this.manager = manager;
        this.name = name;
        this.callback = callback;
    }
}
