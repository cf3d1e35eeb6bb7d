/*
 * Styles the console tab host as cards. It inflates a terminal layout whose root must be a
 * CardView. Title colors are derived by blending backgroundColor, which onResize replaces before
 * re-styling the titles. Typeface and text-color calls are ignored, and show runs its callback
 * immediately.
 */
package com.ss.aris.tabs

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import com.ss.a2is.aron.R

class TerminalTab : ConsoleTabHost(){

    override fun getTabLayoutId(): Int = R.layout.layout_console_terminal_tab

    /**
     * Starts as black; setTabActive and getTabColor blend from it.
     */
    private var backgroundColor = Color.BLACK

    override fun createTabView(context: Context, parent: ViewGroup): View {

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_console_terminal, parent, false)
        // Casts the layout root; a root that is not a CardView throws ClassCastException.
        this.view = view as CardView
        return this.view
    }

    override fun onResize(width: Int, height: Int) {
        backgroundColor = width
        val tab = view.findViewById<View>(R.id.barScrollView)
        tab.setBackgroundColor(width)
        view.setCardBackgroundColor(height)
        super.onResize(width, height)
    }

    override fun setTextColor2(color: Int) {
    }

    override fun setTypeface2(typeface: Typeface) {
        
    }

    /**
     * Instead of hiding the close button, this sets it to a red dot and leaves its visibility
     * alone.
     */
    override fun hideCloseButton(homeTab: View) {
        val close = homeTab.findViewById<ImageView>(R.id.titlebar_btn_close)
        close.setImageResource(R.drawable.ic_dot_red)
    }

    override fun setTabActive(view: View, active: Boolean) {
        view as CardView
        val color: Int
        if(active){
            // The active title is 30% toward black, the inactive one 20% toward white. With a
            // black background, active stays black and inactive becomes about 0xFF333333.
            color = ColorUtils.blendARGB(backgroundColor, Color.BLACK, .3f)
        }else{
            color = ColorUtils.blendARGB(backgroundColor, Color.WHITE, .2f)
        }
        view.setCardBackgroundColor(color)
    }

    override fun getTabColor(): Int {
        // Returns the same color as an active title, so the tab handles report the active tab
        // shade.
        return ColorUtils.blendARGB(backgroundColor, Color.BLACK, .3f)
    }

    override fun show(then: () -> Unit) {
        then.invoke()
    }

    /**
     * Assigned in createTabView; reading it earlier throws.
     */
    lateinit var view: CardView
}
