/*
 * A plain mutable record of one store purchase. The SKU, order id and token come in through the
 * constructor, while the price starts empty and is filled in later, once the SKU's details are
 * known. The two checks sort a purchase by its SKU id alone, so one id can match both.
 */
package indi.shinado.piping.bill;

/**
 * One purchase made in the store.
 */
public class PurchaseItem {

    /** State of a purchase record whose order id is not one the store gives out. */
    public static final int ERROR_CODE_INVALID_ID = -1;
    /** State of a purchase record that went through. */
    public static final int CODE_SUCCEED = 1;
    /** Code of a purchase the user cancelled (the store's USER_CANCELED, as the billing manager maps it). */
    public static final int CODE_CANCELLED = -11;

    public String skuId;
    public String orderId;
    public String token;
    /** The price as shown, when the SKU's details are known. */
    public String price = "";

    public PurchaseItem(String skuId, String orderId, String token) {
        this.skuId = skuId;
        this.orderId = orderId;
        this.token = token;
    }

    /** A subscription SKU (their ids end with "sub"), as opposed to a one-time product. */
    public boolean isSubscription() {
        // A null skuId gives false rather than throwing. For example, "premium_sub" counts as a
        // subscription here and as premium in isPremium.
        return skuId != null && skuId.endsWith("sub");
    }

    /** A purchase of premium (any premium SKU). */
    public boolean isPremium() {
        return skuId != null && skuId.startsWith("premium");
    }

    @Override
    public String toString() {
        // The token is left out of this text, and the price prints as an empty string until it has
        // been set.
        return "PurchaseItem{" + skuId + ", " + orderId + ", " + price + "}";
    }
}
