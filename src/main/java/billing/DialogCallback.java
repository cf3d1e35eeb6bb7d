/*
 * Callback for a closed dialog, with or without a purchase flag.
 */
package billing;

public interface DialogCallback {
    void onClosed();

    void onClosed(boolean isPurchased);
}
