/*
 * A color picker dialog that previews the chosen color live and saves it only once it is applied.
 * Each color change posts keyboard and text color events over EventBus, and the color is also kept
 * in colorTemplate. The apply button calls onRewarded at once when "color" is already unlocked;
 * otherwise it goes through the base class's load(). onRewarded writes the kept color to
 * InternalConfigs and dismisses with then(true). cancel instead re-posts the stored colors to undo
 * the preview, then calls then(false). Callers should use show(skipAll, then) so the callback is
 * set before doShow runs.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import billing.AbsWatchAdToApplyDialog
import com.flask.colorpicker.ColorPickerView
import com.ss.aris.KeyboardTheme
import com.ss.aris.SingleTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.configs.TextColorSetEvent
import com.ss.berris.configs.ConfigTemplate
import com.ss.berris.configs.keyboard.KeyboardButtonColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView
import com.ss.views.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class TutorialSelectColorDialog(
    activity: Activity,
    val tutorial: Boolean = true,
    ad: AbsInterstitialAd
) : AbsWatchAdToApplyDialog(activity, TutorialLog.TAG + "_CT", true, R.style.MGDialog_Tutorial, true, ad) {
    private val configs = InternalConfigs(activity)
    private val isUnlocked = BerrisPreference(activity).unlockedItems.contains("color")
    /**
     * Read once at construction; style 3 means the picked color goes only to the keyboard buttons
     * while key text stays white, both in preview and in what gets saved.
     */
    private val keyboardStyle = configs.getKeyboardStyle(KeyboardTheme().keyboardStyle)

    /**
     * Makes the button-label swap in preview happen only on the first color change, not on every
     * drag of the picker.
     */
    private var firstTimer = true

    override fun doShow(){
        setContentView(com.ss.berries.R.layout.dialog_tutorial_select_color)
        setCanceledOnTouchOutside(true)

        val bt = findViewById<View>(com.ss.a2is.aron.R.id.btn_earn_points)
        findViewById<CodingTextView>(com.ss.a2is.aron.R.id.button_ctv)?.setTextAutoTyping(context.getString(com.ss.arison.R.string.apply)) {
        }
        bt?.setOnClickListener {
            // An unlocked item skips loading the ad and goes straight to saving.
            if (isUnlocked){
                onRewarded()
            }else {
                load()
            }
        }

        val colorPickerView = findViewById<ColorPickerView?>(com.ss.berries.R.id.colorPicker)
        colorPickerView?.setAlphaSlider(findViewById(com.ss.berries.R.id.alpha_slider))
        colorPickerView?.setLightnessSlider(findViewById(com.ss.berries.R.id.lightness_slider))

        colorPickerView?.addOnColorChangedListener {
            // The single picked color fills all four template slots (keyboard, text, theme,
            // result), so everything previews in one color.
            preview(ConfigTemplate(it,it,it,it))
        }
        findViewById<View>(com.ss.berries.R.id.btn_dismiss)?.setOnClickListener { cancel() }

        if (!tutorial){
            findViewById<TextView?>(com.ss.berries.R.id.tutorial_title)?.setText(com.ss.berries.R.string.config)
        }
        show()
    }



    override fun cancel() {
        super.cancel()

        //reset default
        val kt = KeyboardTheme()
        val theme = SingleTheme()
        // Mirrors the two branches of preview so that whatever the preview changed is posted back
        // from the stored configs, with the KeyboardTheme and SingleTheme values passed in.
        if (keyboardStyle == 3){
            EventBus.getDefault().post(KeyboardTextColorSetEvent(Color.WHITE))
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(configs.getKeyboardButtonColor(kt.keyboardButtonColor)))
        }else {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(configs.getKeyboardTextColor(kt.keyboardTextColor)))
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(configs.getKeyboardButtonColor(kt.keyboardButtonColor)))
        }
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.BASE, configs.getTextColor(ITextureAris.ColorType.BASE, theme.colorBase)))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.THEME, configs.getTextColor(ITextureAris.ColorType.THEME, theme.colorTheme)))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.PIPE, configs.getTextColor(ITextureAris.ColorType.PIPE, theme.colorPipe)))
        dismiss()

        // false tells the caller nothing was applied.
        then(false)
    }

    private fun preview(template: ConfigTemplate) {
        if (firstTimer) {
            firstTimer = false
            // Only users who are neither premium nor have "color" unlocked see the label change to
            // the watch-ad prompt.
            if (!isPremium && !isUnlocked){
                findViewById<CodingTextView>(com.ss.a2is.aron.R.id.button_ctv)?.setTextAutoTyping(context.getString(
                    com.ss.berries.R.string.watch_ad_to_apply)) {
                }
            }
        }
        // Kept so onRewarded saves the last previewed color.
        colorTemplate = template
        if (keyboardStyle == 3){
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(template.keyboard))
            EventBus.getDefault().post(KeyboardTextColorSetEvent(Color.WHITE))
        }else {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(template.keyboard))
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(template.keyboard))
        }
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.BASE, template.text))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.THEME, template.theme))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.PIPE, template.result))
    }

    /**
     * Stays null until the picker fires once; onRewarded then writes nothing but still calls
     * apply.
     */
    private var colorTemplate: ConfigTemplate? = null

    override fun onRewarded() {
        colorTemplate?.let {
            configs.setTextColor(ITextureAris.ColorType.PIPE, it.result)
            configs.setTextColor(ITextureAris.ColorType.BASE, it.text)
            configs.setTextColor(ITextureAris.ColorType.THEME, it.theme)
            if (keyboardStyle == 3){
                configs.setKeyboardButtonColor(it.keyboard)
                configs.setKeyboardTextColor(Color.WHITE)
            }else {
                configs.setKeyboardButtonColor(it.keyboard)
                configs.setKeyboardTextColor(it.keyboard)
            }
        }
        apply()
    }

    /**
     * No-op by default, so doShow called without show(skipAll, then) reports to nobody.
     */
    private var then: (applied: Boolean) -> Unit = {}
    fun show(skipAll: Boolean, then: (applied: Boolean) -> Unit = {} ){
        this.then = then
        doShow()
        // skipAll only relabels the skip button; its click dismisses without calling then and logs
        // the base class's from tag with "_skip_all".
        if(skipAll)
            findViewById<TextView?>(com.ss.berries.R.id.btn_skip)?.run {
                setText(com.ss.arison.R.string.skip_all)
                setOnClickListener {
                    dismiss()
                    TutorialLog.log(this@TutorialSelectColorDialog.context, from + "_skip_all")
                }
            }
    }

    /**
     * Dismisses directly rather than via cancel, so the previewed colors are not reset.
     */
    private fun apply() {
        dismiss()
        then(true)
    }
}
