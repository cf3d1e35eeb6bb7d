/*
 * Shows an agent profile image in a plugin card and lets the user replace it by tapping the image.
 * The image path is stored under the "agent_profile" key through the console when it is a
 * PluginBridge. That key is read once when the view is built. Tapping the image runs a chain of
 * steps: the storage permission request, then the image picker intent, then the picker callback
 * that saves the path and redraws the image. An EventBus JsonHolder event can also set the same
 * key, and it redraws the same ImageView.
 */
package com.ss.arison.plugins.imp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.console.impl.ResultCallback
import com.ss.arison.JsonHolder
import com.ss.arison.R
import com.ss.arison.plugins.AbstractPluginView
import com.ss.arison.plugins.PluginBridge
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import org.greenrobot.eventbus.Subscribe

class AgentCardPlugin(context: Context, console: Console, parent: ViewGroup?) : AbstractPluginView(context, console, parent) {

    override fun getTitle(): String {
        return ""
    }

    override fun isConsoleEnabled(): Boolean {
        return false
    }

    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_plugin_agent_card, parent, false)

        val imageView: ImageView = view.findViewById(R.id.agent_profile)
        // If the console is not a PluginBridge, or nothing is stored yet, the path is empty and
        // the image keeps whatever the layout defines.
        val agentProfilePath = (console as? PluginBridge)?.resolveName("agent_profile") ?: ""
        if (agentProfilePath.isNotEmpty()) {
            WrapImageLoader.getInstance().displayImage(agentProfilePath, imageView)
        }

        // Each tap restarts the whole permission and picker chain, so repeated taps can open the
        // picker again.
        imageView.setOnClickListener {
            showUnlockDialogs()
        }

        return view
    }

    // Asks for storage access, then lets the user pick a new profile image
    private fun showUnlockDialogs() {
        console.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionCallback {
            override fun onPermissionResult(granted: Boolean, never_remind: Boolean) {
                if (granted) {
                    // ImagePicker needs an Activity, so this plugin's context must be one; any
                    // other context makes this cast throw ClassCastException.
                    val act = context as Activity
                    val picker = ImagePicker(act)
                    // The callback is registered before the intent is launched, so the later
                    // submit call has somewhere to deliver the chosen images.
                    picker.setImagePickerCallback(object : ImagePickerCallback {
                        override fun onError(error: String) {
                            // picker errors are ignored
                        }

                        override fun onImagesChosen(images: List<ChosenImage>?) {
                            if (images != null) {
                                if (!images.isEmpty()) {
                                    // Only the first chosen image is used; a null or empty list
                                    // leaves the current image and stored value untouched.
                                    val path = images.get(0).getOriginalPath()
                                    Logger.d("set profile", path)
                                    (console as? PluginBridge)?.saveValue("agent_profile", path)
                                    WrapImageLoader.getInstance().displayImage(path, contentView.findViewById<ImageView>(R.id.agent_profile))
                                }
                            }
                        }
                    })

                    // Only the original file path is read, so metadata and thumbnail generation
                    // are turned off.
                    picker.shouldGenerateMetadata(false)
                    picker.shouldGenerateThumbnails(false)

                    // The console launches the picker and returns its result here; cancelled
                    // results or missing data are dropped, otherwise submit parses the data and
                    // calls onImagesChosen.
                    console.requestResult(picker.pickLocalImageIntent, object : ResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == Activity.RESULT_OK) {
                                if (data != null) {
                                    picker.submit(data)
                                }
                            }
                        }
                    })
                }
            }
        })

    }

    @Subscribe
    fun onExtraApplied(event: JsonHolder) {
        // Events without the key are ignored; otherwise the value is persisted and shown exactly
        // as a picked image would be.
        if (event.json.has("agent_profile")) {
            val path = event.json.getString("agent_profile")
            (console as? PluginBridge)?.saveValue("agent_profile", path)
            WrapImageLoader.getInstance().displayImage(path, contentView.findViewById<ImageView>(R.id.agent_profile))
        }
    }

}
