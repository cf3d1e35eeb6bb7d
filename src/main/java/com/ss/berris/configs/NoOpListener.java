/*
 * Supplies one shared two-argument function that ignores its arguments and returns Unit.
 * ConfigItem uses it whenever its listener argument is left at the default.
 */
package com.ss.berris.configs;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@kotlin.Metadata
final class NoOpListener extends Lambda implements Function2 {
    public static final NoOpListener INSTANCE = new NoOpListener();

    NoOpListener() {
        super(2);
    }

    public final void handle(int position, String value) {
        // Still rejects a null second argument, even though the value is never used.
        Intrinsics.checkParameterIsNotNull(value, "<anonymous parameter 1>");
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Unboxes the first argument through Number and casts the second to String, so a first
        // argument of any other type throws ClassCastException.
        handle(((Number) first).intValue(), (String) second);
        return Unit.INSTANCE;
    }
}
