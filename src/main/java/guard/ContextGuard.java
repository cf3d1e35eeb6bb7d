package guard;

import android.content.Context;

import kotlin.c.b.j_2;
import kotlin.h_2;

@h_2
public final class ContextGuard {

    /**
     * Always false; the guard is never active.
     */
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Only rejects a null context; nothing else about it is checked.
     */
    public final void checkContext(Context context) {
        j_2.b(context, "context");
    }

    /**
     * Single shared instance; the private constructor blocks others.
     */
    public static final ContextGuard INSTANCE = new ContextGuard();
    private ContextGuard() {
    }
}
