/*
 * Receives the result of a single purchase flow: either the item that was bought, or the item
 * together with a code saying why it did not go through.
 */
package indi.shinado.piping.bill;

/**
 * The outcome of one purchase flow.
 */
public interface PurchaseItemCallback {

    void onPurchasesUpdated(PurchaseItem item);

    /** The purchase did not go through; code is {@link PurchaseItem#CODE_CANCELLED} or an error. */
    void onPurchaseCancelled(PurchaseItem item, int code);
}
