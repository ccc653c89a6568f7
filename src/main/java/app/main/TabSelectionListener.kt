/*
 * Handles tab changes on the main screen: logs a tab_change analytics event, then may show an
 * interstitial ad. Ads are considered only for non-premium users whose connection state does not
 * suppress them. They are shown only after enough time since the ad manager was created and, once
 * premiumAdShownCount is above zero, enough time since the last ad. Each attempt that is not
 * skipped logs whether the ad was not ready or shown.
 */
package app.main

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvivo.memeinstants.activities.MainActivity
import app.settings.AppSettings
import java.util.concurrent.TimeUnit

class TabSelectionListener(val activity: MainActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Not used
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val mainActivity = activity

        val analytics = mainActivity.analytics.value as FirebaseAnalytics
        val bundle = Bundle()
        bundle.putString("item_id", "tab_change")
        bundle.putString("item_name", "Tab change")
        analytics.logEvent("tab_change", bundle)

        val adManager = mainActivity.adManager
        val isPremiumUser = mainActivity.iapService.premium.value
        // A null premium or suppression value counts as false, so ads stay eligible until either
        // is known to be true.
        val shouldShowAds =
            isPremiumUser != true &&
                    adManager.connectionState.adsSuppressed.value != true

        if (shouldShowAds) {
            val createdTime = adManager.createdTime
            val currentMillis = System.currentTimeMillis()
            val millisSinceCreated = currentMillis - createdTime
            // toSeconds truncates, so 59,999 ms counts as 59 seconds.
            val secondsSinceCreated = TimeUnit.MILLISECONDS.toSeconds(millisSinceCreated)
            val hasCreatedEnoughTime =
                secondsSinceCreated >= AppSettings.adConfig.minSecondsSinceCreated

            val millisSinceHidden = currentMillis - adManager.lastAdHiddenTime
            val secondsSinceHidden = TimeUnit.MILLISECONDS.toSeconds(millisSinceHidden)
            val hasNotInterferedRecent = secondsSinceHidden >= AppSettings.adConfig.minSecondsSinceHidden

            // With no interstitial loaded, nothing is shown or logged.
            adManager.interstitialAd?.let { interstitialAd ->
                val analyticsAction =
                    if (!interstitialAd.isReady) {
                        "interstitial_ad_not_ready"
                    } else if (
                        (adManager.premiumAdShownCount != 0 || !hasCreatedEnoughTime)
                        && !(adManager.premiumAdShownCount > 0 && hasCreatedEnoughTime && hasNotInterferedRecent)
                    ) {
                        // Because let is inline, this leaves onTabSelected itself, so no event is
                        // logged. It happens when too little time has passed since creation, or
                        // when the count is above zero and the last ad was hidden too recently;
                        // with a count of zero and enough time since creation the ad is shown.
                        return
                    } else {
                        // Stamping the show time restarts the minSecondsSinceHidden gap for the
                        // next tab change.
                        adManager.lastAdHiddenTime = currentMillis
                        adManager.analyticsHelper.trackInterstitialShown()
                        interstitialAd.showAd()
                        "interstitial_ad_shown"
                    }

                adManager.logEvent(analyticsAction)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Not used
    }
}
