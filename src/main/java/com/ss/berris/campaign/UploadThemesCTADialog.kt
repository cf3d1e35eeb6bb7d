package com.ss.berris.campaign

import android.app.Dialog
import android.content.Context
import com.ss.berris.analystics.Analystics
import com.ss.views.R
import kotlinx.android.synthetic.main.dialog_upload_themes_cta.*

class UploadThemesCTADialog(context: Context, val from: String) : Dialog(context,
        R.style.MGDialog) {
    // then is called once: join and quit clear the dismiss listener before dismiss(), so it
    // reports false only when the dialog is dismissed another way.
    fun show(then: (join: Boolean) -> Unit) {
        Analystics.report(context, "programZ", "${from}_show")
        // The content view is set here rather than at construction, so btn_join and btn_quit only
        // resolve after this call.
        setContentView(com.ss.berries.R.layout.dialog_upload_themes_cta)
        btn_join.setOnClickListener {
            Analystics.report(context, "programZ", "${from}_join")
            setOnDismissListener(null)
            dismiss()
            then(true)
        }

        btn_quit.setOnClickListener {
            setOnDismissListener(null)
            dismiss()
            then(false)
        }

        setOnDismissListener {
            then(false)
        }
        show()
    }
}
