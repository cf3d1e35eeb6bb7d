/*
 * Packs a theme plugin's settings into a Bundle. Each settings interface the plugin implements
 * sets one bit in an int flag and adds its values under fixed keys, so a reader can test the flag
 * before reading a key. The companion object holds the bit values and key names and exposes most
 * of them through getters. A wallpaper given as a drawable id is decoded, cached as a JPEG in the
 * app's files directory, and passed on as a file URI.
 */
package com.ss.arison.configs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.ryg.dynamicload.DLPlugin
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.berris.DefaultPipesLoader2
import com.ss.berris.ExtendedLauncherSettings
import com.ss.berris.ExtendedSettings
import com.ss.berris.IWallpaper
import com.ss.berris.LauncherSettings
import com.ss.berris.TextColorTarget
import com.ss.berris.TextSizeTarget
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.INotification
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

class ThemeBundleBuilder {


    private fun saveWallpaperAsFile(context: Context, bitmap: Bitmap, pkg: String) : String{
        val fileName = context.filesDir.absolutePath
        val toFile = File(fileName, "$pkg.jpg")
        if (!toFile.exists()){
            val bos = FileOutputStream(toFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
        }

        return "file://$toFile"
    }

    private fun putColorToBundle(bundle: Bundle, berris: ITextureAris, type: ITextureAris.ColorType){
        // The key is textColor joined with the type's string form, giving one key per color type.
        val key = KEY_TEXT_COLOR + "$type"
        bundle.putInt(key, berris.getDefaultTextColor(type))
    }

    fun createThemeBundle(context: Context, theme: DLPlugin, pkg: String): Bundle {
        val bundle = Bundle().apply {
            // Bits are ORed in as each check passes; for example a theme that is an ITextureAris
            // and a TextSizeTarget but nothing else ends with 8 or 16 = 24.
            var flag = 0

            if (theme is TextColorTarget) {
                flag = flag or FLAG_CUSTOM_THEME
            }

            if (theme is ITextureAris) {

                flag = flag or FLAG_COLORS

                putColorToBundle(this, theme, ITextureAris.ColorType.BASE)
                putColorToBundle(this, theme, ITextureAris.ColorType.APP)
                putColorToBundle(this, theme, ITextureAris.ColorType.CONTACT)
                putColorToBundle(this, theme, ITextureAris.ColorType.PIPE)
                putColorToBundle(this, theme, ITextureAris.ColorType.THEME)
                putColorToBundle(this, theme, ITextureAris.ColorType.TERMINAL_BAR)
                putColorToBundle(this, theme, ITextureAris.ColorType.TERMINAL_BACKGROUND)
            }

            if (theme is TextSizeTarget) {
                flag = flag or FLAG_TEXT_SIZE
                putInt(KEY_TEXT_SIZE, theme.getTextSize())
            }

            if (theme is LauncherSettings) {
                flag = flag or FLAG_KEYBOARD

                // Keyboard values come from the LauncherSettings getters in this mapping: getRows
                // as background color, getColumns as text color, getIconSize as style.
                putInt(KEY_KEYBOARD_BACKGROUND_COLOR, theme.getRows())
                putInt(KEY_KEYBOARD_TEXT_COLOR, theme.getColumns())
                putInt(KEY_KEYBOARD_STYLE, theme.getIconSize())

                // The button color and method bits are checked only inside the LauncherSettings
                // branch, so a theme without LauncherSettings never sets them.
                if (theme is ExtendedSettings) {
                    flag = flag or FLAG_BUTTON_COLOR
                    putInt(KEY_KEYBOARD_BUTTON_COLOR, theme.getSpanCount())
                }

                if (theme is ExtendedLauncherSettings) {
                    flag = flag or FLAG_METHOD
                    putInt(KEY_KEYBOARD_METHOD, theme.getKeyboardMethod())
                }
            }

            if (theme is INotification) {
                flag = flag or FLAG_NOTIFICATION
            }

            if (theme is IInstantRun) {
                flag = flag or FLAG_INSTANT_RUN
            }

            if (theme is DefaultPipesLoader2) {
                flag = flag or FLAG_SPECIAL
            }

            // The flag and pkg are written whatever the theme implements.
            putInt("flag", flag)
            putString("pkg", pkg)

            if (theme is IWallpaper && theme.defaultWallpaper != null) {
                try {
                    val id = theme.defaultWallpaper.replace("drawable://", "").toInt()
                    val wallpaper = BitmapFactory.decodeResource((theme as Activity).getResources(), id)

                    putString("wallpaper", saveWallpaperAsFile(context, wallpaper, pkg))
                } catch (ignore: Exception) {
                }
            }

            if (theme is IInstantRun) {
                // This cast has no surrounding catch, so instantRunnable must be Serializable.
                putSerializable("instantRuns", (theme).instantRunnable as Serializable)
            }
        }

        return bundle
    }


    companion object {

        private const val FLAG_RESERVED = 32

        /**
         * Each flag is a distinct power of two so flags combine with OR; 32 is held as
         * FLAG_RESERVED and createThemeBundle never sets it.
         */
        private var FLAG_CUSTOM_THEME = 1
        private var FLAG_SPECIAL = 2
        private var FLAG_KEYBOARD = 4
        private var FLAG_COLORS = 8
        private var FLAG_TEXT_SIZE = 16
        private var FLAG_NOTIFICATION = 64
        private var FLAG_BUTTON_COLOR = 128
        private var FLAG_METHOD = 256
        private var FLAG_INSTANT_RUN = 512

        /**
         * Text color keys get the color type appended; see putColorToBundle.
         */
        private var KEY_TEXT_COLOR = "textColor"
        private var KEY_TEXT_SIZE = "textSize"

        private var KEY_KEYBOARD_BACKGROUND_COLOR = "keyboardBackgroundColor"
        private var KEY_KEYBOARD_TEXT_COLOR = "keyboardTextColor"
        private var KEY_KEYBOARD_BUTTON_COLOR = "keyboardButtonColor"
        private var KEY_KEYBOARD_STYLE = "keyboardStyle"

        private var KEY_KEYBOARD_METHOD = "keyboardMethod"

        /**
         * These getters let the reading side test the same bits and keys; there is no getter for
         * FLAG_SPECIAL or FLAG_KEYBOARD.
         */
        fun getFlagCustomTheme(): Int {
            return FLAG_CUSTOM_THEME
        }

        fun getFlagColors(): Int {
            return FLAG_COLORS
        }

        fun getFlagTextSize(): Int {
            return FLAG_TEXT_SIZE
        }

        fun getFlagNotification(): Int {
            return FLAG_NOTIFICATION
        }

        fun getFlagButtonColor(): Int {
            return FLAG_BUTTON_COLOR
        }

        fun getFlagMethod(): Int {
            return FLAG_METHOD
        }

        fun getFlagInstantRun(): Int {
            return FLAG_INSTANT_RUN
        }

        fun getKeyTextColor(): String {
            return KEY_TEXT_COLOR
        }

        fun getKeyTextSize(): String {
            return KEY_TEXT_SIZE
        }

        fun getKeyKeyboardBackgroundColor(): String {
            return KEY_KEYBOARD_BACKGROUND_COLOR
        }

        fun getKeyKeyboardTextColor(): String {
            return KEY_KEYBOARD_TEXT_COLOR
        }

        fun getKeyKeyboardButtonColor(): String {
            return KEY_KEYBOARD_BUTTON_COLOR
        }

        fun getKeyKeyboardStyle(): String {
            return KEY_KEYBOARD_STYLE
        }

        fun getKeyKeyboardMethod(): String {
            return KEY_KEYBOARD_METHOD
        }
    }
}
