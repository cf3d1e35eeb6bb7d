/*
 * A final class with no members of its own and no state.
 */
package com.ss.arison;

import kotlin.Metadata;

@Metadata
public final class EmptyHolder {}
