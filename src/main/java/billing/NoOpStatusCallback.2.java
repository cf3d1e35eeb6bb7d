package billing;

import indi.shinado.piping.bridge.IConfigBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Default status callback. It accepts any status and ignores it, so statusCallback never needs a
 * null check.
 */
final class NoOpStatusCallback extends Lambda implements Function1 {
    public static final NoOpStatusCallback INSTANCE;

    public final void onStatusChanged(final IConfigBridge.Status status) {
    }

    @Override
    public Object invoke(final Object o) {
        // The cast fails if the argument is not a Status.
        this.onStatusChanged((IConfigBridge.Status)o);
        return Unit.INSTANCE;
    }

    NoOpStatusCallback() {
        super(1);
    }

    static {
        // One shared instance, since the callback keeps no state.
        INSTANCE = new NoOpStatusCallback();
    }
}
