/*
 * A one-method callback that receives the list of purchases the store reports.
 */
package indi.shinado.piping.bill;

import java.util.List;

/**
 * Gets the purchases the store knows of (null when it could not be asked).
 */
public interface PurchaseHistoryCallback {
    void onPurchasesUpdated(List<PurchaseItem> purchases);
}
