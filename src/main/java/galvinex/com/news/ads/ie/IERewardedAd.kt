/*
 * Loads a rewarded ad by trying semicolon-separated network:adId records in order until one loads,
 * and forwards every other callback unchanged to the caller's listener. The network of the record
 * being tried is kept in network. show and isReady go to the agent for whichever network was set
 * last.
 */
package galvinex.com.news.ads.ie

import android.content.Context
import com.ss.common.Logger
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.RewardedAdListener
import galvinex.com.news.ads.RewardedAd

class IERewardedAd : AbsRewardedAd {

    /**
     * Only one key maps to an agent. For any other name the ?. call skips load, so no listener
     * callback follows for that record.
     */
    private val agents: Map<String, RewardedAd> = mapOf("ad" to RewardedAd())

    private var network: String = ""

    override fun load(context: Context, ids: String, listener: RewardedAdListener?) {
        val adIdRecords = ids.split(";")
        logMessage("init: $adIdRecords")

        loadAt(context, 0, adIdRecords, listener)

    }

    private fun loadAt(
        context: Context,
        index: Int,
        ids: List<String>,
        listener: RewardedAdListener?
    ) {
        // With "ad:X;ad:Y", X failing calls loadAt with 1 and tries Y. Y failing calls it with 2,
        // which equals the size, so the caller gets onAdFailedToLoad with -1.
        if (index < ids.size) {
            val adIdRecord = ids[index].split(":")
            // Each record is read as network:adId. network is overwritten before loading, so a
            // later show or isReady targets this record's agent.
            network = adIdRecord[0]
            val adId = adIdRecord[1]

            logMessage("loading... $index. $network -> $adId")
            getCurrentAgent()?.load(context, adId, object : RewardedAdListener {
                override fun onAdLoaded() {
                    logMessage("loaded: $adId${" "}")
                    listener?.onAdLoaded()
                }

                override fun onRewarded(code: Int) {
                    listener?.onRewarded(code)
                }

                override fun onAdFailedToLoad(code: Int) {
                    logMessage("failed: $adId -> $code${". loading next...."}${index+1}")
                    // Failure is not forwarded here; the caller only hears of it once every record
                    // has failed.
                    loadAt(context, index+1, ids, listener)
                }

                override fun onAdOpened() {
                    listener?.onAdOpened()
                }

                override fun onVideoStarted() {
                    listener?.onVideoStarted()
                }

                override fun onAdClosed() {
                    listener?.onAdClosed()
                }

                override fun onAdLeftApplication() {
                    listener?.onAdLeftApplication()
                }

                override fun onVideoCompleted() {
                    listener?.onVideoCompleted()
                }
            })
        } else {
            logMessage("no more next")
            listener?.onAdFailedToLoad(-1)
        }
    }

    private fun logMessage(msg: String) {
        Logger.d("IERewardedAd", msg)
    }

    private fun getCurrentAgent(): AbsRewardedAd? {
        return agents.get(network)
    }

    override fun show(context: Context) {
        getCurrentAgent()?.show(context)
    }

    override fun isReady(): Boolean {
        return getCurrentAgent()?.isReady() ?: false
    }

    override fun destroy(context: Context) {
        // Destroys every mapped agent, not only the current one.
        agents.values.forEach { it.destroy(context) }
    }

}
