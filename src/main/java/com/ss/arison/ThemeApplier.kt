/*
 * Applies a theme described as JSON to the launcher's stored settings and tells open screens about
 * the change. applyTheme parses the string and swallows any exception, so bad JSON or a missing
 * required key only prints a stack trace. applyThemeJson reads the required keys, falls back to
 * the current InternalConfigs values for optional ones, and calls config.applyTheme(). It then
 * passes everything to applyConfigs. applyConfigs writes each value to InternalConfigs,
 * BerrisPreferences or PluginSettings and posts a matching EventBus event for most of them. It
 * ends with either a RestartEvent or a Preview event.
 */
package com.ss.arison

import android.content.Context
import app.common.AppConfig
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.configs.BoolPair
import com.ss.arison.configs.ColorSetting
import com.ss.arison.configs.Level
import com.ss.arison.configs.Size
import com.ss.arison.configs.Summary
import com.ss.arison.configs.Title
import com.ss.arison.multiple.MultiplePlaceholder
import com.ss.arison.plugins.PluginSettings
import com.ss.berris.impl.BerrisPreferences
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.config.RestartEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object ThemeApplier {
    fun applyTheme(context: Context, theme: String, preview: String){
        try {
            applyThemeJson(context, JSONObject(theme), preview)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * A textSize of zero or less, a null initText, an empty consoleOutput or executingString, and
     * a slot of -1 each leave the stored value unchanged.
     */
    fun applyConfigs(context: Context, preview: String, wpp: String, textSize: Int, initText: String?,
                     consoleOutput: String, executingString: String, colorBase: Int, colorApp: Int,
                     colorContact: Int, colorPipe: Int, colorTheme: Int, keyboardButtonColor: Int,
                     keyboardBackground: Int, keyboardTextColor: Int, inputMethod: Int,
                     keyboardStyle: Int, displaySymbols: Boolean, slot1: Int, slot2: Int,
                     showPlugins: Boolean,consoleStyle: Int, consoleBarColor: Int, consoleBackgroundColor: Int,
                     typeface: String, isDockEnabled: Boolean, isSideFolderEnabled: Boolean, startUpItems: String?){

        var wpp = wpp
        // wallpapers on the old storage host are moved under the configured prefix, keeping the file name
        if (wpp.contains("https://avos-cloud-YOUR_BUCKET_ID.s3.amazonaws.com/")){
            // For example, a wallpaper ending in "x/y/a.png" gives the index of the last "/", so
            // only "a.png" is appended to the configured prefix.
            val index = wpp.lastIndexOf("/")
            val pre = AppConfig().getString2(AppConfig.applyThemeStrategy)
            wpp = pre + wpp.substring(index + 1, wpp.length)
        }

        val config = InternalConfigs(context, context.packageName)
        val prefs = BerrisPreferences(context)
        prefs.setWpp(context.packageName, wpp)

        EventBus.getDefault().post(Summary(wpp))

        // A size of zero or below keeps the current size, and no Size event is posted.
        if (textSize > 0){
            config.setTextSize(textSize)
            EventBus.getDefault().post(Size(textSize))
        }

        if (initText != null){
            config.initText = initText
        }

        if (consoleOutput.isNotEmpty()){
            config.consoleOutput = consoleOutput
        }

        if (executingString.isNotEmpty()){
            config.executingString = executingString
        }

        config.setTextColor(ITextureAris.ColorType.BASE, colorBase)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.BASE, colorBase))

        config.setTextColor(ITextureAris.ColorType.APP, colorApp)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.APP, colorApp))

        config.setTextColor(ITextureAris.ColorType.CONTACT, colorContact)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.CONTACT, colorContact))

        config.setTextColor(ITextureAris.ColorType.PIPE, colorPipe)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.PIPE, colorPipe))

        config.setTextColor(ITextureAris.ColorType.THEME, colorTheme)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, colorTheme))

        // The three keyboard colors are assigned after restoreKeyboardStyle, so these values, not
        // whatever it set, are what remain.
        config.restoreKeyboardStyle()
        config.keyboardButtonColor = keyboardButtonColor
        config.keyboardTextColor = keyboardTextColor
        config.keyboardBackground = keyboardBackground

        config.inputMethod = inputMethod
        config.setKeyboardStyle(keyboardStyle)
        config.setDisplaySymbols(displaySymbols)
        // The Level event carries the input method value.
        EventBus.getDefault().post(Level(inputMethod))

        config.setShowPlugins(showPlugins)
        // With plugins shown, MultiplePlaceholder is posted only if at least one slot changes.
        // With plugins hidden, it is always posted.
        if (showPlugins){
            if (slot1!=-1 || slot2 != -1){
                val pSettings = PluginSettings(context)
                if (slot1!=-1) pSettings.setSlot(1, slot1)
                if (slot2 != -1) pSettings.setSlot(2, slot2)
                EventBus.getDefault().post(MultiplePlaceholder())
            }
        }else{
            EventBus.getDefault().post(MultiplePlaceholder())
        }

        // The terminal bar and background colors are stored only for console style 1. For any
        // other style, the passed colors are ignored.
        if (consoleStyle == 1){
            config.setTextColor(ITextureAris.ColorType.TERMINAL_BAR, consoleBarColor)
            EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.TERMINAL_BAR, consoleBarColor))

            config.setTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, consoleBackgroundColor)
            EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.TERMINAL_BACKGROUND, consoleBackgroundColor))
        }

        config.setTerminalTypeface(typeface)
        EventBus.getDefault().post(Title(typeface))

        // The stored style must be read before setConsoleStyle overwrites it. For example, stored
        // 0 and new 1 gives restart = true, while stored 1 and new 1 gives false.
        val restart = config.getConsoleStyle() != consoleStyle
        config.setConsoleStyle(consoleStyle)

        config.setDockEnabled(isDockEnabled)
        config.setSideFolderEnabled(isSideFolderEnabled)
        EventBus.getDefault().post(BoolPair(isDockEnabled, isSideFolderEnabled))

        var restart2 = restart
        // A null list clears stored start-up items and forces a restart only if some were set. A
        // non-null list is always stored and always forces a restart, even if it is unchanged.
        if (startUpItems == null){
            if (config.startUpItems.isNotEmpty()) {
                config.setStartUpItems("")
                restart2 = true
            }
        } else {
            config.setStartUpItems(startUpItems)
            restart2 = true
        }

        // A restart posts RestartEvent with the preview. Otherwise only a Preview event is posted,
        // and the settings above take effect through the events already sent.
        if (restart2){
            EventBus.getDefault().post(RestartEvent(RestartEvent.ACTION_APPLY_THEME, preview))
        }else{
            EventBus.getDefault().post(Preview(preview))
        }
    }

    fun applyThemeJson(context: Context, json: JSONObject, preview: String){
        // These getters throw JSONException when a key is absent or has the wrong type, so every
        // required key is checked before anything is written to config.
        val wpp = json.getString("wallpaper")
        val textSize = json.getInt("textSize")
        val initText = json.getString("initText")
        val consoleOutput = json.getString("consoleOutput")
        val executingString = json.getString("executingString")

        val colorBase = json.getInt("colorBase")
        val colorApp = json.getInt("colorApp")
        val colorContact = json.getInt("colorContact")
        val colorPipe = json.getInt("colorPipe")
        val colorTheme = json.getInt("colorTheme")

        val keyboardButtonColor = json.getInt("keyboardButtonColor")
        val keyboardBackground = json.getInt("keyboardBackground")
        val keyboardTextColor = json.getInt("keyboardTextColor")
        val inputMethod = json.getInt("InputMethod")
        val keyboardStyle = json.getInt("keyboardStyle")
        val displaySymbols = json.getBoolean("displaySymbols")

        // Extras are posted as soon as they are read, before the optional keys. A malformed
        // optional key can therefore fail after the JsonHolder event has gone out.
        if (json.has("extras")){
            val extras = json.getJSONObject("extras")
            EventBus.getDefault().post(JsonHolder(extras))
        }

        val config = InternalConfigs(context, context.packageName)

        // Each optional key that is absent falls back to the currently stored value, so
        // applyConfigs writes that value back unchanged.
        val showPlugins = if (json.has("showPlugins")){
            json.getBoolean("showPlugins")
        } else{
            config.showPlugins()
        }

        val consoleStyle = if (json.has("consoleStyle")){
            json.getInt("consoleStyle")
        } else {
            config.getConsoleStyle()
        }

        val consoleBarColor = if (json.has("consoleBarColor")){
            json.getInt("consoleBarColor")
        } else {
            // If no terminal bar color is stored yet, the color resource is used as the default.
            config.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, context.resources.getColor(R.color.terminal_bar_color))
        }

        val consoleBackgroundColor = if (json.has("consoleBackgroundColor")){
            json.getInt("consoleBackgroundColor")
        } else{
            config.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND,
                context.resources.getColor(R.color.terminal_console_color)
            )
        }

        val typeface = if (json.has("terminalTypeface")){
            json.getString("terminalTypeface")
        }else{
            config.getTerminalTypeface("ubuntu.ttf")
        }

        val dockEnabled = if (json.has("isDockEnabled")){
            json.getBoolean("isDockEnabled")
        }else{
            config.isDockEnabled()
        }

        val sideFolderEnabled = if (json.has("isSideFolderEnabled")){
            json.getBoolean("isSideFolderEnabled")
        }else{
            config.isSideFolderEnabled()
        }

        // A missing startUpItems key yields null, which applyConfigs treats as a request to clear
        // any stored start-up items.
        val startUpItems = if (json.has("startUpItems")){
            json.getString("startUpItems")
        }else{
            null
        }

        // config.applyTheme() runs before applyConfigs writes any of the values gathered here.
        config.applyTheme()

        // -1 marks a slot as absent, and applyConfigs then skips that slot.
        val slot1 = if (json.has("p_slot1")) json.getInt("p_slot1") else -1
        val slot2 = if (json.has("p_slot2")) json.getInt("p_slot2") else -1

        applyConfigs(context, preview, wpp, textSize, initText, consoleOutput, executingString, colorBase, colorApp, colorContact,
            colorPipe, colorTheme, keyboardButtonColor, keyboardBackground, keyboardTextColor, inputMethod,
            keyboardStyle, displaySymbols, slot1, slot2, showPlugins, consoleStyle, consoleBarColor, consoleBackgroundColor,
            typeface, dockEnabled, sideFolderEnabled, startUpItems
        )
    }
}
