/*
 * Website variant of the instant-run picker. The candidates are three built-in search URLs, and
 * the selected entries come from InstantRunFactory. The add row opens a text dialog; if the value
 * is a valid URL, it becomes a new saved entry. Every executable is a pipe URL that buildUrl wraps
 * around the encoded address. On view teardown, the order of the selected entries is written back
 * and an InstantRunChangeEvent is posted.
 */
package com.ss.berris.configs.instantrun

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ss.a2is.aron.R
import com.ss.berris.home.BrowserUtils
import com.ss.berris.terminal.TerminalActivity

import indi.shinado.piping.pipes.impl.action.text.InstantEntity
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory

import org.greenrobot.eventbus.EventBus

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList

class InstantRunWebsiteFragment : BaseInstantRunFragment() {

    companion object Defaults {
        @Throws(UnsupportedEncodingException::class)
        private fun buildUrl(id: Int, value: String): String {
            return "pipe://id=" + id + "/exe=" + URLEncoder.encode(value, "utf-8")
        }

        @Throws(UnsupportedEncodingException::class)
        fun getDefaultEntities(context: Context): MutableList<InstantEntity> {
            val list = mutableListOf<InstantEntity>()
            val googleSearch = InstantEntity(
                Defaults.buildUrl(4, "https://www.google.com/search?q="),
                "Google", context.getString(R.string.website)
            )
            if (!list.contains(googleSearch))list.add(googleSearch)



            val playSearch = InstantEntity(
                Defaults.buildUrl(4, "https://play.google.com/store/search?q="),
                "Play", context.getString(R.string.website)
            )
            if (!list.contains(playSearch))list.add(playSearch)

            val amazonSearch = InstantEntity(
                Defaults.buildUrl(4, "https://www.amazon.com/s/field-keywords="),
                "Amazon", context.getString(R.string.website)
            )
            if (!list.contains(amazonSearch))list.add(amazonSearch)

            return list
        }

        /**
         * If runs is null the bundle stays empty, so the fragment shows only its defaults as
         * candidates.
         */
        fun launch(context: Context, runs: ArrayList<InstantEntity>?){
            val bundle = Bundle()
            runs?.let {
                bundle.putSerializable("instantRuns", it)
            }
            TerminalActivity.Companion.startFragmentWithArgs(context, InstantRunWebsiteFragment::class.java, bundle, 0)
        }
    }
    /**
     * Kept apart from the base-class cache; the overrides below use only this map.
     */
    private var viewCache4: HashMap<Int, View?>? = null

    override fun loadInstantRuns(): MutableList<InstantEntity> = InstantRunFactory.getInstantRun()

    @Throws(UnsupportedEncodingException::class)
    override fun loadDefaults(): MutableList<InstantEntity> = Defaults.getDefaultEntities(requireContext())

    override fun addNewEntry() {
        // Opens the dialog with an empty starting value, a title and four hint lines. Confirming
        // passes the typed text to addWebsite.
        showInputDialog(
            "", R.string.ir_run_add_website,
            arrayOf(
                R.string.ir_run_add_website_desc,
                R.string.ir_run_add_website_hint_1,
                R.string.ir_run_add_website_hint_2,
                R.string.ir_run_add_website_hint_3
            )
        ){
            addWebsite(it)
        }
    }

    /**
     * The content view is set before any findViewById. Each hint id becomes one TextView, inflated
     * against the hints layout without attaching, then added to it in array order.
     */
    private fun showInputDialog(
        value: String,
        title: Int,
        hints: Array<Int>,
        callback: (value: String) -> Unit,
    ) {
        val dialog = Dialog(requireActivity(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.show()

        val ll = dialog.findViewById<LinearLayout>(R.id.config_input_hints_layout)
        val titleTv = dialog.findViewById<TextView>(R.id.config_input_title)
        titleTv.setText(title)

        for (hint in hints) {
            val tv = LayoutInflater.from(context)
                .inflate(R.layout.layout_config_hint, ll, false) as TextView
            tv.setText(hint)
            ll.addView(tv)
        }


        val text = dialog.findViewById<EditText>(R.id.config_input_input)
        text.setText(value)

        dialog.findViewById<View>(R.id.config_input_btn_done)
            .setOnClickListener(DoneClickListener(text, callback, dialog) )
    }


    private fun addWebsite(adr: String){
        // Invalid input only shows a toast. A valid address is titled through BrowserUtils,
        // wrapped by buildUrl, saved, and appended to the end of the selected list.
        if (BrowserUtils.isValidUrl(adr)) {
            try {
                val title = BrowserUtils.getTitle(adr)
                val instantEntity = InstantEntity(
                    Defaults.buildUrl(4, adr),
                    title,
                    requireContext().getString(R.string.website)
                )
                instantEntity.save()
                selectedAdapter!!.addData(PipeItem(instantEntity))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context, "URL invalid", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getCachedView(resId: Int): View? {
        if (viewCache4 == null) {
            viewCache4 = HashMap()
        }
        var view = viewCache4!![resId]
        if (view == null) {
            view = this.view ?: return null
            view = view!!.findViewById(resId)
            viewCache4!![resId] = view
        }

        return view
    }

    override fun clearViewCache() {
        viewCache4?.clear()
    }

    /**
     * super.onDestroyView already calls clearViewCache, which runs the override above.
     * selectedAdapter must have been set in onViewCreated, or the !! below throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // store the current order of the selected entries
        selectedAdapter!!.let { adapter ->
            val list = adapter.data
            // Indices follow display order. For example, after rows are dragged into the order C,
            // A, B, they receive 0, 1, 2 respectively.
            var index = 0
            list.forEach {
                it.setIndex(index)
                index++
            }
        }

        // Posted only after every selected item has its new index.
        EventBus.getDefault().post(
            InstantRunChangeEvent(
            )
        )

        clearViewCache()
    }
}
