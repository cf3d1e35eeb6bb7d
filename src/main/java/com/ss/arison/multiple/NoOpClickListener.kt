/*
 * Does nothing on click; set on a view so it absorbs taps.
 */
package com.ss.arison.multiple

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
