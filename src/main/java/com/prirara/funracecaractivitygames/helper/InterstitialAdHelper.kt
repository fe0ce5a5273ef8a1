/*
 * Each getInstance call replaces the shared mInterstitialAd with a new interstitial ad, and starts
 * loading it only when an interstitial unit id exists for the package.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdHelper {

    companion object {

        var mInterstitialAd: InterstitialAd? = null

        fun getInstance(context: Context): InterstitialAd {
            mInterstitialAd = InterstitialAd(context)
            // Otherwise the ad is returned with no unit id and is not loaded.
            if(Constants.getAdMob(context.packageName).interstitialID != null) {
                Constants.setInterstitialIdAvailabe(true)
                mInterstitialAd!!.adUnitId = Constants.getAdMob(context.packageName).interstitialID
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }
            return mInterstitialAd!!
        }
    }
}
