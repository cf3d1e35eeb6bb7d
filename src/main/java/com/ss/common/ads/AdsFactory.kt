/*
 * Creates ad agents by reflection from class names supplied by AppUtils, each through a public
 * no-argument constructor. It returns null instead of failing when the class is absent, cannot be
 * instantiated or has the wrong type.
 */
package com.ss.common.ads

import com.ss.berris.impl.AppUtils

class AdsFactory {

    companion object {
        fun createInterstitialAd(): AbsInterstitialAd? {
            val className = AppUtils.getInterstitialAdAgent()
            return try {
                // A failed cast is also an Exception, so it yields null as well.
                Class.forName(className).newInstance() as AbsInterstitialAd
            } catch (e: Exception) {
                null
            }

        }

        fun createAdsAgent(): AbsAdsAgent? {
            val className = AppUtils.getNativeAdAgent()
            return try {
                Class.forName(className).newInstance() as AbsAdsAgent
            } catch (e: Exception) {
                null
            }

        }

        fun createRewardedAd(): AbsRewardedAd? {
            val className = AppUtils.getRewardAdAgent()
            return try {
                Class.forName(className).newInstance() as AbsRewardedAd
            } catch (e: Exception) {
                null
            }

        }
    }

}
