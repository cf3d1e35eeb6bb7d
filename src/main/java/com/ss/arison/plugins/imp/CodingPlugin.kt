/*
 * Shows an animated coding view as a plugin panel and feeds it a fixed block of C-like source
 * text. The view is inflated once at construction and returned from onCreateView. Each lifecycle
 * callback first calls the base class and then forwards to the view: start followed by resume on
 * start, and pause, resume or destroy on the matching callbacks. A colour change is passed on as a
 * semi-transparent text colour.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils

import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsPlugin

class CodingPlugin(context: Context, console: Console, parent: ViewGroup) : AbsPlugin(context, console, parent) {
    /**
     * The same fixed text is handed to the view on every start.
     */
    private val CODE =
        "structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n};\nstructgroup_info * groups_alloc(intgidsetsize) {\n  structgroup_info * group_info;\n  intnblocks;\n  inti;\n  nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n  /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n  nblocks = nblocks ? : 1;\n  group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n  if (!group_info)\n    return NULL;  group_info - > ngroups = gidsetsize;\n  group_info - > nblocks = nblocks;\n  atomic_set( & group_info - > usage, 1);\n  if (gidsetsize <= NGROUPS_SMALL)\n    group_info - > blocks[0] = group_info - > small_block;\n  else {\n    for (i = 0; i < nblocks; i++) {\n      gid_t * b;\n      b = (void * ) __get_free_page(GFP_USER);\n      if (!b)\n        gotoout_undo_partial_alloc;\n      group_info - > blocks[i] = b;\n    }\n  }\n  returngroup_info;\n  out_undo_partial_alloc:\n    while (--i >= 0) {\n      free_page((unsignedlong) group_info - > blocks[i]);\n    }\n  kfree(group_info);\n  returnNULL;\n}\n"

    /**
     * Inflated with attachToRoot false, so the parent only supplies layout parameters and the view
     * is not added to it here.
     */
    private val codingView: CodingView = LayoutInflater.from(context).inflate(
        R.layout.layout_plugin_coding,
        parent, false
    ) as CodingView

    init {
        // Requires the console to be an AdvanceConsole; any other Console makes this cast throw
        // during construction.
        codingView.setTypeface((console as AdvanceConsole).typeface)
    }

    override fun onCreateView(parent: ViewGroup): View {
        return codingView
    }

    override fun onStart() {
        super.onStart()
        // Each start reloads the same text and is paired at once with a resume call, without
        // waiting for onResume.
        codingView.start(CODE)
        codingView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        codingView.destroy()
    }

    override fun onPause() {
        super.onPause()
        codingView.pause()
    }

    override fun onResume() {
        super.onResume()
        codingView.resume()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        // Alpha 0x88 is 136 of 255, about 53% opacity, set on the given colour while its RGB stays
        // the same.
        codingView.setTextColor(ColorUtils.setAlphaComponent(color, 0x88))
    }

    override fun getTitle(): String {
        // A fixed title that does not depend on the text being shown.
        return "system encryption"
    }
}
