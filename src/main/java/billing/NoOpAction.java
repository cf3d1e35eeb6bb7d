/*
 * Shared zero-argument function that does nothing and returns Unit. PremiumDialog holds it as the
 * pending login action until launchLogin stores a real one.
 */
package billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE;

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    NoOpAction() {
        super(0);
    }

    static {
        INSTANCE = new NoOpAction();
    }
}
