/*
 * Tab title strip for a ViewPager, with one TextView per page and animated emphasis on the
 * selected tab. attachViewPager must run once the pager has its adapter; it builds the tabs and
 * listens for page changes. updateTabs either fades every tab out (fullscreen) or inserts a back
 * button at index 0 and hides all but the current tab. The back button's click notifies the
 * listener and calls animateIn, which removes the button and restores the tabs. The
 * LayoutTransition set in init animates these child additions and removals.
 */
package com.ss.berris.store

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ss.a2is.aron.R
import com.ss.common.Logger

class ViewPagerTitle(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * When false, the current tab and the back button are tinted white.
     */
    var lightTheme: Boolean = false
    var fullscreen: Boolean = false
    private val animationDuration: Long = 280
    var viewPager: ViewPager? = null

    /**
     * Notified when the back button added by updateTabs is clicked.
     */
    var onBackPressListener: OnBackPressListener? = null

    init {
        val lt = LayoutTransition()
        layoutTransition = lt
    }

    fun attachViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // The adapter must already be set; tab i maps to page i, and only the first tab uses the
        // large layout because page 0 starts selected.
        val count = viewPager.adapter!!.count
        for (i in 0 until count) {
            val textView = LayoutInflater.from(getContext()).inflate(if (i == 0) R.layout.layout_item_tab_title_large else R.layout.layout_item_tab_title_regular, this, false) as TextView
            textView.text = viewPager.adapter!!.getPageTitle(i)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    viewPager.setCurrentItem(i, true)
                }
            })
            addView(textView)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Index of the tab currently emphasised; starts at 0 to match the large first tab.
            var previousPage = 0
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Child index equals page index only while no back button sits at index 0.
                val target = ((getChildAt(position) as TextView))
                val current = ((getChildAt(previousPage) as TextView))

                val prevSize = current.textSize
                val targetSize = target.textSize

                val targetColor = target.textColors.defaultColor
                val prevColor = current.textColors.defaultColor
                // The two tabs swap size and colour: the target grows from its own size to the
                // previous tab's, e.g. 14px to 20px, then turns bold and takes the previous tab's
                // colour.
                val bigAnimator = ObjectAnimator.ofFloat(targetSize, prevSize).setDuration(160L)
                bigAnimator.addUpdateListener { animation ->
                    val v = animation.animatedValue as Float
                    target.setTextSize(TypedValue.COMPLEX_UNIT_PX, v)
                }

                bigAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        target.setTypeface(null, Typeface.BOLD)
                        target.setTextColor(prevColor)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                    }
                })

                bigAnimator.start()
                bigAnimator.start()

                // The previous tab shrinks to the target's old size, e.g. 20px to 14px, then turns
                // normal weight and takes the target's old colour.
                val smallAnimator = ObjectAnimator.ofFloat(prevSize, targetSize).setDuration(160L)
                smallAnimator.addUpdateListener { animation ->
                    val v = animation.animatedValue as Float
                    current.setTextSize(TypedValue.COMPLEX_UNIT_PX, v)
                }

                smallAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        current.setTypeface(null, Typeface.NORMAL)
                        current.setTextColor(targetColor)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                    }
                })

                smallAnimator.start()

                // Remembered so the next selection shrinks this tab.
                previousPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    fun updateTabs() {
        val count = childCount
        if (fullscreen) {
            // The range includes count, where getChildAt returns null; the safe calls skip that
            // index.
            for (i in 0..count) {
                getChildAt(i)?.animate()?.alpha(0f)?.setDuration(animationDuration)?.start()
            }
        } else {
            // animateIn later removes this button by finding an ImageView at index 0.
            val back = LayoutInflater.from(context).inflate(R.layout.layout_item_tab_title_back_btn, this, false) as ImageView
            if (!lightTheme) {
                back.setColorFilter(Color.WHITE)
            }
            // Notifies the listener first, then restores the tab strip.
            back.setOnClickListener {
                onBackPressListener?.onBackPressed()
                animateIn()
            }
            addView(back, 0)
            // the back button now sits at 0, so the tabs are shifted by one
            for (i in 1..count) {
                val child = getChildAt(i)
                if (child is TextView) {
                    // Child i shows page i-1; e.g. with 3 tabs and page 1 current, child 2 stays
                    // and children 1 and 3 are hidden.
                    if (viewPager!!.currentItem == i - 1) {
                        if (!lightTheme) {
                            val anim = ObjectAnimator.ofInt(child, "textColor", child.textColors.defaultColor, Color.WHITE).setDuration(animationDuration)
                            anim.setEvaluator(ArgbEvaluator())
                            anim.start()
                        }
                    } else {
                        // Alpha is zeroed so animateIn can fade the tab back to 1.
                        child.setVisibility(View.GONE)
                        child.setAlpha(0f)
                    }
                }
            }
        }
    }

    /**
     * Undoes updateTabs: drops the back button if present, then fades back in every tab other than
     * the current one, or all tabs when fullscreen; the current tab in non-fullscreen mode only
     * gets its white tint on a dark theme.
     */
    fun animateIn() {
        Logger.d("ViewPagerTitle", "animate in")
        val back = getChildAt(0)
        if (back is ImageView) {
            Logger.d("ViewPagerTitle", "remove back icon")
            removeViewAt(0)
        }
        // Counted after the removal so child indexes match page indexes again.
        val count = childCount
        for (i in 0..count - 1) {
            val child = getChildAt(i)
            // Every remaining child must be a tab once the back button is gone.
            child as TextView
            if (viewPager?.currentItem != i || fullscreen) {
                Logger.d("ViewPagerTitle", "fade in")
                child.setVisibility(View.VISIBLE)
                child.animate().alpha(1f).setDuration(animationDuration).start()
            } else {
                if (!lightTheme) {
                    Logger.d("ViewPagerTitle", "not light theme")
                    val anim = ObjectAnimator.ofInt(child, "textColor", child.textColors.defaultColor, Color.WHITE).setDuration(animationDuration)
                    anim.setEvaluator(ArgbEvaluator())
                    anim.start()
                } else {
                    Logger.d("ViewPagerTitle", "is light theme")
                }
            }
        }
    }

    /**
     * Implemented by the owner to handle the back button click.
     */
    interface OnBackPressListener {
        fun onBackPressed()
    }
}
