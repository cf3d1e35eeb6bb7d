/*
 * Turns a success/failure callback into one boolean: true on success, false on failure, ignoring
 * the message string.
 */
package com.ss.berris.home2

import indi.shinado.piping.saas.ISucceedCallback

private class HomeSucceedCallback(private val callback: (Boolean) -> Unit) : ISucceedCallback {
    override fun onFail(s: String?) {
        callback(false)
    }

    override fun onSucceed(s: String?) {
        callback(true)
    }
}
