/*
 * Singleton Kotlin function object that takes a BillingManager.PurchaseState, ignores it and
 * returns Unit. PremiumLauncher substitutes it as the dismiss callback when the caller supplies
 * none.
 */
package billing;

import com.ss.berris.BillingManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultStateCallback extends Lambda implements Function1 {
    public static final DefaultStateCallback INSTANCE;

    public final void onStateChanged(BillingManager.PurchaseState it) {
    }

    @Override
    public Object invoke(Object state) {
        this.onStateChanged((BillingManager.PurchaseState) state);
        return Unit.INSTANCE;
    }

    DefaultStateCallback() {
        super(1);
    }

    static {
        INSTANCE = new DefaultStateCallback();
    }
}
