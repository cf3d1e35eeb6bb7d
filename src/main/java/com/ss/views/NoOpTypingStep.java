/*
 * Stateless CodingTextView.OnTypingStep whose step does nothing; its single INSTANCE is passed
 * when the dialog types its opening message.
 */
package com.ss.views;

import kotlin.Metadata;

@Metadata
final class NoOpTypingStep implements CodingTextView.OnTypingStep {
    public static final NoOpTypingStep INSTANCE;

    @Override
    public final void step() {
    }

    static {
        NoOpTypingStep instance = new NoOpTypingStep();
        INSTANCE = instance;
    }

    NoOpTypingStep() {
    }
}
