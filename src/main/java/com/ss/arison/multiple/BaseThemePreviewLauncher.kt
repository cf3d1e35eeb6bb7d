/*
 * Adds theme preview overlays to the launcher, all placed in one container view that is emptied
 * before each new overlay. showThemePreview picks a locked-keyboard overlay or a plain preview
 * overlay, and the locked path can lead to showApplyKeyboardDialog, which switches the keyboard to
 * a restored style and offers it through IConfigBridge.earnPoints. Keyboard changes go through
 * applyKeyboardSettings, which writes a JSON config into configurations and posts a Level(0)
 * event.
 */
package com.ss.arison.multiple

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.AppConfig
import com.ss.arison.AppResources
import com.ss.arison.configs.DefaultConfigTerminalLauncher
import com.ss.arison.configs.Level
import com.ss.berris.BillingState
import com.ss.berris.analytics.Analytics
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.utils.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

abstract class BaseThemePreviewLauncher : DefaultConfigTerminalLauncher() {

    private fun applyKeyboardSettings(config: String) {
        // Each key is read with getBoolean or getInt, so a missing key throws partway through,
        // after the setters before it have run, and no event is posted; height sets the keyboard
        // layout.
        val json = JSONObject("$config")

        with(configurations) {
            setDisplaySymbols(json.getBoolean("displaySymbols"))
            setKeyboardStyle(json.getInt("keyboardStyle"))
            setKeyboardTextColor(json.getInt("keyboardTextColor"))
            setKeyboardBackground(json.getInt("keyboardBackground"))
            setKeyboardLayout(json.getInt("height"))
            setKeyboardButtonColor(json.getInt("keyboardButtonColor"))
        }

        EventBus.getDefault().post(Level(0))
    }

    private fun showApplyKeyboardDialog(config: String) {
        // The current style is saved first so the earnPoints callback can reapply it; the restored
        // style is applied at once, before the popup shows.
        val oldConfig = configurations.getCurrentKeyboardStyle()
        val newConfig = configurations.getRestoredKeyboardStyle()
        applyKeyboardSettings(newConfig)
        val pop = findViewById<ViewGroup>(AppResources.IdRes.theme_preview_container)
        pop.removeAllViews()

        val popView = LayoutInflater.from(that)
            .inflate(AppResources.LayoutRes.layout_popup_apply_keyboard, pop, false)
            .apply {
                findViewById<View>(AppResources.IdRes.btn_apply).setOnClickListener {
                    pop.removeAllViews()
                    Analytics.logEvent(that, "lock_keyboard_apply2")
                    (that as? IConfigBridge)?.earnPoints("applyKeyboard", config, false) {
                        log("ep-> $it")
                        // Only an APPLIED status puts the saved old style back; any other status
                        // keeps the restored style.
                        if (it == IConfigBridge.Status.APPLIED) {
                            applyKeyboardSettings(oldConfig)
                        }
                    }
                }

                findViewById<View>(AppResources.IdRes.dialog_bar)
                    .apply {
                        val params = this.layoutParams as ViewGroup.MarginLayoutParams
                        val anchor = this@BaseThemePreviewLauncher.findViewById<View>(AppResources.IdRes.inputAnchor)
                        val loc = IntArray(2)
                        anchor.getLocationOnScreen(loc)
                        // Places the dialog bar 30dp above the input anchor's top on screen; an
                        // anchor at 1500px with density 3 gives a top margin of 1410px.
                        params.topMargin = loc[1] - DisplayUtil.dip2px(that, 30f).toInt()
                        layoutParams = params
                    }
            }

        pop.addView(popView)
        // Tapping the popup's own area outside its buttons empties the container.
        popView.setOnClickListener(ClearViewsClickListener(pop))
    }

    fun showThemePreview(preview: String) {
        val pop = findViewById<ViewGroup>(AppResources.IdRes.theme_preview_container)
        pop.removeAllViews()

        // The locked overlay shows only when the AppConfig flag is set and the launcher is not
        // unlocked; in every other case the plain preview overlay shows.
        if (AppConfig().getBoolean(AppConfig.getAlwaysUseSystemNotification()) && !isUnlocked()) {

            (this as? BillingState)?.showKeyboardPanel()

            Analytics.logEvent(that, "lock_keyboard_show")
            LayoutInflater.from(that)
                .inflate(AppResources.LayoutRes.layout_keyboard_locked_overlay, pop, false)
                .apply {
                    pop.addView(this)
                    findViewById<View>(AppResources.IdRes.btn_yes).setOnClickListener {
                        Analytics.logEvent(that, "lock_keyboard_apply")
                        (that as? IConfigBridge)?.earnPoints("applyKeyboard", preview, false) {
                            log("ep-> $it")
                            // Any status other than APPLIED leads on to the keyboard dialog; the
                            // overlay is removed in both cases.
                            if (it != IConfigBridge.Status.APPLIED) {
                                showApplyKeyboardDialog(preview)
                            }
                            pop.removeView(this)
                        }
                    }
                    findViewById<View>(AppResources.IdRes.btn_no).setOnClickListener {
                        Analytics.logEvent(that, "lock_keyboard_cancel")
                        // Declining also leads to the keyboard dialog rather than just closing the
                        // overlay.
                        showApplyKeyboardDialog(preview)
                        pop.removeView(this)
                    }
                }

        } else {

            Analytics.logEvent(that, "preview_show")
            LayoutInflater.from(that)
                .inflate(AppResources.LayoutRes.layout_theme_preview_overlay, pop, false)
                .apply {
                    pop.addView(this)
                    // The no-op listener makes the overlay clickable, so taps on it are consumed
                    // instead of reaching views beneath.
                    this.setOnClickListener(NoOpClickListener)
                    findViewById<View>(AppResources.IdRes.btn_keep).setOnClickListener {
                        Analytics.logEvent(that, "preview_apply")
                        pop.removeView(this)
                    }
                    findViewById<View>(AppResources.IdRes.btn_more).setOnClickListener {
                        Analytics.logEvent(that, "preview_more")
                        (that as? IConfigBridge)?.displayThemes("tryMore")
                        pop.removeView(this)
                    }
                }

        }
    }
}
