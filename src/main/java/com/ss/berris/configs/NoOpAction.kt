/*
 * A no-argument function object that does nothing when invoked.
 */
package com.ss.berris.configs

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    internal fun doNothing() {

    }
}
