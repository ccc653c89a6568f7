// Stand-in for the AppLovin MAX interstitial (not served by the registry; an ad network is not
// rebuilt): a blank ad that shows nothing and is closed at once.
package com.applovin.mediation.ads

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAdListener

class MaxInterstitialAd(private val adUnitId: String, activity: Activity) {
    private var listener: MaxAdListener? = null

    var isReady: Boolean = false
        private set

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        isReady = true
        Log.i("AppLovinSdk", "loadAd($adUnitId): ready")
    }

    fun showAd() {
        if (!isReady) return
        Log.i("AppLovinSdk", "showAd($adUnitId)")
        isReady = false
        listener?.onAdHidden()
    }
}
