/*
 * Holds a text string read through getText; its initial value is null.
 */
package com.ss.arison;

import kotlin.Metadata;

@Metadata
public final class TextHolder {
    private String text;

    public final String getText() {
        return this.text;
    }

}
