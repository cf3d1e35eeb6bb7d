/*
 * Shared do-nothing action: a zero-argument function whose invoke returns Unit.INSTANCE, used as
 * MessageDialog's default button action.
 */
package com.ss.berris.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction
        extends Lambda
        implements Function0 {
    public static final NoOpAction instance = new NoOpAction();

    NoOpAction() {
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
