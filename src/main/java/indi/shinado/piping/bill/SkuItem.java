/*
 * A mutable holder for one product's store details. The constructor fills the four text fields,
 * while currency stays null and value stays 0 until each is set separately.
 */
package indi.shinado.piping.bill;

/**
 * The store's details of a product.
 */
public class SkuItem {

    public String sku;
    public String title;
    /** The price as the store formats it, e.g. "$1.99". */
    public String price;
    public String description;
    /** ISO 4217 code of the price's currency. */
    public String currency;
    /** The price in whole units of the currency. */
    public long value;

    public SkuItem(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }
}
