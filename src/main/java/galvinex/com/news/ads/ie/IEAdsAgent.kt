/*
 * Wraps a NativeAd behind AbsAdsAgent and walks a fallback list of ids given as
 * semicolon-separated network:adId records. initialize sets up the first record. When the wrapped
 * agent reports an error, the next well-formed record is initialized and loaded, and the outer
 * listener hears of the error only after the last one fails. Getters, bindView and loadAd all go
 * to the agent looked up by the current network name, and return an empty string or do nothing
 * when that name has no entry.
 */
package galvinex.com.news.ads.ie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import galvinex.com.common.R

class IEAdsAgent : AbsAdsAgent {

    /**
     * Only one key is mapped, so any other network name leaves getCurrentAgent returning null.
     */
    private val agents: Map<String, NativeAd> = mapOf("ad" to NativeAd())

    private var listener: AbsAdsAgent.Listener? = null

    private var network: String = ""

    private fun initAgent(context: Context, ids: List<String>, index: Int) {
        logMessage("init: $ids, $index")

        // For "ad:123", split gives [ad, 123]. A record with no colon or extra colons fails the
        // size check and is only logged.
        val adIdRecord = ids[index].split(":")
        if (adIdRecord.size == 2) {
            val network = adIdRecord[0]
            val adId = adIdRecord[1]
            this.network = network
            logMessage("init: $adIdRecord")
            getCurrentAgent()?.initialize(context, adId)
            // The handler captures this record's index, so each error moves exactly one record
            // further down the list.
            getCurrentAgent()?.setListener(object : AbsAdsAgent.Listener {
                override fun onAdLoaded(absAd: AbsAdsAgent?) {
                    logMessage("onAdLoaded: ${this@IEAdsAgent.network}")
                    listener?.onAdLoaded(this@IEAdsAgent)
                }

                override fun onAdError(absAd: AbsAdsAgent?, error: String?) {
                    logMessage("error, index: $index")
                    // With "ad:1;ad:2", an error at index 0 reinitializes the same NativeAd with
                    // id 2 and loads it. An error at index 1 has no next record and is forwarded
                    // to the outer listener.
                    if (index + 1 < ids.size && ids[index + 1].split(":").size == 2) {
                        initAgent(context, ids, index + 1)
                        getCurrentAgent()?.loadAd()
                    } else {
                        logMessage("error, $error")
                        listener?.onAdError(this@IEAdsAgent, error)
                    }
                }
            })
        } else {
            logMessage("error, wrong format")
        }
    }

    private fun logMessage(msg: String) {
        Logger.d("IEAdsAgent", msg)
    }

    private fun getCurrentAgent(): AbsAdsAgent? {
        return agents.get(network)
    }

    override fun createView(context: Context, index: Int): View {
        // Inflated without a parent; its content is filled in by the current agent through
        // bindView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_news_feed_ad, null, false)
        bindView(view, index)
        return view
    }

    override fun getTitle(): String {
        return getCurrentAgent()?.getTitle() ?: ""
    }

    override fun initialize(context: Context, ids: String) {
        val idList = ids.split(";")
        if (idList.isNotEmpty()) {
            initAgent(context, idList, 0)
        }
    }

    override fun bindView(view: View, index: Int) {
        getCurrentAgent()?.bindView(view, index)
    }

    override fun setListener(listener: AbsAdsAgent.Listener?) {
        this.listener = listener
    }

    override fun getDescription(): String {
        return getCurrentAgent()?.getDescription() ?: ""
    }

    override fun getCallToAction(): String {
        return getCurrentAgent()?.getCallToAction() ?: ""
    }

    override fun getIconUrl(): String {
        return getCurrentAgent()?.getIconUrl() ?: ""
    }

    override fun loadAd() {
        logMessage("loading... $network")
        getCurrentAgent()?.loadAd()
    }
}
