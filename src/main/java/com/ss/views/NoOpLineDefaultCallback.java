/*
 * Singleton no-op callback that start$default passes to TerminalLineView.start when the caller's
 * mask has bit 0 set.
 */
package com.ss.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpLineDefaultCallback extends Lambda implements Function0 {
    public static final NoOpLineDefaultCallback INSTANCE = new NoOpLineDefaultCallback();

    NoOpLineDefaultCallback() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
