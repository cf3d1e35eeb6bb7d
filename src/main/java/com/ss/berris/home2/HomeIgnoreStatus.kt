/*
 * Singleton status handler that takes a config status and ignores it.
 */
package com.ss.berris.home2

import indi.shinado.piping.bridge.IConfigBridge

internal object HomeIgnoreStatus : (IConfigBridge.Status) -> Unit {
    override fun invoke(p1: IConfigBridge.Status) {
    }
}
