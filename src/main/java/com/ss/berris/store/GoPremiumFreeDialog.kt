/*
 * Shows a promotional dialog offering premium for free by earning points, preceded by a brief
 * confetti burst. The overridden show() first displays a separate confetti dialog and only shows
 * this dialog once the one-shot animation ends. The main button reports a click, dismisses, and
 * opens GoPremiumFreeActivity with from, while the pay button opens the paid premium dialog when
 * the context is an Activity.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import billing.BillingConstants
import billing.PremiumDialog

import com.github.jinatonic.confetti.CommonConfetti
import com.github.jinatonic.confetti.ConfettiManager
import com.ss.arison.views.HtmlHelper
import com.ss.berris.analystics.Analystics
import com.ss.views.R

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

class GoPremiumFreeDialog(context: Context, val from: String) : Dialog(context, R.style.MGDialog) {

    init {
        setContentView(com.ss.berries.R.layout.dialog_go_premium_free_ep)

        findViewById<View>(com.ss.berries.R.id.go_premium_title).visibility = View.GONE
        findViewById<View>(com.ss.berries.R.id.privilege_1).visibility = View.GONE
        findViewById<TextView>(com.ss.berries.R.id.premium_dialog_subtitle_tv).setText(HtmlHelper.fromHtml(context.getString(com.ss.berries.R.string.go_premium_4_free_earn_points)))

        findViewById<View>(com.ss.a2is.aron.R.id.btn_go_premium).setOnClickListener {
            InternalConfigs(context).updateDisplayedTime("free_premium", 0)
            report("click")
            dismiss()
            GoPremiumFreeActivity.start(context, from)
        }

        val buyBtn = findViewById<TextView>(com.ss.berries.R.id.btn_go_premium_pay)
        buyBtn.text = context.getString(com.ss.berries.R.string.go_premium_for, BillingConstants.PRICE_VIP_ORIGINAL)
        buyBtn.setOnClickListener {
            // The pay button only acts when the context is an Activity; the callback passed to
            // PremiumDialog then dismisses this dialog.
            if(context is Activity){
                PremiumDialog.show(context, "free") { dismiss() }
            }
        }
    }

    override fun show() {
        report("show")
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(com.ss.berries.R.layout.dialog_confetti)
        dialog.show()

        // Wait for the confetti layout to be measured before starting the explosion
        Handler().postDelayed({
            val vg = dialog.findViewById<ViewGroup>(com.ss.berries.R.id.rootView)

            // The burst starts at the horizontal centre of the confetti root and 200 dp from its
            // top, converted to pixels for the screen density.
            CommonConfetti.explosion(vg, vg.width / 2, DisplayUtil.dip2px(context, 200f).toInt(),
                    intArrayOf(Color.parseColor("#e70005"),
                            Color.parseColor("#48007b"),
                            Color.parseColor("#f5989b"),
                            Color.parseColor("#008637"),
                            Color.parseColor("#009ec4"),
                            Color.parseColor("#8ecddd"),
                            Color.parseColor("#98ceae"),
                            Color.parseColor("#ab8ebf"))
            )
                    .oneShot().setConfettiAnimationListener(object : ConfettiManager.ConfettiAnimationListenerAdapter() {
                        override fun onAnimationEnd(confettiManager: ConfettiManager?) {
                            dialog.dismiss()
                            // The qualified super call reaches Dialog.show(); an unqualified
                            // show() would re-enter this override and start another confetti
                            // dialog.
                            super@GoPremiumFreeDialog.show()
                        }
                    })
        }, 100)
    }

    private fun report(msg: String) {
        // Events go under "P4FreeEPv2" with from as prefix, e.g. from = "home" and msg = "click"
        // give "home_click".
        Analystics.report(context, "P4FreeEPv2", "${from}_$msg")
    }
}
