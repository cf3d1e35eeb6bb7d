/*
 * Shared empty callback for parameters that need a function but no action.
 */
package com.ss.arison.dock

val NoOpAction: () -> Unit = {}
