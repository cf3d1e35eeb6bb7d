/*
 * Declares an empty final class with no fields or methods.
 */
package com.ss.berris.events;

import kotlin.Metadata;

@Metadata
public final class UnusedStub {
}
