/*
 * Wraps one immutable, non-null string; passing null throws at construction.
 */
package com.ss.berris.configs;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ConfigValue {
  private final String value;

  public ConfigValue(String value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }
}
