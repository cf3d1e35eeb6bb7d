/*
 * A single-method callback that is handed the work to run once the store connection exists.
 */
package indi.shinado.piping.bill;

/**
 * Called when the store is connected; runs then the given follow-up (e.g. fetching purchases).
 */
public interface ReadyCallback {
    void ready(Runnable then);
}
