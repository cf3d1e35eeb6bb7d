/*
 * Holds one name string, fixed at construction and rejected by a runtime check if null.
 */
package com.ss.arison;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class NamedValue {
    private final String name;

    public NamedValue(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
    }

}
