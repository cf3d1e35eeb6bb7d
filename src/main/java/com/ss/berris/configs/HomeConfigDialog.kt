/*
 * Shows the home screen's configuration menu and reports the chosen row index to onClicked, or -1
 * when the dialog closes without a choice. Each row is gated: it goes through only for VIP users,
 * when locking is off, when its config key is empty, or when that key appears in the stored
 * unlocked items; otherwise the purchase flow starts. Handlers that act on a choice clear the
 * dismiss listener before dismissing, so -1 is not also reported.
 */
package com.ss.berris.configs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.UnlockWidget4FreeDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ss.berries.R
import com.ss.berris.IPremium
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.home.Home
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import configs.RemoteConfig

class HomeConfigDialog(val home: Home, val onClicked: (position: Int) -> Unit) : Dialog(home, com.ss.views.R.style.MGDialog) {

    /**
     * These three values are read once at construction, so later purchases or preference changes
     * do not affect an already built dialog.
     */
    private val isPremium: Boolean
    private val lockEnabled: Boolean
    private val unlockedItems: String

    val settings = listOf(
            HomeConfig(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
            HomeConfig(R.drawable.ic_config_console_style, R.string.title_config_console, "console"),
            HomeConfig(R.drawable.ic_config_typeface, R.string.title_config_text_appearance, "typeface"),
            HomeConfig(R.drawable.ic_config_results, R.string.title_config_result_view_style, "result"),
            HomeConfig(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style, "keyboard"),
            HomeConfig(R.drawable.ic_config_color, R.string.color_templates, "color"),
            HomeConfig(com.ss.arison.R.drawable.ic_settings, R.string.all_settings)
    )

    init {
        isPremium = home.isVIP
        // Locking needs the remote flag to be true and the branch to be anything other than "fut".
        lockEnabled = RemoteConfig().getBoolean(RemoteConfig.LOCK_CONFIG_AVAILABLE) && "fut" != Methods.getBranch()
        unlockedItems = BerrisPreference(home).unlockedItems

        setContentView(R.layout.dialog_home_config)
        val filtered = ArrayList<HomeConfig>()
        filtered.addAll(settings)
        // The exit row is appended last, so its index equals settings.size. With the seven entries
        // above, it sits at position 7.
        if (LaunchHelper(context).isDefaultHomeSet) {
            filtered.add(HomeConfig(com.ss.arison.R.drawable.ic_note_exit, com.ss.arison.R.string.exit))
        }
        val recyclerView: RecyclerView = findViewById(com.talsavia.core.R.id.recyclerView)
        val adapter = HomeConfigAdapter(filtered, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // Cleared first so the dismiss at the end of this handler does not also send -1.
                setOnDismissListener(null)
                // Only the exit row can have this index, because every other row comes from
                // settings and has a lower position. It opens system settings so the user can pick
                // another home app.
                if (position == settings.size) {
                    LaunchHelper(context).goSetting()
                    Toast.makeText(context, com.ss.arison.R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                } else {
                    val config = filtered[position]
                    // Uses a substring check on the stored unlockedItems string. The position
                    // passed on is the index in filtered, which for these rows matches the index
                    // in settings.
                    val allowed = isPremium || !lockEnabled || config.config.isEmpty() || unlockedItems.contains(config.config)
                    if (allowed) {
                        onClicked(position)
                    } else {
                        goPremium()
                    }
                }
                dismiss()
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
        })

        // Picking a theme also clears the listener, so closing after a theme choice does not
        // report -1.
        home.displayThemes("config", findViewById(R.id.themeRv), {
            setOnDismissListener(null)
            dismiss()
        })

        // Reached on back press, outside touch or any other dismiss that did not clear this
        // listener.
        setOnDismissListener { onClicked.invoke(-1) }
    }


    private fun goPremium() {
        // After the purchase flow, any status other than the two purchase results and EARN_POINTS
        // offers the earn-points dialog, but only when that remote flag is enabled.
        home.goPremium(false, "config") { status ->
            if (status != IPremium.Status.PURCHASED_SINGLE && status != IPremium.Status.PURCHASED_VIP && status != IPremium.Status.EARN_POINTS && RemoteConfig().getBoolean(RemoteConfig.DISPLAY_EARN_POINTS_DIALOG))
                UnlockWidget4FreeDialog(home as Activity, "config", UnlockWidget4FreeDialog.METHOD_EARN_POINTS).show()
        }
    }
}
