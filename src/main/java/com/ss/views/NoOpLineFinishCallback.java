/*
 * Singleton no-op callback that TerminalLineView holds as onFinish until start supplies the
 * caller's callback.
 */
package com.ss.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpLineFinishCallback extends Lambda implements Function0 {
    public static final NoOpLineFinishCallback INSTANCE = new NoOpLineFinishCallback();

    NoOpLineFinishCallback() {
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
