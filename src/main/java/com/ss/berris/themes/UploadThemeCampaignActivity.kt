/*
 * Lets the user pick a screenshot, checks that its aspect ratio matches the screen, and uploads a
 * snapshot of the screenshot area together with the stored wallpaper through ThemeUploadHelper.
 * Control runs from the button to a storage permission request, then to the image picker, then to
 * the picker callback, which either rejects the image or switches the button into upload mode.
 * Uploading needs a user. Without one, LoginActivity is started, and the UserLoginEvent received
 * through EventBus starts the upload. The theme version passed to the helper is worked out once in
 * onCreate from InternalConfigs.
 */
package com.ss.berris.themes

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.berries.R
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.analystics.Analystics
import com.ss.berris.configs.ThemeUploadHelper
import com.ss.berris.impl.BerrisPreference
import com.ss.common.WrapImageLoader
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity

import dimension.DimensionHelper

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UploadThemeCampaignActivity: BaseActivity() {
    private var isTestServer: Boolean = false
    /**
     * Built in onCreate with the computed theme version, so upload must not run before onCreate.
     */
    internal lateinit var themeUploadHelper: ThemeUploadHelper
    private lateinit var imagePicker: ImagePicker
    /**
     * Decides whether the upload button uploads directly or starts login. It is set from
     * UserManager at creation and replaced by each login event.
     */
    internal var user: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppThemeHelper.immerseDark(this)
        // Registration here is paired with the unregister in onDestroy, so login events reach this
        // activity only while it exists.
        EventBus.getDefault().register(this)

        setContentView(R.layout.activity_cp_create_themes)
        val context: Context = this
        Analystics.report(context, "programZ", "upload_show")

        val configs = InternalConfigs(context)
        user = UserManager(context).user

        // minimum theme version required by the enabled features
        var basedVersion = 340
        // Later checks assign rather than add, so they override earlier values. For example, a
        // changed side-folder flag gives 342, but any start-up items then reset it to 344.
        if (configs.isSideFolderEnabled != resources.getBoolean(com.ss.views.R.bool.df_isSideFolderEnabled)) {
            basedVersion += 2
        }
        val startUpItems = configs.startUpItems
        if (startUpItems.isNotEmpty()) {
            basedVersion = 344
        }
        // The checks run in ascending order, so the last matching feature wins. With resultView 3
        // and consoleStyle 2 the version is 430; a widget pushes it to 438.
        if (configs.resultView >= 3) {
            basedVersion = 430
        }
        if (configs.consoleStyle >= 3) {
            basedVersion = 436
        }
        if (configs.consoleIdeStyle >= 1) {
            basedVersion = 438
        }
        if (configs.widgetId > 0) {
            basedVersion = 438
        }
        val calculatedVersion = DimensionHelper.getThemeVersion(context, startUpItems)
        // Takes the larger of the two versions. A calculated 435 against a based 438 yields 438.
        val version = if (calculatedVersion > basedVersion) calculatedVersion else basedVersion

        // Defaults to true when the starting intent carries no such extra.
        isTestServer = intent.getBooleanExtra("isTestServer", true)
        val preference = BerrisPreference(context)
        val currentWallpaper = preference.getWallpaper(packageName)
        themeUploadHelper = ThemeUploadHelper(context, isSideTheme = true, themeVersion = version)

        // Only local file wallpapers are shown as the preview; other forms are left undisplayed.
        if (currentWallpaper != null && currentWallpaper.startsWith("file://")) {
            WrapImageLoader.getInstance().displayImage(currentWallpaper, findViewById(R.id.wallpaper_original))
        }

        imagePicker = ImagePicker(this)
        // Metadata and thumbnails are switched off; the callback reads only originalPath.
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                images?.let {
                    if (images.isNotEmpty()) {
                        // Only the first chosen image is used. A null or empty path is ignored.
                        images[0].let {
                            val path = it.originalPath
                            if (path != null && path.isNotEmpty()) {
                                val filePath = if (path.contains("://")) path else "file://$path"

                                // The group is shown before loading finishes, and it stays visible
                                // if the image is later rejected.
                                findViewById<RelativeLayout>(R.id.screenshot_group).visibility = View.VISIBLE

                                WrapImageLoader.getInstance().loadImage(filePath, object : WrapImageLoader
                                .OnImageLoadCallback {
                                    override fun onImageLoaded(bm: Bitmap?) {
                                        bm?.let {
                                            val displayMetrics = resources.displayMetrics
                                            val width = displayMetrics.widthPixels
                                            val height = displayMetrics.heightPixels
                                            // This is the image's height/width ratio divided by
                                            // the screen's, minus one. On a 1080x1920 screen, a
                                            // 1080x2340 image gives 2.1667 / 1.7778 - 1 ≈ 0.219,
                                            // while a 720x1280 image gives 0.
                                            val long = it.height.toFloat() / it.width.toFloat() / (height.toFloat() /
                                                    width
                                                    .toFloat()) - 1.0f
                                            log("diff: $long")
                                            // Rejects images whose ratio differs from the screen's
                                            // by more than 10% in either direction.
                                            if (Math.abs(long) > 0.1f) {
                                                //aspect ratio differs from the screen
                                                AlertDialog.Builder(this@UploadThemeCampaignActivity)
                                                        .setTitle(R.string.screenshot_size_wrong)
                                                        .setMessage(R.string.screenshot_size_wrong_content)
                                                        .setCancelable(false)
                                                        .setPositiveButton(com.ss.arison.R.string.ok) {
                                                            dialog, _ ->
                                                            dialog.dismiss()
                                                            // Restarts the whole permission-then-pick sequence
                                                            // rather than opening the picker directly.
                                                            pickScreenshot()
                                                        }
                                                        .setNegativeButton(com.ss.arison.R.string.quit) {
                                                            dialog, _ ->
                                                            dialog.dismiss()
                                                            finish()
                                                        }
                                                        .show()
                                            } else {
                                                findViewById<ImageView>(R.id.screenshot).setImageBitmap(it)
                                                // Only accepted images reach the ImageView and
                                                // switch the button into upload mode.
                                                onScreenshotPicked()
                                            }

                                        }
                                    }

                                    override fun onFailed() {

                                    }

                                })

                            }
                        }
                    }
                }

            }

            // Picker errors change no state, so the button stays in pick mode.
            override fun onError(message: String?) {

            }
        })

        findViewById<TextView>(R.id.button).setOnClickListener {
            Analystics.report(this@UploadThemeCampaignActivity, "programZ", "upload_pick_ss")
            pickScreenshot()
        }

    }

    /**
     * Replaces the button's earlier pick listener, so picking again is possible only through the
     * size dialog.
     */
    internal fun onScreenshotPicked() {
        findViewById<TextView>(R.id.button).setText(com.ss.arison.R.string.upload)
        findViewById<TextView>(R.id.button)
                .setOnClickListener {
                    if (user != null) {
                        // Renders the whole screenshot_group, including anything laid over the
                        // screenshot inside it, at its current on-screen size.
                        val bitmap = getBitmapFromView(findViewById(R.id.screenshot_group))
                        // The direct-upload path passes the stored wallpaper, as the path after
                        // login does.
                        val preference = BerrisPreference(this@UploadThemeCampaignActivity)
                        // A missing wallpaper is sent as an empty string.
                        upload(preference.getWallpaper(packageName) ?: "", bitmap)
                    } else {
                        val context: Context = this@UploadThemeCampaignActivity
                        // The result of login comes back through onUserLoggedIn, which uploads
                        // without a second tap.
                        LoginActivity.start(context)
                        Analystics.report(context, "programZ", "upload_login")
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent) {
        user = event.user
        if (user != null) {
            val context: Context = this
            Analystics.report(context, "programZ", "upload_logged_in")
            val bitmap = getBitmapFromView(findViewById(R.id.screenshot_group))
            val preference = BerrisPreference(context)
            val currentWallpaper = preference.getWallpaper(packageName) ?: ""
            upload(currentWallpaper, bitmap)
        }
    }

    internal fun pickScreenshot() {
        // Asks for both storage permissions under code 1028, which onRequestPermissionsResult
        // matches before it opens the picker.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 1028)
    }

    private fun upload(wpp: String, bm: Bitmap) {
        Analystics.report(this, "programZ", "upload_doUpload")
        val message = getString(R.string.theme_screenshot_uploading)
        // The handler is given the wallpaper path and this activity; the message string is passed
        // to the helper along with the bitmap.
        themeUploadHelper.uploadFile(message, bm, UploadResultHandler(wpp, this))
    }

    /**
     * Closing the dialog in any way, including the OK button, finishes the activity.
     */
    internal fun onUploadFinished() {
        val context: Context = this
        Analystics.report(context, "programZ", "upload_finish")
        AlertDialog.Builder(context)
                .setTitle(com.ss.arison.R.string.good_job)
                .setMessage(com.ss.arison.R.string.msg_theme_uploaded)
                .setOnDismissListener { dialog -> finish() }
                .setPositiveButton(com.ss.arison.R.string.ok) { dialog, which -> dialog.dismiss() }
                .show()
    }

    private fun getBitmapFromView(view: View): Bitmap {
        // Uses the view's laid-out size at 4 bytes per pixel, so a 1080x1920 group takes about 8.3
        // MB.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the image picker
        if (requestCode == 3111) {
            imagePicker.submit(data)

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is ANDed together, so one denied permission blocks the picker.
        var granted = true
        grantResults.forEach {
            granted = granted and (it == PackageManager.PERMISSION_GRANTED)
        }
        if (requestCode == 1028 && granted) {
            imagePicker.pickImage()
        }
    }

    companion object {
        /**
         * The bundle becomes the intent's extras, which is where onCreate reads "isTestServer".
         */
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, UploadThemeCampaignActivity::class.java).putExtras(bundle))
        }
    }
}
