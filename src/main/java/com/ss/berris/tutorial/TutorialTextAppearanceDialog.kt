/*
 * A text-size step built on the typeface tutorial dialog, replacing its content with a wheel of
 * sizes 5 to 16. Each settled wheel selection posts a TextSizeChangeEvent for a live preview.
 * onRewarded saves the chosen size before the parent's handling, and clear posts back the size
 * read at construction.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.ss.arison.configs.TextSizeChangeEvent
import com.ss.berries.R
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView
import org.greenrobot.eventbus.EventBus

class TutorialTextAppearanceDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd) : TutorialSelectTypefaceDialog(activity, tutorial, ad) {

    private val originalSize = configs.getTextSize(11)

    var size: Int = 0

    override fun setContentView() {
        setContentView(R.layout.dialog_tutorial_text_appearance)
        val data = mutableListOf<Int>().apply {
            // Twelve entries, 5 through 16 (0+5 up to 11+5).
            repeat(12){
                add(it + 5)
            }
        }
        val bt = findViewById<View?>(com.ss.a2is.aron.R.id.btn_earn_points)
        findViewById<WheelPicker>(R.id.wheelPicker)?.apply {
            setData(data)
            setSelectedItemPosition(data.indexOf(originalSize))
            setOnWheelChangeListener(object: WheelPicker.OnWheelChangeListener{
                override fun onWheelScrolled(offset: Int) {
                    // -1 marks a scroll in progress; disabling the button keeps a mid-scroll value
                    // from being applied.
                    size = -1
                    bt?.isEnabled = false
                }

                override fun onWheelScrollStateChanged(state: Int) {
                }

                override fun onWheelSelected(position: Int) {
                    size = data[position]
                    bt?.isEnabled = true
                    EventBus.getDefault().post(TextSizeChangeEvent(size))
                    preview()
                }
            })
        }
    }

    override fun preview() {
        val ctv = findViewById<CodingTextView>(com.ss.a2is.aron.R.id.button_ctv)
        // Sets the parent's loadAd flag and shows the watch-ad label only when the user is not
        // premium and "textSize" is not unlocked.
        if (!isPremium && !unlockedItems.contains("textSize")){
            loadAd = true
            ctv?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {
            }
        }
        super.preview()
    }

    override fun onRewarded() {
        // Skips 0 (nothing selected yet) and -1 (still scrolling), so only a settled wheel value
        // is stored.
        if (size>0)
            configs.setTextSize(size)
        super.onRewarded()
    }

    override fun clear() {
        super.clear()
        // Runs after the parent's clear and posts the size read at construction to undo the
        // preview.
        EventBus.getDefault().post(TextSizeChangeEvent(originalSize))
    }
}
