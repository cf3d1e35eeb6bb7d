/*
 * Zero-argument Kotlin function that does nothing and returns Unit; its single INSTANCE is
 * EncryptingDialog's initial onComplete, so invoking it before setOnComplete has no effect.
 */
package com.ss.views;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata
final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE;

    public final void perform() {
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    static {
        NoOpAction instance = new NoOpAction();
        INSTANCE = instance;
    }

    NoOpAction() {
        super(0);
    }
}
