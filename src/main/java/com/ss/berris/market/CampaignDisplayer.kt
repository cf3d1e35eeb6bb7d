/*
 * Renders one campaign into a parent ViewGroup each time an instance is invoked as a function of
 * Campaign. It reports a "show" event and stamps the display time, inflates a layout chosen from
 * the banner value and the layout argument, and then fills whichever image, theme list, title,
 * content and call-to-action views that layout contains. Clicks report a "click", call onClicked
 * and then helper.onAdClicked. The view is attached to parent before `then` runs, so callers
 * continue only after the banner is in place.
 */
package com.ss.berris.market

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import billing.BillingConstants
import com.ss.berries.R

/**
 * Implements (Campaign) -> Unit so an instance can be passed directly as a campaign callback;
 * `from` is used only as the source tag in reports.
 */
class CampaignDisplayer(
        private val context: Activity,
        private val from: String,
        private val helper: CampaignHelper,
        private val layout: Int,
        private val parent: ViewGroup,
        private val then: () -> Unit,
        private val onClicked: () -> Unit) : (Campaign) -> Unit {

    override fun invoke(c: Campaign) {
        // The show report and the last display time are recorded on every invocation, before any
        // view is built.
        CampaignHelper.report(context, c.id, from, "show")

        helper.config.updateCampaignLastDisplayTime(c.id)
        val view = LayoutInflater.from(context)
                .inflate(
                        when {
                            c.banner == "aris://themes" -> R.layout.layout_campaign_banner_themes
                            layout == CampaignHelper.LAYOUT_BANNER -> R.layout.layout_campaign_banner_banner
                            layout == CampaignHelper.LAYOUT_LARGE -> R.layout.layout_campaign_banner_large
                            layout == CampaignHelper.LAYOUT_MEDIUM -> R.layout.layout_campaign_banner_medium
                            else -> R.layout.layout_campaign_banner_window
                        }
                        , parent, false)

        val imageView = view.findViewById<ImageView>(com.ss.a2is.aron.R.id.campaign_banner)
        // A layout without the banner image shows a theme list through helper.displayThemes
        // instead, tagged "cp" plus the id, e.g. "cp12" for campaign 12.
        if (imageView != null) {
            CampaignHelper.displayImage(context, c.banner, imageView)
        } else {
            val rv = view.findViewById<RecyclerView>(R.id.campaign_recycler_view)
            helper.displayThemes(null, rv, "cp${c.id}", false) { }
        }

        val titleView = view.findViewById<TextView>(com.ss.a2is.aron.R.id.campaign_title)
        // Title, content and CTA views are optional per layout; each is filled only when present,
        // and its text is parsed as HTML.
        if (titleView != null)
            titleView.text = Html.fromHtml(c.title)

        val contentView = view.findViewById<TextView>(com.ss.a2is.aron.R.id.campaign_content)
        if (contentView != null)
            contentView.text =
                    when {
                        // "#price" is a marker: instead of literal content, the promotion string
                        // is formatted with the discounted and original VIP prices.
                        c.content == "#price" -> Html.fromHtml(context.getString(R.string.promotion_banner_content, BillingConstants.PRICE_VIP_DISCOUNT, BillingConstants.PRICE_VIP_ORIGINAL))
                        else -> Html.fromHtml(c.content)
                    }

        val ctaView = view.findViewById<TextView>(com.ss.a2is.aron.R.id.campaign_cta)
        // Without a CTA view the banner image becomes the click target; if neither view exists, no
        // click handler is set.
        if (ctaView == null) {
            imageView?.setOnClickListener {
                CampaignHelper.report(context, c.id, from, "click")
                onClicked()
                helper.onAdClicked(c)
            }
        } else {
            ctaView.text = Html.fromHtml(c.cta)
            ctaView.setOnClickListener {
                CampaignHelper.report(context, c.id, from, "click")
                onClicked()
                helper.onAdClicked(c)
            }
        }

        parent.addView(view)
        // Runs after the view has been added to parent.
        then()
    }
}
