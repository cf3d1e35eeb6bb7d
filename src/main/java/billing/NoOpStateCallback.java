/*
 * Shared function that accepts a PurchaseState and ignores it. Every PremiumDialog starts with it
 * as dismissCallback, so dismiss can invoke the callback unconditionally until setDismissCallback
 * replaces it.
 */
package billing;

import com.ss.berris.BillingManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpStateCallback extends Lambda implements Function1 {
    public static final NoOpStateCallback INSTANCE;

    public final void onStateChanged(BillingManager.PurchaseState it) {
    }

    @Override
    public Object invoke(Object state) {
        this.onStateChanged((BillingManager.PurchaseState) state);
        return Unit.INSTANCE;
    }

    NoOpStateCallback() {
        super(1);
    }

    static {
        INSTANCE = new NoOpStateCallback();
    }
}
