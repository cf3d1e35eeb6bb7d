/*
 * A dock panel that inflates a card layout and responds only to resize colors. Typeface and
 * text-color calls are ignored, and show runs its callback at once. createView must come before
 * onResize, because it assigns cardView.
 */
package com.ss.arison.dock

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.ss.arison.R

class DockTerminalView  : DockPanel {
    private lateinit var cardView: CardView

    override fun setTypeface2(typeface: Typeface) {
    }

    override fun show(then: () -> Unit) {
        then.invoke()
    }

    override fun createView(context: Context, parent: ViewGroup): View {
        cardView = LayoutInflater.from(context).inflate(R.layout.layout_dock_terminal, parent, false) as CardView
        return cardView
    }

    override fun setTextColor2(color: Int) {
    }

    /**
     * The bar view gets the bar color, and the card itself gets the card color.
     */
    override fun onResize(barColor: Int, cardColor: Int) {
        cardView.findViewById<View>(R.id.bar).setBackgroundColor(barColor)
        cardView.setCardBackgroundColor(cardColor)
    }
}
