package indi.shinado.piping.downloadable;

/**
 * Something sold in the store under a SKU.
 */
public interface Skuable {

    /** The store's product id. */
    String getSku();

    /** The price as shown to the user; empty when it costs nothing. */
    String pricing();
}
