/*
 * Chooses remote campaigns and shows them as interstitials or banners, and lets the user apply
 * locally stored themes from a horizontal list. loadCampaigns filters the campaigns under a remote
 * key by wait interval and display count and passes the least-shown one to a display callback.
 * showCampaignByKey sends that campaign to an interstitial activity, and showBannerCampaign
 * inflates it into a parent view. A theme click first tries an internal apply, then applies
 * directly, asks for purchase or asks the user to earn points, depending on VIP status, points and
 * a remote config value. InternalConfigs holds the per-campaign display time and count and the
 * new-theme flag used across these paths.
 */
package com.ss.berris.market

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.AppConfig

import billing.EarnPointDialog
import billing.FreeMethodDialog
import billing.PremiumDialog

import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.a2is.aron.R
import com.ss.berris.BillingManager
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.ConfigFragment
import com.ss.berris.home.BrowserUtils
import com.ss.berris.impl.BerrisPreferences
import com.ss.berris.store.StoreFragment
import com.ss.berris.themes.PackageUtils
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeApplier
import com.ss.berris.themes.UploadThemeActivity
import com.ss.common.Logger
import com.ss.common.WrapImageLoader

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs

/**
 * When prefs is null, a new BerrisPreferences is built from the activity; savedState is forwarded
 * as extras when a banner opens the upload screen.
 */
class CampaignManager(val context: Activity, prefs: BerrisPreferences? = null, private val savedState: Bundle? = null) {
    val configs = InternalConfigs(context)
    val themeStore = prefs ?: BerrisPreferences(context)

    private fun showCampaign(campaign: Campaign, from: String, then: () -> Unit) {
        log("displayCampaign")
        trackCampaign(context, campaign.id, from, "trigger")

        // The priority only decides whether an interstitial is attempted; skip holds just the log
        // message for a campaign that was not shown.
        val skip = if (campaign.priority == Campaign.getPriorityTop()) {
            log("top priority")

            if (showInterstitial(campaign, from)) {
                return
            }
            "campaign not displayed"
        } else if (campaign.priority == Campaign.getPriorityHigh()) {
            log("high priority")

            // High-priority campaigns show on alternate counts: an odd count such as 3 shows the
            // interstitial, while an even count such as 2 skips it and runs then.
            val count = themeStore.toggleLastType(from)
            if (count % 2 == 0) {
                "not to display campaign"
            } else if (showInterstitial(campaign, from)) {
                return
            } else {
                "campaign not displayed"
            }
        } else {
            log("no priority")

            if (showInterstitial(campaign, from)) {
                return
            }
            "campaign not displayed"
        }

        // Reached only when no interstitial was started, so the caller's continuation still runs.
        log(skip)
        then()
    }


    /**
     * Returning true makes every branch of showCampaign return early, so then is not called once
     * the activity is started.
     */
    private fun showInterstitial(campaign: Campaign, from: String): Boolean {
        InterstitialCampaignActivity.start(context, from, campaign)
        return true
    }

    private fun applyThemeLocally(theme: Theme2, then: () -> Unit) {
        // Clears the new-themes flag before applying, then continues with the caller's callback.
        configs.setHasNewThemes(false)
        ThemeApplier.instance.applyTheme(context, theme)
        then()
    }


    /** checks the purchase state, then calls {@applyThemeLocally} to apply the theme
     * if it is purchased or paid with points,
     * otherwise shows the free method dialog
     * */
    private fun ensurePurchased(theme: Theme2, then: () -> Unit) {
        // Both PURCHASED and EARN_POINTS count as access; any other state opens FreeMethodDialog,
        // and then is not invoked on that path.
        PremiumDialog.launcher.launch(context, "applyTheme") { status ->
            if (status == BillingManager.PurchaseState.PURCHASED || status == BillingManager.PurchaseState.EARN_POINTS) {
                applyThemeLocally(theme, then)
            } else {
                FreeMethodDialog(context, "applyTheme", FreeMethodDialog.TYPE_SET_DEFAULT).show()
            }
        }
    }


    /** shows the earn points dialog for the theme,
     * then calls {@applyThemeLocally} to apply the theme
     * */
    private fun verifyThemeAccess(theme: Theme2, from: String, then: () -> Unit) {
        // Only an APPLIED result applies the theme; for any other status nothing happens and then
        // never runs.
        EarnPointDialog(context, from, theme.preview, false).showWithCallback {
            if (it == IConfigBridge.Status.APPLIED) applyThemeLocally(theme, then)
        }
    }

    /**
     * Any campaign found by loadCampaigns is rendered into parent, and failed runs when there is
     * none; the big flag picks the large or medium layout.
     */
    fun showBannerCampaign(context: Activity, remoteKey: String, parent: ViewGroup, big: Boolean, from: String, then: () -> Unit = {}, failed: () -> Unit = {}) {
        loadCampaigns(remoteKey, { campaign ->
            trackCampaign(context, campaign.id, from, "show")
            // Records the display time before the view is built, so the interval check in
            // loadCampaigns counts from this moment.
            configs.updateCampaignLastDisplayTime(campaign.id)

            val view = LayoutInflater.from(context).inflate(if (big) R.layout.layout_campaign_banner_large else R.layout.layout_campaign_banner_medium, parent, false)

            loadBannerImage(context, campaign.banner, view.findViewById(R.id.campaign_banner))
            view.findViewById<TextView>(R.id.campaign_title).text = Html.fromHtml(campaign.title)
            view.findViewById<TextView>(R.id.campaign_content).text = Html.fromHtml(campaign.content)
            view.findViewById<TextView>(R.id.campaign_cta).text = Html.fromHtml(campaign.cta)
            view.findViewById<View>(R.id.campaign_cta).setOnClickListener {
                trackCampaign(context, campaign.id, from, "click")
                // Non-persistent campaigns are suppressed after their first click; persistent ones
                // keep showing.
                if (!campaign.persistent) {
                    configs.doNotShowCampaign(campaign.id)
                }

                if (campaign.url.startsWith("dialog://")) {
                    openCampaignAction(context, campaign)
                } else if (campaign.url.startsWith("terminal://")) {
                    when (campaign.url.replace("terminal://", "")) {
                        "upload" -> context.startActivity(Intent(context, UploadThemeActivity::class.java).putExtras(savedState ?: Bundle()))
                    }
                } else {
                    BrowserUtils.open(context, campaign.url)
                }
            }

            parent.addView(view)

            // Called synchronously, right after the banner is attached to parent.
            then()
        }, failed)
    }


    /**
     * Binds each theme's preview path into the screenshot view, with a placeholder drawable shown
     * while it loads.
     */
    internal class ThemeAdapter(private val list: List<Theme2>, layoutResId: Int, data: List<Theme2>) : BaseQuickAdapter<Theme2, BaseViewHolder>(layoutResId, data) {

        private fun bindTheme(helper: BaseViewHolder, item: Theme2) {
            WrapImageLoader.getInstance().displayImage(item.previewPath, R.drawable.theme_placeholder, helper.getView<ImageView>(R.id.screenshot));
        }

        override fun convert(holder: BaseViewHolder, item: Theme2) {
            bindTheme(holder, item)
        }

    }


    fun showThemeList(recyclerView: RecyclerView, from: String, reversed: Boolean, then: () -> Unit) {
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Loads themes whose packageName matches the target package, newest lastUpdateTime first;
        // reversed flips the list to oldest first.
        val list = Select().from(Theme2::class.java).where("packageName = ?", PackageUtils.getTargetPackage(context.packageName)).orderBy("lastUpdateTime DESC").execute<Theme2>()
        if (reversed) {
            list.reverse()
        }
        recyclerView.adapter = ThemeAdapter(list, R.layout.item_theme_fixed_height, list)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The 4dp gap is split between the left and right of each item, so neighbours end up
            // 4dp apart; at density 2 that is 8px, giving 4px per side.
            private val offset = DisplayUtil.dip2px(context, 4f)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = (offset / 2f).toInt()
                outRect.right = (offset / 2f).toInt()
            }
        })
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val theme = adapter.getItem(position) as Theme2
                // Internal themes are applied without any purchase or points check.
                if (ThemeApplier.instance.applyInternalTheme(context, theme)) {
                    then()
                    return
                }

                val isVip = themeStore.isPremiumVip()
                val points = themeStore.points
                // VIP users, or users with 50 or more points, apply the theme without a dialog.
                if (isVip || points >= 50) {
                    //premium users or users with enough points apply the theme directly
                    applyThemeLocally(theme, then)
                } else {
                    val showType = AppConfig().getInt(AppConfig.getShowQuitDialog())
                    // A showType of 0 always leads to purchase, and 1 leads to purchase only at
                    // zero or fewer points; showType 1 with 20 points, or any other showType, goes
                    // to the earn-points dialog.
                    if (showType == 0 || (showType == 1 && points <= 0)) {
                        //user has not purchased the full version yet, prompt for payment
                        ensurePurchased(theme, then)
                    } else {
                        //points gathered not enough, user needs to earn more points
                        verifyThemeAccess(theme, from, then)
                    }
                }
            }
        })
    }

    /**
     * then is also the failure callback, so it runs when no campaign qualifies as well as when
     * showCampaign skips one.
     */
    fun showCampaignByKey(remoteKey: String, from: String, then: () -> Unit = {}) {
        loadCampaigns(remoteKey, { campaign ->
            showCampaign(campaign, from, then)
        }, then)
    }

    /**
     * Picks the eligible campaign shown the fewest times; null or empty lists, or lists where no
     * campaign qualifies, end in failed.
     */
    fun loadCampaigns(remoteKey: String, display: (Campaign)->Unit, failed: ()->Unit) {
        val list = Campaign.loadCampaigns(context, remoteKey)
        var hiding: Campaign? = null
        if (list != null) {
            log("$remoteKey -> size: ${list.size}")

            //set a large value for compare
            var leastShowTimes = 100
            for (cam in list) {
                val lastShow = configs.getCampaignLastDisplayTime(cam.id)
                // Integer minutes since the last display, so 150000 ms gives 2 and anything under
                // 60000 ms gives 0.
                val triggerTime = (System.currentTimeMillis() - lastShow) / 60000
                val showTimes = configs.getCampaignDisplayTimes(cam.id)
                log("trigger: $triggerTime, ${cam.interval} -> $showTimes, ${cam.maxTries}")

                // A campaign qualifies once its interval has passed and its display count is at
                // most maxTries; on a tie, the earlier one in the list wins, e.g. counts 1 and 1
                // keep the first.
                if (triggerTime >= cam.interval && showTimes <= cam.maxTries) {
                    if (showTimes < leastShowTimes) {
                        leastShowTimes = showTimes
                        hiding = cam
                    }
                } else {
                    log("not ready to display. try next")
                }
            }

            if (hiding != null) {
                display(hiding)
                return
            }
        }

        log("no campaign")
        failed()
    }

    companion object {

        /**
         * Every log line from this class goes to the CampaignHelper tag.
         */
        private fun log(s: String) {
            Logger.d("CampaignHelper", s)
        }

        fun openCampaignAction(context: Activity, campaign: Campaign, bundle: Bundle? = null) {
            val url = campaign.url

            // The action is carried in the query parameters type, title and content of the
            // campaign URL.
            val uri = Uri.parse(url)
            val type = uri.getQueryParameter("type")
            val title = uri.getQueryParameter("title")
            val content = uri.getQueryParameter("content")

            Logger.d("Campaign", "dialog: $url, $type, $title, $content")

            // Without a type, a plain OK dialog appears only when both title and content are
            // non-blank; otherwise nothing is shown.
            if (type == null) {
                //no action type: show a plain dialog when both title and content are given
                if (!title.isNullOrBlank() && !content.isNullOrBlank()) {
                    AlertDialog
                            .Builder(context, R.style.Base_Theme_AppCompat_Dialog)
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
                            .show()
                }
                return
            }

            // Unknown types do nothing; configuration passes the given bundle, or an empty one
            // when it is null.
            when (type) {
                "go_premium" -> PremiumDialog.launcher.launch(context, "campaign") {}
                "theme_store" -> StoreFragment.open(context, null)
                "configuration" -> ConfigFragment.openConfigScreen(context, bundle ?: Bundle())
            }
        }

        fun loadBannerImage(context: Context, url: String, imageView: ImageView) {
            if (url.startsWith("drawable://")) {
                imageView.setImageResource(context.resources.getIdentifier(url.replace("drawable://", ""), "drawable", context.packageName))
            } else {
                WrapImageLoader.getInstance().displayImage(url, imageView)
            }
        }

        fun trackCampaign(context: Context, id: String, from: String, msg: String) {
            // The label joins source and id, so from "home" with id "c1" is tracked as "home_c1"
            // with msg as the value.
            Analytics.track(context, "campaign_f", "${from}_$id", msg)
            log("from: $from, id: $id -> $msg")
        }
    }
}
