/*
 * Pairs a typing option with a callback. A null option is replaced by a default TypingOption, so
 * option is non-null after construction.
 */
package com.ss.aris.open.console.text;

/**
 * Marks a line of output to be typed out: how, and who to tell once it is shown.
 */
public class AutoTypeTag {

    public OnMessageDisplayedCallback callback;
    public TypingOption option;

    public AutoTypeTag(OnMessageDisplayedCallback callback, TypingOption option) {
        this.callback = callback;
        this.option = option == null ? new TypingOption() : option;
    }
}
