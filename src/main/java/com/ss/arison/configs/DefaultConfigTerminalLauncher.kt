/*
 * Supplies fixed default theme values for a terminal launcher (white text at size 11, a color per
 * text type, keyboard numbers and a locale-based keyboard method) and applies theme.json from
 * assets on load; ThemeBundleBuilder reads these values when it builds a bundle.
 */
package com.ss.arison.configs

import android.graphics.Color
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.util.FileUtil
import com.ss.arison.AppResources
import com.ss.arison.ThemeApplier
import com.ss.arison.lock.BaseLockableTerminalLauncher
import com.ss.berris.ExtendedLauncherSettings
import com.ss.berris.TextSizeTarget
import com.ss.berris.analytics.Analytics
import java.util.Locale

abstract class DefaultConfigTerminalLauncher : BaseLockableTerminalLauncher(), ITextureAris, ExtendedLauncherSettings,
    TextSizeTarget {

    override fun getDefaultTextColor(): Int {
        return Color.WHITE
    }

    /**
     * @return the text size
     */
    override fun getTextSize(): Int {
        return 11
    }

    override fun getDefaultTextColor(type: ColorType): Int {
        val r = when (type) {
            ColorType.APP -> Color.GREEN
            ColorType.CONTACT -> Color.YELLOW
            ColorType.PIPE -> Color.RED
            // THEME is the only type read from resources; every type not listed, such as BASE,
            // falls back to white.
            ColorType.THEME -> that.resources.getColor(AppResources.ColorRes.window_base_color)
            else -> Color.WHITE
        }

        return r
    }

    // 0 for English or Chinese locales, 1 for any other
    override fun getKeyboardMethod(): Int {
        val lang = Locale.getDefault().toString()
        Analytics.logEvent(that, "io_default_$lang")

        log("language: $lang")
        // The test is a substring match on the whole locale string, so en_US or zh_CN gives 0 and
        // fr_FR gives 1.
        return if ("${lang}".contains("en")
            || "${lang}".contains("zh")
        ) 0 else 1
    }

    override fun getColumns(): Int {
        return -1
    }

    override fun getRows(): Int {
        return 0
    }

    override fun getIconSize(): Int {
        return 0
    }

    override fun getSpanCount(): Int {
        // ThemeBundleBuilder stores this grey color value under the keyboard button color key when
        // the launcher is an ExtendedSettings.
        return Color.parseColor("#555555")
    }

    override fun loadThemeFromAssets() {
        super.loadThemeFromAssets()
        // Runs after the parent's loading, so theme.json settings are applied last; a missing
        // asset gives null and is skipped.
        FileUtil.getStringFromAssets(that, "theme.json")?.let {
            ThemeApplier.applyTheme(that, it, "")
        }
    }
}
