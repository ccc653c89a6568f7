/*
 * Loads an AppLovin MAX interstitial when built and again each time one is hidden, stamping the
 * hide time beside the creation time. A connectivity observer tied to the activity's lifecycle
 * keeps ConnectionState.adsSuppressed true while the device is offline. The premium ad dialog and
 * two analytics paths, one for named actions and one for interstitial impressions, share the
 * activity's analytics value, which each cast to FirebaseAnalytics.
 */
package app.ads

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.main.ServicesActivity
import app.services.ContentService
import app.services.PremiumBillingService
import app.services.ScoreTracker
import app.services.SoundService
import app.settings.AppSettings
import app.ui.main.PremiumAdDialog
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds the interstitial ad and the state that decides when ads show.
 */
class AdManager(
    private val activity: ServicesActivity,
    private val contentService: ContentService,
    private val economyService: ScoreTracker,
    private val iapService: PremiumBillingService,
    private val soundService: SoundService,
    private val fragmentManager: FragmentManager,
) : MaxAdListener {
    val createdTime = System.currentTimeMillis()
    /**
     * Stays 0 until the first onAdHidden call, so 0 means no ad has been hidden yet.
     */
    var lastAdHiddenTime = 0L
    var premiumAdShownCount = 0
    val connectionState = ConnectionState()
    val analyticsHelper = AnalyticsHelper()
    var interstitialAd: MaxInterstitialAd? = MaxInterstitialAd(AppSettings.interstitialAdUnitId, activity)

    init {
        // No ads while the device is offline.
        activity.networkService.connectivity.observe(activity) { connectionState.adsSuppressed.value = !it }
        // The listener is set before the first loadAd, so the hide callback is wired for the very
        // first ad as well.
        interstitialAd?.setListener(this)
        interstitialAd?.loadAd()
    }

    override fun onAdHidden() {
        lastAdHiddenTime = System.currentTimeMillis()
        // A shown interstitial cannot be shown again, so a fresh load starts as soon as the
        // current one is closed.
        interstitialAd?.loadAd()
    }

    fun logEvent(action: String) {
        val bundle = Bundle()
        // The same action string is both the event name and its ITEM_ID parameter, so an action of
        // "play" is logged as event "play" with ITEM_ID "play".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
        (activity.analytics.value as FirebaseAnalytics).logEvent(action, bundle)
    }

    fun showPremiumAd() {
        premiumAdShownCount++
        PremiumAdDialog(AppSettings.premiumAdImageUrl).show(fragmentManager, "premium_ad")
    }

    class ConnectionState {
        val adsSuppressed = MutableLiveData(false)
    }

    inner class AnalyticsHelper {
        fun trackInterstitialShown() {
            val bundle = Bundle()
            bundle.putString("ad_format", "interstitial")
            (activity.analytics.value as FirebaseAnalytics).logEvent("ad_impression", bundle)
        }
    }
}
