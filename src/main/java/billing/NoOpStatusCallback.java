/*
 * Default status callback that does nothing: invoke casts its one argument to
 * IConfigBridge.Status, hands it to an empty method and returns Unit.
 */
package billing;

import indi.shinado.piping.bridge.IConfigBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpStatusCallback extends Lambda implements Function1 {
    public static final NoOpStatusCallback INSTANCE = new NoOpStatusCallback();

    NoOpStatusCallback() {
        // Arity 1 matches Function1's single parameter.
        super(1);
    }

    // intentionally does nothing
    public final void ignoreStatus(IConfigBridge.Status it) {
    }

    public final void onStatusChanged(final IConfigBridge.Status status) {
    }

    @Override
    public Object invoke(Object param1) {
        // A non-null argument of another type fails this cast.
        ignoreStatus((IConfigBridge.Status) param1);
        return Unit.INSTANCE;
    }
}
