package indi.shinado.piping.downloadable;

/**
 * An item of the store that may have to be paid for before it can be used.
 */
public interface Payable extends Skuable {
}
