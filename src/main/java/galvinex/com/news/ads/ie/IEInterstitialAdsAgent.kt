/*
 * Loads an interstitial from semicolon-separated network:adId records, stepping to the next record
 * whenever a load fails. An ad that was never shown is kept in AdCache under the full id string so
 * it can be reused. initialize stores the ids and prepares the first entry. load asks the current
 * agent, and on error loadNextAgent advances index. show delegates to the current agent.
 * getCurrentAgent prefers a cached ad over the agent for currentNetwork, so a cached ad drives
 * isReady, load and show until it is removed after a show or a failed load.
 */
package galvinex.com.news.ads.ie

import android.content.Context
import com.ss.common.Logger
import com.ss.common.ads.AbsInterstitialAd

class IEInterstitialAdsAgent : AbsInterstitialAd {

    /**
     * logMessage reads this, so initialize must run before any other call that logs, destroy
     * included.
     */
    private lateinit var context: Context

    private var rawIds = "";

    private val cache = AdCache.getInstance()

    private var currentNetwork: String = ""

    private var currentAdId: String = ""

    private var showAd: AbsInterstitialAd? = null

    private val agents: Map<String, InterstitialAd> = mapOf("ad" to InterstitialAd())

    /**
     * Set by both load callbacks. destroy only destroys the agent when this and shown are both
     * true.
     */
    private var loaded = false

    private var destroyed = false

    /**
     * Once true, show returns resultNotReady without asking any agent.
     */
    private var finished = false

    /**
     * Position in adIds of the record being tried; it only moves forward.
     */
    private var index = 0

    private var shown = false

    private lateinit var adIds: List<String>

    /**
     * 一定要在被将要展示的时候才调 load
     */
    override fun preload(listener: AbsInterstitialAd.LoadListener?) {

    }

    override fun isReady() = getCurrentAgent()?.isReady() ?: false

    private fun logMessage(msg: String) {
        Logger.d("IEIAd@${context.javaClass.simpleName}", msg)
    }

    override fun destroy() {
        logMessage("destroyed")
        destroyed = true
        if (loaded && shown) {
            logMessage("destroy current agent")
            getCurrentAgent()?.destroy()
        }
        if (!shown) {
            // Caches the agent last picked by load, with the cache wrapper stripped so the cache
            // holds the underlying ad.
            val ad = if (currentAgent is CachedInterstitialAdsAgent) (currentAgent as CachedInterstitialAdsAgent).unwrap() else currentAgent
            logMessage("ad not displayed: $rawIds, cache ad@$ad")
            cache.put(rawIds, ad)
        }
    }

    override fun initialize(context: Context, id: String) {
        this.context = context
        rawIds = id
        val split = id.split(";")

        logMessage("init: $id")

        adIds = split
        // initAgent acts only for index 0. Later records are initialized by loadNextAgent when
        // they are reached.
        split.indices.onEach { initAgent(context, split, it) }
    }

    private fun initAgent(context: Context, ids: List<String>, index: Int) {
        val adIdRecord = ids[index].split(":")
        if (adIdRecord.size == 2) {
            val network = adIdRecord[0]
            val adId = adIdRecord[1]
            if (index == 0) {
                currentNetwork = network
                currentAdId = adId
                logMessage("init : $network -> $adId")
                getCurrentAgent()?.initialize(context, adId)
            }
        }
    }

    private var currentAgent: AbsInterstitialAd? = null

    override fun load(listener: AbsInterstitialAd.LoadListener?) {

        val loadListener = object : AbsInterstitialAd.LoadListener {
            override fun onAdLoaded(ad: AbsInterstitialAd) {
                logMessage("onInterstitialAdLoaded: $currentAdId")
                loaded = true
                showAd = ad
                if (!destroyed) {
                    listener?.onAdLoaded(ad)
                } else {
                    logMessage("has been destroyed")
                }
            }

            override fun onAdError(msg: String) {
                logMessage("onInterstitialAdError: $currentAdId")
                if (!destroyed) {
                    // Only reached while not destroyed. After destroy, the failing agent is
                    // destroyed instead of moving on.
                    loaded = true
                    loadNextAgent(listener, msg)
                } else {
                    getCurrentAgent()?.destroy()
                }

            }
        }
        // Kept so destroy can cache exactly the agent this load used.
        currentAgent = getCurrentAgent()
        if (currentAgent != null) {
            logMessage("load ad..")
            currentAgent!!.load(loadListener)
        } else {
            if (!destroyed) { //need Load
                loadNextAgent(listener, "agent is null")
            } else {
                getCurrentAgent()?.destroy()
            }
        }
    }

    private fun loadNextAgent(
        listener: AbsInterstitialAd.LoadListener?,
        msg: String
    ) {
        // For "ad:A;bad;ad:B", a failure on A moves to index 1. The malformed record recurses with
        // a wrong-format message to index 2, where B is initialized and loaded. A failure on B
        // sets finished and passes the message to the listener.
        if (index + 1 < adIds.size) {
            index += 1
            val split = adIds[index].split(":")
            if (split.size == 2) {
                val network = split[0]
                val adId = split[1]
                currentNetwork = network;
                currentAdId = adId
                // The entry cached under the full id string is dropped before loading, so the ad
                // that failed is not reused.
                cache.remove(rawIds)

                logMessage("ad error $msg, next: $network -> $adId")
                getCurrentAgent()?.initialize(context, adId)
                load(listener)
            } else {
                loadNextAgent(listener, "wrong format: ${adIds[index]}")
            }
        } else {
            logMessage("ad error $msg, finished. ")
            finished = true
            listener?.onAdError(msg)
        }
    }

    private fun getCurrentAgent(): AbsInterstitialAd? {
        // A new wrapper is built on every call around the ad cached for this id string.
        val ad = cache.get(rawIds)
        if (ad != null) {
            logMessage("ad request from cache: $ad; ready? ${ad.isReady()}")
            return CachedInterstitialAdsAgent(ad)
        }
        logMessage("no cached agent")
        return agents.get(currentNetwork)
    }


    override fun show(listener: AbsInterstitialAd.ShowListener?): Int {
        logMessage("call show")
        val result =
            if (finished) AbsInterstitialAd.resultNotReady() else getCurrentAgent()?.show(object : AbsInterstitialAd.ShowListener {

                override fun onAdClosed() {
                    listener?.onAdClosed()
                }

                override fun onAdClicked(ad: AbsInterstitialAd) {
                    listener?.onAdClicked(ad)
                }

                override fun onAdShown(ad: AbsInterstitialAd) {
                    logMessage("do show ")
                    shown = true
                    listener?.onAdShown(ad)
                }
            })
                ?: AbsInterstitialAd.resultNotReady()

        // A shown ad is dropped from the cache so it is not offered again.
        if (result == AbsInterstitialAd.resultShown()) {
            logMessage("clear cache")
            cache.remove(rawIds)
        }

        return result
    }
}
