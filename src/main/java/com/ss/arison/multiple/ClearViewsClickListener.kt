/*
 * Empties the given container on any click, closing whatever overlay it holds.
 */
package com.ss.arison.multiple

import android.view.View
import android.view.ViewGroup

internal class ClearViewsClickListener(val pop: ViewGroup) : View.OnClickListener {

    override fun onClick(v: View) {
        pop.removeAllViews()
    }
}
