/*
 * Abstracts the store's billing behind two kinds of request: SKU detail queries and purchase
 * starts. Both are answered later through callbacks, and the manager is also told when the host
 * pauses and resumes.
 */
package indi.shinado.piping.bill;

import java.util.List;

/**
 * The store's billing: product details and purchases.
 */
public interface IBillManager {

    /** Asks the store for the details (title, price) of the SKUs of the given type ("inapp", "subs"). */
    void query(List<String> skuList, String skuType, SkusQueryCallback callback);

    /** Starts the store's purchase flow; false when it could not start (the callback is told why). */
    boolean startPurchase(String sku, PurchaseItemCallback callback);

    void onPause();

    void onResume();
}
