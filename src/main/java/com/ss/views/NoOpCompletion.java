/*
 * Zero-argument Kotlin function that does nothing and returns Unit; EncryptingDialog puts its
 * single INSTANCE in onComplete after the callback runs, so a later completion call does not
 * repeat it.
 */
package com.ss.views;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata
final class NoOpCompletion extends Lambda implements Function0 {
    public static final NoOpCompletion INSTANCE;

    public final void perform() {
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    static {
        NoOpCompletion instance = new NoOpCompletion();
        INSTANCE = instance;
    }

    NoOpCompletion() {
        super(0);
    }
}
