/*
 * Declares an empty final class that has no fields or methods.
 */
package com.ss.arison.multiple;

public final class MultiplePlaceholder {
}
