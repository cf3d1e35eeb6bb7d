/*
 * Shared singleton no-argument function whose invocation does nothing at all.
 */
package com.ss.berris.home2

internal object HomeEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
