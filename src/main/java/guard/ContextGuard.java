/*
 * Holds one shared instance, made through a private constructor; its enabled check always returns
 * false and its context check throws only when the context is null.
 */
package guard;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ContextGuard {

    public final boolean isEnabled() {
        return false;
    }

    public final void checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public static final ContextGuard INSTANCE = new ContextGuard();
    private ContextGuard() {
    }
}
