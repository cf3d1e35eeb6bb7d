/*
 * Singleton that accepts a boolean argument and ignores it entirely.
 */
package com.ss.berris.home2

private object HomeEmptyBooleanAction : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
