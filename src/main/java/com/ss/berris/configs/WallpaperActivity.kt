/*
 * Lets the user pick a launcher wallpaper from the system chooser, a color palette or an image
 * file. Color and image choices are saved in BerrisPreference under this app's package name and
 * announced with a WallpaperSelectedEvent on EventBus. selectWallpaper opens a dialog whose
 * buttons depend on DimensionHelper.useSystemWallpaper(). Image picking first requests storage
 * permissions. The grant callback then arms and launches the picker, and onActivityResult hands
 * the result back to it. Subclasses can override two hooks to preview colors while the palette is
 * open.
 */
package com.ss.berris.configs

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.core.ImagePickerImpl
import com.ss.aris.open.console.functionality.ISelectWallpaper
import com.ss.arison.configs.WallpaperSelectedEvent
import com.ss.berris.analystics.Analystics
import com.ss.berris.home.BaseHome
import com.ss.berris.home.BerrisContextThemeWrapper
import com.ss.berris.impl.BerrisPreference
import com.ss.common.base.BaseActivity

import dimension.DimensionHelper

import org.greenrobot.eventbus.EventBus

open class WallpaperActivity : BaseActivity(), ISelectWallpaper {

    lateinit var bPref: BerrisPreference
    /**
     * Request code that onRequestPermissionsResult matches before starting the image picker.
     */
    val MY_PERMISSIONS_REQUEST = 1203
    lateinit var imagePicker: ImagePickerImpl
    /**
     * Set to packageName in onCreate and used as the preference key for every read and write of
     * the wallpaper.
     */
    lateinit var currentPkg: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bPref = BerrisPreference(this)
        currentPkg = packageName
        imagePicker = ImagePicker(this)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
    }

    override fun selectWallpaper() {
        chooseWallpaper()
    }

    /**
     * Called with each color as the user moves through the palette; does nothing here.
     */
    open fun previewWallpaperColor(i: Int) {

    }

    /**
     * Runs when the color dialog closes by any route, whether a button or back.
     */
    open fun finishPreviewWallpaperColor() {

    }

    private fun pickColor() {
        try {
            var i = -1
            try {
                var w = bPref.getWallpaper(currentPkg)
                i = w?.toInt()!!
            } catch (e: java.lang.Exception) {
            }
            val dialog = ColorPickerDialogBuilder.with(this)
                    .initialColor(i)
                    .setOnColorChangedListener { previewWallpaperColor(it) }
                    .setNegativeButton(com.ss.arison.R.string.cancel) { d, i -> d.dismiss() }
                    .setPositiveButton(com.ss.arison.R.string.ok, ColorPickerClickListener { dialog, selectedColor, allColors ->
                        bPref.setWallpaper(currentPkg, selectedColor.toString())
                        EventBus.getDefault().post(WallpaperSelectedEvent(selectedColor.toString()))
                        dialog.dismiss()
                    })
                    .build()
            dialog.show()
            // Attached after show(), so it fires on OK, on cancel and on back.
            dialog.setOnDismissListener {
                finishPreviewWallpaperColor()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
        }

    }

    private fun doPickImage() {
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onError(message: String?) {

            }

            override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                // Only the first chosen image is used; an empty or null list changes nothing.
                if (images.isNullOrEmpty()) return
                val image = images.get(0)
                val path = image.originalPath
                if (!path.isNullOrEmpty()) {
                    var pathSchema = path
                    if (path.contains("://").not()) {
                        pathSchema = "file://$pathSchema"
                    }
                    bPref.setWallpaper(currentPkg, pathSchema)
                    EventBus.getDefault().post(WallpaperSelectedEvent(pathSchema))
                }
            }
        })
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        // The result comes back through onActivityResult with Picker.PICK_IMAGE_DEVICE, and submit
        // then delivers it to the callback above.
        imagePicker.pickImage()
    }

    private fun chooseSystemWallpaper() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), "Select Wallpaper"))
    }

    private fun chooseWallpaper() {
        // Both branches offer the palette and a dismiss button. The first adds the system chooser,
        // the other an image file.
        if (DimensionHelper.useSystemWallpaper()) {
            Analystics.report(this, "wpp", "select")
            // A BaseHome gets the MGDialog style through a BerrisContextThemeWrapper; any other
            // activity passes the style to the builder directly.
            var dialog = (if (this is BaseHome) AlertDialog.Builder(BerrisContextThemeWrapper(this, com.ss.views.R.style.MGDialog)) else AlertDialog.Builder(this, com.ss.views.R.style.MGDialog))
                    .setView(com.ss.berries.R.layout.dialog_choose_system_wallpaper)
                    .show()
            // Buttons are looked up after show(), once the layout is inflated. The ?. skips any id
            // missing from the layout.
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_system)?.setOnClickListener {
                chooseSystemWallpaper()
                dialog.dismiss()
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_plate)?.setOnClickListener {
                pickColor()
                dialog.dismiss()
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_dismiss)?.setOnClickListener {
                dialog.dismiss()
            }
        } else {
            var dialog = (if (this is BaseHome) AlertDialog.Builder(BerrisContextThemeWrapper(this, com.ss.views.R.style.MGDialog)) else AlertDialog.Builder(this, com.ss.views.R.style.MGDialog))
                    .setView(com.ss.berries.R.layout.dialog_choose_wallpaper)
                    .show()
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_file)?.setOnClickListener {
                pickImage()
                dialog.dismiss()
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_plate)?.setOnClickListener {
                pickColor()
                dialog.dismiss()
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_dismiss)?.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    private fun pickImage() {
        // Nothing else happens here; picking continues only in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both permissions must be granted, in the order requested. Any denial is silently
        // ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST && grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            doPickImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // Lets the picker process the returned intent and call onImagesChosen or onError.
            imagePicker.submit(data)
        }
    }

}
