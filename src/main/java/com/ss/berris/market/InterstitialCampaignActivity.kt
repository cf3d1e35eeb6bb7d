/*
 * Shows one Campaign full screen, received as the serialized extra "campaign" that start puts in
 * the intent. onCreate closes at once if none arrived; otherwise it records the display time,
 * fills the texts and shows a banner image or a theme list. A call-to-action click suppresses the
 * campaign and opens its url, while cancel just closes. Each step is logged through
 * CampaignManager.trackCampaign.
 */
package com.ss.berris.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ss.resources.ViewIds.Id
import com.ss.a2is.aron.R
import com.ss.berris.home.BrowserUtils
import com.ss.berris.views.RobotoTextView
import com.ss.common.launcher.ActivityUtils
import com.ss.common.launcher.PermissionActivity
import indi.shinado.piping.config.InternalConfigs

/**
 * Interstitial campaign activity
 *
 */

class InterstitialCampaignActivity : PermissionActivity() {

    private var campaign: Campaign? = null
    private var placement: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.initActivity(this)
        super.onCreate(savedInstanceState)

        campaign = intent.getSerializableExtra("campaign") as Campaign?

        if (campaign == null) {
            // With no campaign the activity closes before any layout is set or any event is
            // logged.
            finish()
            return
        }

        this.setContentView(R.layout.activity_interstitial_campaign)

        logActivityEvent("show")

        val internalConfigs = InternalConfigs(this)
        // The display time is stored on every show, whether or not the user clicks later.
        internalConfigs.updateCampaignLastDisplayTime(campaign!!.id)

        findViewById<RobotoTextView>(Id.campaign_title).text = campaign!!.title
        findViewById<RobotoTextView>(Id.campaign_content).text = campaign!!.content
        findViewById<RobotoTextView>(Id.campaign_cta).text = campaign!!.cta

        if (campaign!!.banner.startsWith("aris://")) {
            findViewById<ImageView>(Id.campaign_banner).visibility = View.GONE
            findViewById<RecyclerView>(Id.recyclerView).visibility = View.VISIBLE
            CampaignManager(this, null).showThemeList(findViewById(Id.recyclerView), "campaign", false) {
                finish()
            }
        } else {
            CampaignManager.loadBannerImage(this, campaign!!.banner, findViewById<ImageView>(Id.campaign_banner))
        }

        findViewById<RobotoTextView>(Id.campaign_cta).text = campaign!!.cta
        findViewById<RobotoTextView>(Id.campaign_cta).setOnClickListener {
            logActivityEvent("click")
            // Only a click suppresses the campaign, so dismissing it through cancel leaves it able
            // to show again.
            internalConfigs.doNotShowCampaign(campaign!!.id)
            if (campaign!!.url.startsWith("dialog://")) {
                CampaignManager.openCampaignAction(this, campaign!!)
            } else {
                BrowserUtils.openUrl(this, campaign!!.url)
            }
            finish()
        }

        findViewById<RobotoTextView>(Id.campaign_cancel).setOnClickListener {
            logActivityEvent("dismiss")
            finish()
        }

    }

    private fun logActivityEvent(event: String) {
        // The id falls back to "error" when no campaign is set.
        CampaignManager.trackCampaign(this, campaign?.id ?: "error", placement, event)
    }

    companion object {

        fun start(context: Context, from: String, campaign: Campaign) {
            val intent = Intent(context, InterstitialCampaignActivity::class.java)
            intent.putExtra("campaign", campaign)
            context.startActivity(intent)
        }
    }
}
