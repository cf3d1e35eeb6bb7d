/*
 * Supplies a console view made of one inflated card layout; start runs its callback at once, and
 * the theme, typeface and text size calls do nothing.
 */
package com.ss.arison.a3is

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView

import com.ss.arison.R

class DockViewTerminal : IConsoleView {

    private lateinit var view: CardView

    override fun onCreateView(context: Context, parent: ViewGroup?, hasHomeTap: Boolean): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_dock_terminal, parent, false)
            .also {
                this.view = it as CardView
            }
    }

    override fun start(then: (() -> Unit)) {
        then.invoke()
    }

    override fun applyThemeColor(color: Int) {
    }

    /**
     * Requires onCreateView to have run first, because view is lateinit and throws if it is read
     * before being assigned there.
     */
    override fun applyColor(bar: Int, background: Int) {
        view.findViewById<View>(R.id.bar).setBackgroundColor(bar)
        view.setCardBackgroundColor(background)
    }

    override fun setupTypeface(typeface: Typeface) {
    }

    override fun setTextSize(size: Int) {
    }

}
