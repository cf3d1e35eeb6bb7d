/*
 * A final class with no fields or methods of its own.
 */
package com.ss.arison.dock;

import kotlin.Metadata;

@Metadata
public final class DockPlaceholder {}
