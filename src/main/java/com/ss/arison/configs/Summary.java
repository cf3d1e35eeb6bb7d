/*
 * Immutable holder for a summary string. The constructor parameter is named value and is rejected
 * if null.
 */
package com.ss.arison.configs;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class Summary {
    private final String summary;

    public final String getSummary() {
        return this.summary;
    }

    public Summary(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.summary = value;
    }

}
