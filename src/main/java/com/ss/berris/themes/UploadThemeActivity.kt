/*
 * Prepares a theme for upload from the launcher's current setup. onCreate computes the lowest app
 * version the setup needs and hands it, the intent extras and the server choice to ThemeUploader.
 * The start button then moves through three stages by replacing its own click listener: request
 * storage permissions and pick a screenshot, compress the framed screenshot, and finally upload
 * the screenshot, wallpaper and config. Each stage is wired up inside the previous stage's
 * callback, so the steps can only happen in this order.
 */
package com.ss.berris.themes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.a2is.aron.R
import com.ss.arison.plugins.PluginSettings
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.WrapImageLoader
import com.ss.common.launcher.ActivityUtils
import com.ss.common.launcher.PermissionActivity
import com.ss.namecard.BitmapUtils
import indi.shinado.piping.config.InternalConfigs

class UploadThemeActivity : PermissionActivity() {

    /**
     * Read from the isTestServer extra, which defaults to true when absent. It selects the title
     * text and is passed to ThemeUploader.
     */
    private var testServer: Boolean = false

    private lateinit var imagePicker: ImagePicker

    private lateinit var themeUploadHelper: ThemeUploader

    /**
     * Draws the view into a new ARGB bitmap of its current size, so the view must already be laid
     * out; a zero width or height makes createBitmap throw.
     */
    fun captureView(view: View): Bitmap {
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        val c = Canvas(b)
        view.draw(c)
        return b
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 3111) {
            // hand the picked image over to the picker
            imagePicker.submit(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.initActivity(this)

        setContentView(R.layout.fragment_upload_themes)

        val configurations = InternalConfigs(this)
        val settings = PluginSettings(this)
        // lowest app version able to show the current setup
        var minVersion = 340
        // Each later check assigns a value no lower than the earlier ones, so the final minVersion
        // is the highest that applies. A changed side folder setting plus slot 26 in either slot
        // gives 346.
        if (configurations.isSideFolderEnabled != resources.getBoolean(R.bool.df_isSideFolderEnabled)) {
            minVersion = 342
        }

        val startUpItems = configurations.startUpItems
        if (!startUpItems.isEmpty()) {
            minVersion = 344
        }

        val slot1 = settings.getSlot(1)
        val slot2 = settings.getSlot(2)

        // Either plugin slot holding 24 or 25 raises the floor to 344.
        if (arrayOf(24, 25).contains(slot1) || arrayOf(24, 25).contains(slot2)) {
            minVersion = 344
        }

        if (slot1 == 26 || slot2 == 26) {
            minVersion = 346
        }


        testServer = intent.getBooleanExtra("isTestServer", true)

        findViewById<TextView>(R.id.titleTv).text = if (testServer) "TEST SERVER" else "PRODUCTION"
        findViewById<TextView>(R.id.versionTv).text = "MIN VERSION: $minVersion";

        val wallpaper = BerrisPreferences(this).getWpp(packageName)
        // The activity must be started with extras, since the non-null assertion throws otherwise.
        themeUploadHelper = ThemeUploader(this, intent.extras!!, testServer, minVersion);
        if (wallpaper.startsWith("file://")) {
            WrapImageLoader.getInstance().displayImage(wallpaper, findViewById(R.id.wallpaper));
            WrapImageLoader.getInstance().displayImage(wallpaper, findViewById(R.id.wallpaper_original));
        }

        // Metadata and thumbnails are turned off, so the callback relies only on the original
        // path.
        imagePicker = ImagePicker(this)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onError(message: String?) {
            }

            override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                // Only the first chosen image is used. An empty or null list and a null or empty
                // path are ignored.
                if (images != null && images.isNotEmpty()) {
                    val screenshotPath = images[0].getOriginalPath()
                    if (screenshotPath != null) {
                        if (screenshotPath.isNotEmpty()) {
                            var ssP = screenshotPath
                            if (!screenshotPath.contains("://")) ssP = "file://$screenshotPath"

                            WrapImageLoader.getInstance().loadImage(ssP, object : WrapImageLoader.OnImageLoadCallback {
                                override fun onImageLoaded(bitmap: Bitmap?) {
                                    if (bitmap != null) {
                                        // The target shape is 557 wide by 1124 high, about 2.018.
                                        // A 1080 by 2400 image has ratio 2.222 and a diff near
                                        // 0.204, so it is center cropped to 557 by 1124, while
                                        // wider images pass through unchanged.
                                        val originalRatio = bitmap.height.toFloat() / bitmap.width
                                        val diff = originalRatio - (1124f / 557)

                                        logDebug("diff: $diff")
                                        Toast.makeText(this@UploadThemeActivity, "Ratio diff: $diff", Toast.LENGTH_LONG).show()

                                        var bitmapScreenshot = bitmap

                                        if (diff > 0.06f) {
                                            bitmapScreenshot = BitmapUtils.cropCenter(bitmap, 557, 1124, 0f, 0f, 0)
                                        }

                                        findViewById<ImageView>(R.id.screenshot).setImageBitmap(bitmapScreenshot)
                                    }
                                }

                                override fun onFailed() {
                                }
                            })

                            // The button moves to its second stage, and the listener set below
                            // replaces the permission request.
                            val view = findViewById<TextView>(R.id.btn_start)
                            view.text = "COMPRESS IMAGE"
                            (findViewById<TextView>(R.id.btn_start)).setOnClickListener {

                                val screenshotGroup = findViewById<RelativeLayout>(R.id.screenshot_group);

                                // The whole screenshot group is captured, so whatever frames the
                                // screenshot in the layout becomes part of the uploaded preview.
                                val previewBitmap = captureView(screenshotGroup)

                                // uploadScreenshot returns the compressed image's url, which is
                                // shown in the phone frame before the final upload.
                                themeUploadHelper.uploadScreenshot(previewBitmap) { tinifyUrl ->
                                    logDebug("tinify: $tinifyUrl")

                                    findViewById<ImageView>(R.id.screenshot).visibility = View.GONE
                                    WrapImageLoader.getInstance().displayImage(tinifyUrl, findViewById(R.id.phone));
                                    (findViewById<TextView>(R.id.text_image_compressed)).visibility = View.VISIBLE
                                    (findViewById<TextView>(R.id.btn_start)).text = "UPLOAD"
                                        (findViewById<TextView>(R.id.btn_start)).setOnClickListener {

                                            // Third stage: reuploadImage yields the final
                                            // screenshot url, and only then is the wallpaper
                                            // handled.
                                            themeUploadHelper.reuploadImage(tinifyUrl) { screenshotUrl ->
                                                if (wallpaper.startsWith("file://")) {
                                                    // The checkbox picks which wallpaper view is
                                                    // captured, the original one or the regular one.
                                                    val viewId = if ((findViewById<CheckBox>(R.id.cb_ues_original_wpp)).isChecked) R.id.wallpaper_original else R.id.wallpaper

                                                    val bitmap = captureView(findViewById(viewId))

                                                    val helper = themeUploadHelper
                                                    // The wallpaper is uploaded as JPEG under a wpp/
                                                    // path named with the current time in milliseconds.
                                                    // The theme is uploaded only from that upload's
                                                    // callback, with the returned wallpaper url in its
                                                    // config.
                                                    helper.uploadFile(getString(R.string.theme_wallpaper_uploading), "wpp/" + System.currentTimeMillis() + ".jpg", themeUploadHelper.compressToJpeg(bitmap)) { wppUrl ->
                                                        themeUploadHelper.uploadTheme(themeUploadHelper.buildConfigJson(wppUrl), screenshotUrl)
                                                    }

                                                } else {
                                                    themeUploadHelper.uploadTheme(themeUploadHelper.buildConfigJson(wallpaper), screenshotUrl);
                                                }
                                            }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        })

        (findViewById<TextView>(R.id.btn_start)).setOnClickListener {
            // First stage: the picker opens only from the permission result handler.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1028)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val granted = PackageManager.PERMISSION_GRANTED

        // passed stays true only if every entry is granted; an empty result array leaves it true.
        var passed = true;

        for (i in grantResults) {
            passed = passed and (i == granted)
        }

        // Only request code 1028, the one sent by the start button, opens the picker.
        if (passed && requestCode == 1028)
            if (passed)
                imagePicker.pickImage()
    }
}
