/* Stand-in for Play Billing 1.x's Purchase: a purchase held by the stand-in store. */
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final String skuType;
    private final String orderId;
    private final String purchaseToken;
    private final boolean autoRenewing;

    Purchase(String sku, String skuType, String orderId, String purchaseToken, boolean autoRenewing) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    String getSkuType() {
        return skuType;
    }

    /**
     * This lists the sku, order id and token; the real Purchase prints its original JSON instead.
     */
    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", token=" + purchaseToken + "}";
    }
}
