/*
 * Shows a dialog for setting a nickname and profile photo, then either logs in a new user or
 * updates the existing profile. `from` selects the layout: 1 gives the name-card layout, which is
 * driven by photo selection and saves on dismiss; any other value gives the regular form with a
 * name field and a submit check. Photo picking asks for storage read permission, launches a local
 * image picker through the activity's result hook and stores the chosen path in editUserProfile.
 * onUpdate merges the edited fields with values carried over from `original`.
 */
package com.ss.berris.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.View

import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.berries.R
import com.ss.berris.saas.LeanCloudObject
import com.ss.common.WrapImageLoader
import com.ss.common.base.BaseActivity

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.ISucceedCallback

class ProfileUpdateDialog(
        val activity: BaseActivity,
        private val original: UserInfo?,
        private val flag: Int = 0,
        private val from: Int = 0) :
        Dialog(activity, com.ss.views.R.style.MGDialog) {
    /**
     * The layout is set here, before show() looks up its views by id.
     */
    init {
        if (withNameCard())
            setContentView(R.layout.dialog_set_profile_with_name_card)
        else
            setContentView(R.layout.dialog_set_profile)
    }

    val userManager: UserManager = UserManager(activity)
    /**
     * Pending name and photo, seeded from `original` on each show and overwritten by the name
     * input and by a picked image.
     */
    var editUserName: String? = null
    var editUserProfile: String? = null
    private fun withNameCard(): Boolean = from == 1

    override fun show() {
        super.show()
        original?.let {
            editUserProfile = it.profilePic
            editUserName = it.nickName
        }

        if (!withNameCard()) {
            // Flag 3 with an existing profile shows the share message; any other combination shows
            // the regular one.
            findViewById<TextView>(R.id.set_profile_message).setText(if (flag == 3 && original != null) R.string.set_profile_message_share else R.string.set_profile_message_regular)

            val userProfile = findViewById<ImageView>(R.id.user_profile)
            val nameInput = findViewById<TextView>(R.id.user_name_input)

            if (original != null) {
                WrapImageLoader.getInstance().displayImage(original.profilePic, userProfile)
                nameInput.text = original.nickName
            }

            userProfile.setOnClickListener { selectPhoto(userProfile) }

            findViewById<View>(R.id.btn_go).setOnClickListener {
                //check profile
                editUserName = findViewById<TextView>(R.id.user_name_input).text.toString()
                // Both fields must be non-empty, so a new user must pick a photo first, because
                // editUserProfile starts as null.
                if (editUserProfile.isNullOrEmpty() || editUserName.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.profile_not_set, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                onUpdate()
                dismiss()
            }

        } else {

            findViewById<View>(R.id.btn_go).setOnClickListener {
                // The first tap picks a photo and dismisses once one is chosen; after that, a tap
                // only dismisses, and the dismiss listener saves.
                if (photoHasSelected) {
                    dismiss()
                    return@setOnClickListener
                }

                selectPhoto(findViewById(com.ss.arison.R.id.profile)) { dismiss() }
            }

            findViewById<View>(R.id.btn_reselect).setOnClickListener {
                selectPhoto(findViewById(com.ss.arison.R.id.profile))
            }

            // In the name-card layout every dismiss saves, including cancel, once there is an
            // existing profile or a chosen photo.
            setOnDismissListener {
                if (original != null || photoHasSelected) onUpdate()
            }
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    private fun onUpdate() {
        // For a new user, the id falls back to UserInfo.DEFAULT_PLATFORM_ID and both premium flags
        // default to false.
        val id = original?.id ?: UserInfo.DEFAULT_PLATFORM_ID
        val email = original?.email ?: ""
        val userInfo = UserInfo(id, email, editUserName, editUserProfile)

        userInfo.invitationCode = original?.invitationCode ?: InvitationRefreshHelper.generateInvitationCode()
        userInfo.isPremium = original?.isPremium ?: false
        userInfo.isVIPPremium = original?.isVIPPremium ?: false

        // New users are logged in through UserManager and also registered remotely; existing users
        // only get updateProfile.
        if (original == null) {
            userInfo.invitationCode = InvitationRefreshHelper.generateInvitationCode()
            userManager.login(userInfo, 3)

            //save to db
            registerUser(userInfo)
        } else {
            userManager.updateProfile(userInfo)
        }
    }

    /**
     * Set only when a picked image yields a path; it decides what the name-card buttons and the
     * dismiss listener do.
     */
    internal var photoHasSelected: Boolean = false

    private fun selectPhoto(imageView: ImageView, then: () -> Unit = {}) {
        // If permission is denied, nothing changes and `then` is not called.
        activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE) { allowed, permission ->

            if (allowed) {
                val picker = ImagePicker(activity)
                picker.setImagePickerCallback(object : ImagePickerCallback {
                    override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                        // keep the picked image as the new profile picture
                        val path = images?.firstOrNull()?.originalPath ?: return
                        editUserProfile = path
                        photoHasSelected = true
                        WrapImageLoader.getInstance().displayImage(path, imageView)
                        then()
                    }

                    override fun onError(message: String?) {
                    }
                })
                picker.shouldGenerateMetadata(false)
                picker.shouldGenerateThumbnails(false)
                // Only a RESULT_OK result with data is passed to picker.submit, which leads to
                // onImagesChosen.
                activity.requestResult(picker.pickLocalImageIntent) { code, data ->
                    if (code == Activity.RESULT_OK && data != null) {
                        picker.submit(data)
                    }
                }

            }
        }

    }

    /**
     * Writes a "Users" record with the platform fixed to "Google"; both callbacks are empty, so
     * the user is never told whether the save succeeded.
     */
    private fun registerUser(userInfo: UserInfo) {
        val obj = LeanCloudObject()
        obj.name = "Users"
        obj.put("platformId", userInfo.platformId)
        obj.put("platform", "Google")
        obj.put("name", userInfo.nickName)
        obj.put("email", userInfo.email)
        obj.put("invitationCode", userInfo.invitationCode)
        obj.put("profile", userInfo.profilePic)

        obj.save(object : ISucceedCallback {
            override fun onSucceed() {
            }

            override fun onFail(msg: String?) {
            }
        })
    }
}
