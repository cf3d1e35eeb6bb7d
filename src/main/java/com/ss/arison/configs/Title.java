/*
 * Immutable holder for a title string. The constructor parameter is named value and is rejected if
 * null.
 */
package com.ss.arison.configs;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class Title {
    private final String title;

    public final String getTitle() {
        return this.title;
    }

    public Title(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.title = value;
    }

}
