/* Stand-in for Play Billing 1.x's SkuDetails: the store listing of one product. The stand-in store
 * has no catalogue, so none is ever handed out; this is the type the callers read. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String title, String description, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
