/*
 * Shared one-argument function that accepts a Boolean and ignores it. PremiumDialog passes it to
 * recordPurchase wherever the outcome of the Purchases save is not needed.
 */
package billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpBooleanCallback extends Lambda implements Function1 {
    public static final NoOpBooleanCallback INSTANCE;

    public final void onResult(boolean it) {
    }

    @Override
    public Object invoke(Object result) {
        this.onResult((Boolean) result);
        return Unit.INSTANCE;
    }

    NoOpBooleanCallback() {
        super(1);
    }

    static {
        INSTANCE = new NoOpBooleanCallback();
    }
}
