/*
 * Lets the user set a wallpaper value for the package in currentPkg, either a colour from a picker
 * or an image from device storage, through a chooser dialog opened by selectWallpaper. onCreate
 * must run first, because it creates bPref, currentPkg and imagePicker, which every later step
 * reads. The image path runs from the dialog's file button through a storage permission request,
 * onRequestPermissionsResult and pickImage. The picker's activity result then comes back into
 * onActivityResult, which hands it to imagePicker. Either choice is saved with bPref.setWpp and
 * posted as a Summary event on the default EventBus.
 */
package com.ss.berris.configs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.core.ImagePickerImpl
import com.ss.a2is.aron.R
import com.ss.arison.configs.Summary
import com.ss.aris.open.console.functionality.ISelectWallpaper
import com.ss.berris.home2.BaseHomeActivity
import com.ss.berris.home2.HomeContextWrapper
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.launcher.PermissionActivity
import org.greenrobot.eventbus.EventBus

open class BaseConfigActivity : PermissionActivity(), ISelectWallpaper {
    internal class DismissDialogListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }

    }

    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * other permission results.
     */
    private val permissionRequestCode = 1203

    lateinit var currentPkg: String

    lateinit var bPref: BerrisPreferences

    private fun showColorPicker() {
        // Stays -1 when the saved value is not a number, such as an image URI stored by pickImage,
        // so the picker then opens with this fallback.
        var initialColor = -1
        try {
            initialColor = bPref.getWpp(currentPkg).toInt()
        } catch (ignored: Exception) {
        }
        // Any failure while building or showing the picker is caught and reported with a short
        // toast instead of crashing the activity.
        try {
            val dialog = ColorPickerDialogBuilder
                    .with(this)
                    .initialColor(initialColor)
                    .setPositiveButton(R.string.ok) { p, selectedColor, allColors ->
                        bPref.setWpp(currentPkg, selectedColor.toString())
                        // The same decimal string that was just saved is posted; showColorPicker
                        // parses it back with toInt on the next open.
                        EventBus.getDefault().post(Summary(selectedColor.toString()))
                        p.dismiss()
                    }.build()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pickImage() {
        // The callback is set again on every pick. Errors are dropped, and only the first chosen
        // image is used.
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onError(paramString: String?) {
            }

            override fun onImagesChosen(images: List<ChosenImage>?) {
                if (images != null && images.isNotEmpty()) {
                    var image = images[0].getOriginalPath()
                    if (image != null && image.isNotEmpty()) {
                        if (!image.contains("://"))
                            image = "file://$image"
                        bPref.setWpp(currentPkg, image)
                        EventBus.getDefault().post(Summary(image))
                    }
                }
            }
        })
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        imagePicker.pickImage()
    }

    lateinit var imagePicker: ImagePickerImpl

    /**
     * Hands the picker's result to imagePicker, which delivers the chosen images to the callback
     * set in pickImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request code of picking an image from the device
        if (requestCode == 3111) {
            imagePicker.submit(data)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bPref = BerrisPreferences(this)
        // Defaults to this app's own package. Wallpaper values are read and written in bPref under
        // this key.
        currentPkg = packageName
        imagePicker = ImagePicker(this)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Both storage permissions must come back granted, in the order
            // requestStoragePermission asked for them. A denial, or a cancelled request with empty
            // results, leaves the picker unopened.
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                pickImage()
            }
        }
    }

    private fun requestStoragePermission() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
    }

    fun showWallpaperDialog() {
        // Inside BaseHomeActivity, the dialog is built on a HomeContextWrapper that carries the
        // MGDialog style. Elsewhere, the style is passed straight to the builder.
        val builder = if (this is BaseHomeActivity) {
            val dialogContext = HomeContextWrapper(this, R.style.MGDialog)
            AlertDialog.Builder(dialogContext)
        } else {
            AlertDialog.Builder(this, R.style.MGDialog)
        }
        // show() is called before the lookups so that the layout given to setView has been
        // inflated. findViewById can still return null, hence the check on each button.
        val dialog = builder.setView(R.layout.dialog_choose_wallpaper).show()
        val btnFile = dialog.findViewById<View>(R.id.btn_from_file)
        if (btnFile != null) {
            btnFile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only the permission is requested here. pickImage runs later, once the grant
                    // arrives in onRequestPermissionsResult.
                    requestStoragePermission()
                    dialog.dismiss()
                }
            })
        }
        val btnPlate = dialog.findViewById<View>(R.id.btn_from_plate)
        if (btnPlate != null) {
            btnPlate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showColorPicker()
                    dialog.dismiss()
                }
            })
        }
        val btnDismiss = dialog.findViewById<View>(R.id.btn_dismiss)
        if (btnDismiss != null) {
            btnDismiss.setOnClickListener(DismissDialogListener(dialog))
        }
    }

    override fun selectWallpaper() {
        showWallpaperDialog()
    }

}
