/*
 * Turns the current launcher setup into a theme record on the server. Images go through
 * uploadFile, which writes the bytes under the upload folder on a worker thread and passes back a
 * file url on the main thread. uploadScreenshot compresses a bitmap into those bytes first, and
 * reuploadImage reads them from an existing url. buildConfigJson gathers the settings, passing
 * each InternalConfigs getter the bundle's value as its fallback. uploadTheme asks the server for
 * the highest cId, and saveTheme writes the record one past it and finishes the activity on
 * success. Every failure goes through fail, which logs and shows a toast and leaves the activity
 * open.
 */
package com.ss.berris.themes

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.plugins.PluginSettings
import com.ss.common.Logger
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Uploads the current setup of the launcher as a theme of the store (the tool behind
 * UploadThemeActivity): the images (screenshot, wallpaper) go to the app's upload folder, and the
 * theme is written as a server record (the "Theme2" class, "TestTheme" for the test server) with its
 * configs as the JSON ThemeApplier reads, its screenshot as preview and the lowest app version
 * able to show it. extras is the bundle of the running theme (ThemeBundleBuilder): its values are
 * used where the user has set nothing.
 */
class ThemeUploader(
    private val activity: Activity,
    private val extras: Bundle,
    private val testServer: Boolean,
    private val minVersion: Int
) {

    /**
     * Carries the worker thread's result back to the main looper, where the dialog and toasts have
     * to be touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The screenshot, compressed to JPEG and uploaded; then gets its url. */
    fun uploadScreenshot(bitmap: Bitmap, then: (String) -> Unit) {
        // compressToJpeg is evaluated as an argument, so it runs on the calling thread before
        // uploadFile shows its dialog. The millisecond timestamp gives each file its own name, as
        // in screenshots/<millis>.jpg.
        uploadFile("Compressing screenshot...", "screenshots/" + System.currentTimeMillis() + ".jpg",
            compressToJpeg(bitmap), then)
    }

    /** Uploads once more the image at url (e.g. a compressed one) for the theme record; then gets the new url. */
    fun reuploadImage(url: String, then: (String) -> Unit) {
        val bytes = try {
            val uri = Uri.parse(url)
            if (uri.scheme == null || uri.scheme == "file") File(uri.path ?: url).readBytes()
            else activity.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        // Input that can't be read ends here with a toast, and then is never called.
        if (bytes == null) {
            fail("Cannot read $url")
            return
        }
        // Goes under previews/ rather than screenshots/, so the two copies never share a name.
        uploadFile("Uploading screenshot...", "previews/" + System.currentTimeMillis() + ".jpg", bytes, then)
    }

    /** Writes bytes to path in the upload folder, showing title meanwhile; then gets the file's url. */
    fun uploadFile(title: String, path: String, bytes: ByteArray, then: (String) -> Unit) {
        // The dialog is indeterminate and can't be cancelled, so the user waits until the worker
        // posts back.
        @Suppress("DEPRECATION")
        val progress = ProgressDialog.show(activity, title, path, true, false)
        // Only the file write runs off the main thread, and url ends up null on any failure.
        Thread {
            val url = try {
                val file = File(uploadDir(), path)
                // Creates the subfolder, such as uploads/screenshots, on first use. If mkdirs
                // fails, the FileOutputStream below throws and lands in the catch.
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { it.write(bytes) }
                Uri.fromFile(file).toString()
            } catch (e: Exception) {
                Logger.d(TAG, "upload of $path failed: $e")
                null
            }
            // Exactly one of fail or then is called, and both run after the dialog is dismissed.
            handler.post {
                progress.dismiss()
                if (url == null) fail("Upload of $path failed") else then(url)
            }
        }.start()
    }

    /**
     * JPEG keeps no alpha channel, and quality is JPEG_QUALITY out of 100. The whole encoded image
     * is held in memory.
     */
    fun compressToJpeg(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        return out.toByteArray()
    }

    /** The theme record: a new server id (one past the highest), the configs and the preview. */
    fun uploadTheme(configJson: String, screenshotUrl: String) {
        // Test uploads use a separate server class here and, through uploadDir, a separate folder.
        val className = if (testServer) "TestTheme" else "Theme2"
        // Sorting descending with limit 1 fetches just the record that holds the highest cId.
        SaasFactory.getQuery(activity, className).orderByDescending("cId").limit(1).find(object : IFoundCallback {
            override fun found(list: List<ISObject>?) {
                // The next id is that cId plus one, so 41 gives 42. A null or empty list, meaning
                // no themes yet, gives 1.
                val id = (list?.firstOrNull()?.getInt("cId") ?: 0) + 1
                saveTheme(className, id, configJson, screenshotUrl)
            }

            override fun onFailed() {
                fail("Cannot reach the server")
            }
        })
    }

    private fun saveTheme(className: String, id: Int, configJson: String, screenshotUrl: String) {
        // Without a pkg in the running theme's bundle, the theme is filed under this app's own
        // package.
        val pkg = extras.getString("pkg") ?: activity.packageName
        val record = SaasFactory.getObject(activity, className)
        record.put("cId", id)
        record.put("cConfigs", configJson)
        record.put("cPreview", screenshotUrl)
        // cPackageName holds the package that PackageUtils derives from pkg, while cSubPackage
        // keeps pkg itself.
        record.put("cPackageName", PackageUtils.getTargetPackage(pkg))
        record.put("cSubPackage", pkg)
        record.put("minVersion", minVersion)
        record.save(object : ISucceedCallback {
            override fun onSucceed(objectId: String?) {
                Logger.d(TAG, "theme $id uploaded: $objectId")
                Toast.makeText(activity, "Theme $id uploaded", Toast.LENGTH_LONG).show()
                // The activity closes only after a successful save. On failure it stays open so
                // the user can try again.
                activity.finish()
            }

            override fun onFail(message: String?) {
                fail("Upload failed: $message")
            }
        })
    }

    /** The configs of the current setup, as ThemeApplier.applyThemeJson reads them; wallpaper is the wallpaper's url. */
    fun buildConfigJson(wallpaper: String): String {
        // Each value comes from InternalConfigs, with the matching extras value, or a constant,
        // passed in as its fallback.
        val config = InternalConfigs(activity)
        val plugins = PluginSettings(activity)
        val json = JSONObject()
        json.put("wallpaper", wallpaper)
        json.put("textSize", config.getTextSize(extras.getInt("textSize", DEFAULT_TEXT_SIZE)))
        json.put("initText", config.initText ?: "")
        json.put("consoleOutput", config.consoleOutput ?: "")
        json.put("executingString", config.executingString ?: "")
        json.put("colorBase", color(config, ITextureAris.ColorType.BASE))
        json.put("colorApp", color(config, ITextureAris.ColorType.APP))
        json.put("colorContact", color(config, ITextureAris.ColorType.CONTACT))
        json.put("colorPipe", color(config, ITextureAris.ColorType.PIPE))
        json.put("colorTheme", color(config, ITextureAris.ColorType.THEME))
        // Some bundle keys differ from their JSON keys: keyboardBackgroundColor is written as
        // keyboardBackground, and keyboardMethod as InputMethod. Each side must keep its own name.
        json.put("keyboardButtonColor", config.getKeyboardButtonColor(extras.getInt("keyboardButtonColor", config.keyboardButtonColor)))
        json.put("keyboardBackground", config.getKeyboardBackground(extras.getInt("keyboardBackgroundColor", config.keyboardBackground)))
        json.put("keyboardTextColor", config.getKeyboardTextColor(extras.getInt("keyboardTextColor", config.keyboardTextColor)))
        json.put("InputMethod", config.getInputMethod(extras.getInt("keyboardMethod", 0)))
        json.put("keyboardStyle", config.getKeyboardStyle(extras.getInt("keyboardStyle", 0)))
        json.put("displaySymbols", config.isDisplaySymbols())
        json.put("showPlugins", config.showPlugins())
        // Plugin slots are stored by their numbers, 1 and 2, under p_slot1 and p_slot2.
        json.put("p_slot1", plugins.getSlot(1))
        json.put("p_slot2", plugins.getSlot(2))
        json.put("consoleStyle", config.getConsoleStyle())
        json.put("consoleBarColor", color(config, ITextureAris.ColorType.TERMINAL_BAR))
        json.put("consoleBackgroundColor", color(config, ITextureAris.ColorType.TERMINAL_BACKGROUND))
        json.put("terminalTypeface", config.getTerminalTypeface())
        json.put("isDockEnabled", config.isDockEnabled())
        json.put("isSideFolderEnabled", config.isSideFolderEnabled())
        val startUpItems = config.startUpItems
        // A null or empty startUpItems leaves the key out of the JSON entirely rather than writing
        // it empty.
        if (!startUpItems.isNullOrEmpty()) json.put("startUpItems", startUpItems)
        return json.toString()
    }

    /** The color the user set, else the running theme's own. */
    private fun color(config: InternalConfigs, type: ITextureAris.ColorType): Int {
        // The bundle key is textColor followed by the type's string form. When the bundle lacks
        // that key, the inner getTextColor(type, 0) supplies the fallback.
        return config.getTextColor(type, extras.getInt("textColor$type", config.getTextColor(type, 0)))
    }

    private fun uploadDir(): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead.
        val base = activity.getExternalFilesDir(null) ?: activity.filesDir
        return File(base, if (testServer) "uploads_test" else "uploads")
    }

    /**
     * Only logs and toasts, so every caller returns on its own after calling it.
     */
    private fun fail(message: String) {
        Logger.d(TAG, message)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val TAG = "ThemeUploader"
        private const val JPEG_QUALITY = 80
        /**
         * The text size passed on when the bundle has no textSize.
         */
        private const val DEFAULT_TEXT_SIZE = 14
    }
}
