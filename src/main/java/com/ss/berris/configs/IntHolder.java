/*
 * Wraps one immutable int that is set once in the constructor.
 */
package com.ss.berris.configs;

@kotlin.Metadata
public final class IntHolder {
  private final int value;

  public IntHolder(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }
}
