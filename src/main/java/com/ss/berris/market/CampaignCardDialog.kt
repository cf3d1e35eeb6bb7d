package com.ss.berris.market

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ss.berries.R
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.saas.LeanCloudObject
import com.ss.berris.widget.ProgressDialog

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.ISucceedCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CampaignCardDialog(
        private val context: Activity,
        val from: String,
        val campaign: Campaign,
        val bundle: Bundle? = null) : Dialog(context, com.ss.views.R.style.MGDialog) {

    val config: InternalConfigs = InternalConfigs(context)

    /**
     * Starts as a no-op. login replaces it, and onUserLoggedIn runs it with the logged-in user.
     */
    var loginRunnable: (UserInfo) -> Unit = {

    }

    init {
        setContentView(R.layout.dialog_campaign_card)

        findViewById<TextView>(com.ss.arison.R.id.promotion_title).text = campaign.title
        findViewById<TextView>(R.id.promotion_content).text = campaign.content
        // The banner must equal this string exactly to get the theme list instead of an image;
        // choosing a theme closes the card through the callback.
        if (campaign.banner == "aris://themes") {
            findViewById<View>(R.id.promotion_banner).visibility = View.GONE
            val recyclerView = findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE

            CampaignHelper(context, null, bundle).displayThemes(null, recyclerView, "campaign", false) {
                dismiss()
            }

        } else {

            CampaignHelper.displayImage(context, campaign.banner, findViewById<View>(R.id.promotion_banner) as ImageView)
        }

        val ok = findViewById<TextView>(R.id.promotion_cta)

        ok.text = campaign.cta
        ok.setOnClickListener {
            report("click")
            // The id is recorded before navigating and before the card closes.
            config.doNotShowCampaign(campaign.id)
            if (campaign.url.startsWith("dialog://")) {
                CampaignHelper.showDialog(context, campaign, bundle)
            } else {
                WebsiteUtil.start(context, campaign.url)
            }
            dismiss()
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            report("dismiss")
            dismiss()
        }
    }

    private fun doRemindMe(user: UserInfo) {
        report("do_remind_me")
        val dialog = ProgressDialog.show(context,
                context.getString(R.string.loading),
                context.getString(R.string.please_wait))
        dialog.show()
        val obj = LeanCloudObject()
        obj.name = "Reminder"
        obj.put("uId", user.id)
        obj.put("email", user.email)
        obj.put("uName", user.nickName)

        // On success, both the progress dialog and this card close; on failure, only the progress
        // dialog closes and the card stays open.
        obj.save(object : ISucceedCallback {
            override fun onSucceed() {
                dialog.dismiss()
                this@CampaignCardDialog.dismiss()
            }

            override fun onFailed() {
                dialog.dismiss()
            }
        })
    }

    private fun login(runnable: (UserInfo) -> Unit) {
        loginRunnable = runnable
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent) {
        // A login event with a null user is ignored, so the stored runnable does not run.
        event.user?.let {
            loginRunnable.invoke(it)
        }
    }

    fun tryShowDialog(): Boolean {
        try {
            // If show throws, the error is reported and false is returned, skipping the
            // display-time update and the EventBus registration.
            show()
            report("show")
            config.updateCampaignLastDisplayTime(campaign.id)
            EventBus.getDefault().register(this)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            report("error")
        }
        return false

    }

    override fun dismiss() {
        super.dismiss()
        // Undoes the registration from tryShowDialog, so a closed card no longer reacts to login
        // events.
        EventBus.getDefault().unregister(this)
    }

    private fun report(msg: String) {
        CampaignHelper.report(context, campaign.id, from, msg)
    }
}
