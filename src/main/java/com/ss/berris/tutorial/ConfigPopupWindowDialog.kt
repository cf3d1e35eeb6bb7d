/*
 * Shows a dialog of popup-window settings: switches for the execute and input windows, a picker
 * for how often the input window appears, and an entry that opens a grid for choosing window
 * images. Each setting callback first writes the new value into InternalConfigs and then posts a
 * matching EventBus event, so other components learn of the change without polling. The window
 * chooser merges a fixed preset list with the user's saved entries. A window added from a plugin
 * goes into the grid adapter, the in-memory selection, the stored list and an event in one click
 * handler.
 */
package com.ss.berris.tutorial

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ryg.dynamicload.DLPlugin
import com.ss.arison.a3is.TypingWindowChangeEvent
import com.ss.arison.configs.ExecuteWindowEnableChangeEvent
import com.ss.arison.configs.InputWindowEnableChangeEvent
import com.ss.arison.configs.InputWindowFrequencyChangeEvent
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginObj
import com.ss.berris.ConfigUtils
import com.ss.berris.configs.ConfigAdapter
import com.ss.berris.configs.ConfigItem
import com.ss.berris.configs.ConfigurationFragment

import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus

/**
 * The theme plugin is used only when the "more" button is pressed, where it is handed to
 * ConfigUtils.getBundle.
 */
internal class ConfigPopupWindowDialog(context: Context, theme: DLPlugin) :
    Dialog(context, com.ss.views.R.style.MGDialog) {

    /**
     * Read once while the list is built to seed each item's current value, and written again by
     * every item callback.
     */
    private val configurations = InternalConfigs(context)

    init {
        setContentView(com.ss.berries.R.layout.dialog_config_popup_window)

        val rv = findViewById<RecyclerView>(com.ss.berries.R.id.config_popup_window_rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val adapter = ConfigAdapter(context, ConfigGoPremium())
        adapter.setNewData(
            arrayListOf(
                ConfigItem(
                    ConfigItem.TYPE_GROUP,
                    com.ss.berries.R.string.title_config_enable_auto_input,
                    0,
                    ""
                ),
                ConfigItem(
                    ConfigItem.TYPE_BOOLEAN,
                    com.ss.berries.R.string.title_config_execute_window,
                    com.ss.berries.R.string.desc_config_execute_window,
                    configurations.windowExecuteEnabled.toString(),
                    { _, value ->
                        val b = value.toBoolean()
                        // Stored before the event is posted, so a subscriber that reads
                        // configurations back already sees the new value.
                        configurations.windowExecuteEnabled = b

                        EventBus.getDefault().post(ExecuteWindowEnableChangeEvent(b))
                    },
                    false
                ),
                ConfigItem(
                    ConfigItem.TYPE_BOOLEAN,
                    com.ss.berries.R.string.title_config_input_window,
                    com.ss.berries.R.string.desc_config_input_window,
                    configurations.windowTypeEnabled.toString(),
                    { _, value ->
                        val b = value.toBoolean()
                        configurations.windowTypeEnabled = b
                        EventBus.getDefault().post(InputWindowEnableChangeEvent(b))
                    },
                    false
                ),
                ConfigItem(
                    ConfigItem.TYPE_TEXT,
                    com.ss.berries.R.string.title_config_input_window_customize,
                    com.ss.berries.R.string.desc_config_input_window_customize,
                    "drawable://2131231639",
                    { _, _ ->
                        selectWindow()
                    },
                    false
                ),
                ConfigItem(
                    com.ss.berries.R.string.title_config_input_window_frequency,
                    com.ss.berries.R.string.desc_config_input_window_frequency,
                    (configurations.windowTypeGap - 1).toString(),
                    arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
                    { _, value ->
                        val i = value.toInt() + 1
                        // The item is seeded with windowTypeGap - 1, and this callback adds 1
                        // back, so a stored gap of 3 is shown as 2 and a returned 2 is saved as 3
                        // again.
                        configurations.windowTypeGap = i

                        // The event carries the gap after the +1, which is the same value just
                        // stored.
                        EventBus.getDefault().post(InputWindowFrequencyChangeEvent(i))

                    },
                    false
                )
            )
        )

        rv.adapter = adapter

        // Calls getBundle with the theme plugin and this package name, then opens the full
        // configuration screen. This dialog stays open.
        findViewById<View>(com.ss.a2is.aron.R.id.btn_more).setOnClickListener {
            val utils = ConfigUtils()
            utils.getBundle(context, theme, context.packageName)
            ConfigurationFragment.start(context)
        }
    }

    /**
     * Opens a second dialog with a three-column grid of window images. A nested "add" dialog can
     * append plugin windows to it.
     */
    private fun selectWindow() {
        val presetList = listOf(
            "drawable://window_img_1",
            "drawable://window_img_2",
            "drawable://window_img_3",
            "drawable://window_img_4",
            "drawable://window_img_5",
            "drawable://window_img_6",
            "drawable://window_img_7",
            "drawable://window_img_8",
            "drawable://window_img_9",
            "drawable://window_img_10",
            "drawable://window_img_11",
            "drawable://window_img_12",
            "drawable://window_img_13",
            "drawable://window_img_14",
            "drawable://window_img_15",
        )

        // The stored list is separated by semicolons and empty pieces are dropped, so an empty
        // string gives an empty selection and "a;;b" gives [a, b]. It stays mutable because the
        // plugin click handler below appends to it.
        val selected =
            configurations.windowTypeList.split(";").filter { it.isNotEmpty() }.toMutableList()

        // presets first, then the user's own windows that are not presets
        val mergedList = ArrayList<String>(presetList)
        mergedList.addAll(selected.subtract(presetList))

        val dialog = Dialog(context, com.ss.views.R.style.MGDialog)
        dialog.setContentView(com.ss.arison.R.layout.dialog_select_popup_windows)

        val rv = dialog.findViewById<RecyclerView>(com.ss.arison.R.id.select_popup_window_rv)

        rv.layoutManager = GridLayoutManager(context, 3)
        // The adapter and the touch listener receive the same mergedList and selected instances,
        // so both work on one shared state.
        val adapter = SelectWindowAdapter(mergedList, selected)
        rv.addOnItemTouchListener(SelectWindowTouchListener(mergedList, selected, this))

        dialog.findViewById<View>(com.ss.arison.R.id.btn_add).setOnClickListener {
            val addDialog = Dialog(context, com.ss.views.R.style.MGDialog)
            addDialog.setContentView(com.ss.arison.R.layout.dialog_select_popup_windows_add_from)
            addDialog.show()

            addDialog.findViewById<View>(com.ss.arison.R.id.btn_from_plugin).setOnClickListener {
                addDialog.dismiss()

                val pluginDialog = Dialog(context, com.ss.views.R.style.MGDialog)
                pluginDialog.setContentView(com.ss.arison.R.layout.dialog_select_popup_windows_from_plugin)
                val pluginRv = pluginDialog.findViewById<RecyclerView>(com.ss.arison.R.id.select_plugins_rv)
                pluginRv.layoutManager = GridLayoutManager(context, 3)
                val plugins = PluginFactory.getAll()

                pluginRv.adapter = object :
                    BaseQuickAdapter<PluginObj, BaseViewHolder>(
                        com.ss.arison.R.layout.item_plugin_preview,
                        plugins
                    ) {
                    override fun convert(helper: BaseViewHolder, item: PluginObj) {
                        // Every plugin tile is shown unlocked. Its image comes from the plugin's
                        // preview resource.
                        helper.setVisible(com.ss.arison.R.id.layer_locked, false)

                        helper.setImageResource(com.ss.arison.R.id.preview_image, item.preview)
                    }
                }

                pluginRv.addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adpt: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val o = adpt.getItem(position) as PluginObj

                        // The key records the plugin's preview drawable and its widget id as query
                        // parameters. This is the form stored in windowTypeList and shown in the
                        // grid.
                        val key = "plugin://show?drawable=${o.preview}&widgetId=${o.id}"

                        // The key is added to the grid, the in-memory selection and the stored
                        // list, and then announced. The "+" prefix in the event marks the change
                        // as an addition.
                        adapter.addData(key)
                        selected.add(key)
                        configurations.addWindowTypeList(key)
                        EventBus.getDefault().post(TypingWindowChangeEvent("+$key"))

                        pluginDialog.dismiss()
                    }
                })

                pluginDialog.show()
            }

            addDialog.findViewById<View>(com.ss.arison.R.id.btn_local_file).setOnClickListener {
                addDialog.dismiss()
                // Picking a local file is not handled here. The user is only told, by a toast, to
                // do it in settings.
                Toast.makeText(context, com.ss.berries.R.string.set_in_settings, Toast.LENGTH_LONG).show()
            }
        }

        dialog.show()

        // The grid gets its adapter 100 ms after the dialog is shown, so it stays empty until
        // then. Handler() with no arguments posts to the looper of the calling thread.
        Handler().postDelayed({
            rv.adapter = adapter
        }, 100)

    }
}
