/*
 * Shows the console's output inside a widget: getView inflates the layout once and then reuses it,
 * and enter wires a ZView display to that layout with the console's typeface and text color. It
 * then registers the display with the launcher and calls back after the initial text is shown.
 */
package com.ss.arison.console

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.BaseConsoleLauncher
import com.ss.arison.R
import com.ss.arison.display.ZView
import com.ss.common.Logger

import indi.shinado.piping.pipes.core.AbsPipeManager

class ConsoleDisplayWidget: ArisWidget() {
    private var view: View? = null
    private val displayView = ZView()

    override fun getView(parent: ViewGroup?, pri: PRI?): View {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_console_display, parent, false)
        }

        return view!!
    }

    override fun enter(then: (() -> Unit), animation: Boolean) {
        // getView must run before enter, since view is force-unwrapped here; the console must also
        // be a DeviceConsole and a BaseConsoleLauncher, or the casts throw.
        displayView.connect(context, console, console.pipeManager as AbsPipeManager, view!!)
        val typeFace: Typeface = (console as DeviceConsole).typeface

        displayView.setTypeface(typeFace)

        displayView.setTextColor((console as DeviceConsole).textColor)

        displayView.setTextSize(9)

        (console as BaseConsoleLauncher).setDisplayView(displayView)

        Logger.d("ConsoleDisplayWidget", "start: displayInitText")

        (console as DeviceConsole).displayInitText {
            then()
        }
    }

    override fun setTextColor(color: Int) {
    }
}
