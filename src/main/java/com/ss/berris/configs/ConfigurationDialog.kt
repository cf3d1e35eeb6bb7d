/*
 * Shows config items in a vertical RecyclerView backed by a ConfigAdapter, and closes on the done
 * button. The constructor builds the views once, and show(list) replaces the adapter's data before
 * displaying, so one instance can be shown again with different lists.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.berries.R

class ConfigurationDialog(context: Context, title: Int) : Dialog(context, com.ss.views.R.style.MGDialog), ConfigAdapter.IGoPremium {
    /**
     * The adapter gets this dialog as its IGoPremium callback, so premium requests from rows
     * arrive at goPremium below.
     */
    val adapter: ConfigAdapter = ConfigAdapter(context, this)

    init {
        setContentView(R.layout.dialog_config_groups)
        findViewById<TextView>(R.id.config_title).setText(title)
        val recyclerView = findViewById<RecyclerView>(R.id.config_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.config_btn_done).setOnClickListener { dismiss() }
    }

    fun show( list: List<ConfigItem>) {
        adapter.setNewData(list)
        show()
    }

    override fun goPremium() {

    }
}
