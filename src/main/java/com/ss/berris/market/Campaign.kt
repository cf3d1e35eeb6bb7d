package com.ss.berris.market

import android.content.Context
import app.common.AppConfig
import com.ss.berris.impl.AppUtils
import guard.ContextGuard
import java.io.Serializable
import org.json.JSONArray

/**
 * Promotion campaign info
 *
 *
 * This class helps to show promotions/dialogs or any other
 * things to users in a consistent way via a remote config.
 *
 *
 * The format of the remote config would looks like below:
 *
 *
 * [
 * {
 * "id": "campaign_1",
 * "url": "com.example.theme",
 * "title": "Example Theme",
 * "content": "Run your launcher on a new theme. Free download.",
 * "banner": "http://images.example/banner_1.jpg",
 * "cta": "Run it",
 * "interval": 1,
 * "maxTries": 3,
 * "priority": 1
 * },
 * {
 * "id": "campaign_2",
 * "url": "com.example.theme",
 * "title": "Example Theme",
 * "content": "Run your launcher on a new theme. Free download.",
 * "banner": "http://images.example/banner_1.jpg",
 * "cta": "Run it",
 * "interval": 31536000,
 * "maxTries": 3,
 * "persistent": true,
 * "priority": 1
 * }
 * ]
 * "id": ID for the campaign, will be used in Berris to check if the campaign is already displayed to user before
 *
 *
 * "title": Title of the campaign, will be displayed as title
 *
 *
 * "content": Content of the campaign, will be displayed as main text
 *
 *
 * "banner": URL of the banner, will be auto loaded
 *
 *
 * "cta": Call to action caption, will be used as button's caption
 *
 *
 * "url": URL to open, could be a Google Play page or normal website or special pages inside Berris.
 *
 *
 * "interval": Interval to show next promotion.
 *
 *
 * "maxTries": Maximum times the campaign will be displayed.
 *
 *
 * "priority": Priority of the campaign, can be -1, 0, 1, 10.
 *
 *
 * "persistent": Optional persistence flag of the campaign.
 *
 *
 * Campaigns whose url contains the app's own package name are skipped.
 */

class Campaign(

        /**
         * ID of the campaign, will be used as a tag to check if user already seen the promotion or not.
         */
        var id: String = "",

        /**
         * Title of the campaign, will be displayed as title
         */
        var title: String = "",

        /**
         * Content of the campaign, will be displayed as main text
         */
        var content: String = "",

        /**
         * URL of the banner, will be auto loaded
         */
        var banner: String = "",

        /**
         * Call to action caption, will be used as button's caption
         */
        var cta: String = "",

        /**
         * URL to open, could be a Google Play page or normal website or special pages inside Berris.
         */
        var url: String = "",

        /**
         * Interval to show next promotion.
         */
        var interval: Int = 0,

        /**
         * Maximum times the campaign will be displayed.
         */
        var maxTries: Int = 0,

        /**
         * Priority of the campaign, can be -1, 0, 1, 10.
         */
        var priority: Int = 0,

        /**
         * Persistence flag of the campaign.
         */
        var persistent: Boolean = false



) : Serializable {

    /**
     * Priority values match the -1, 0, 1, 10 range documented for the remote config; callers read
     * them through the getters below.
     */
    companion object {

        private val PRIORITY_NONE = 0
        private var PRIORITY_TOP = 10
        private var PRIORITY_HIGH = 1
        private var PRIORITY_LOW = -1

        fun getPriorityNone(): Int {
            return PRIORITY_NONE
        }

        fun getPriorityTop(): Int {
            return PRIORITY_TOP
        }

        fun getPriorityHigh(): Int {
            return PRIORITY_HIGH
        }

        fun getPriorityLow(): Int {
            return PRIORITY_LOW
        }

        fun loadCampaigns(context: Context, remoteKey: String): List<Campaign>? {
            var config: String

            // Builds a channel specific key, e.g. "promo" becomes "promo_pro" when ContextGuard is
            // enabled, otherwise "promo_" plus the app channel.
            val key = remoteKey + "_" + (if (ContextGuard.INSTANCE.isEnabled) "pro" else AppUtils.getChannel(context))

            config = AppConfig().getString2(key)

            // fall back to the generic key when there is no channel specific config
            if (config.isBlank()) {
                config = AppConfig().getString2(remoteKey)
            }

            // A blank config at both keys means no campaigns, reported as null rather than an
            // empty list.
            if (!config.isBlank()) {
                try {
                    val list = ArrayList<Campaign>()

                    // Parsing is all or nothing: a missing required field or a wrong type anywhere
                    // throws, the catch below drops the whole list and the method returns null.
                    val array = JSONArray(config)
                    for (i in 0 until array.length()) {
                        val `object` = array.getJSONObject(i)
                        // "url" is read first so the own-package check can skip an entry before
                        // its other fields are parsed.
                        val url = `object`.getString("url")
                        // Skips campaigns that point at this app itself, matching by substring, so
                        // any url containing the package name is dropped.
                        if (!url.contains(context.packageName)) {
                            // "priority" defaults to 0 and "persistent" to false when absent;
                            // every other field is required.
                            val campaign = Campaign(
                                    `object`.getString("id"),
                                    `object`.getString("title"),
                                    `object`.getString("content"),
                                    `object`.getString("banner"),
                                    `object`.getString("cta"),
                                    url,
                                    `object`.getInt("interval"),
                                    `object`.getInt("maxTries"),
                                    if (`object`.has("priority")) `object`.getInt("priority") else 0,
                                    if (`object`.has("persistent")) `object`.getBoolean("persistent") else false
                            )

                            list.add(campaign)
                        }
                    }

                    // Can return an empty list when every entry was skipped, which callers see
                    // differently from null.
                    return list

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return null
        }
    }
}
