/*
 * Base activity holding the shared services: subclasses reach them through its fields, onCreate
 * builds the AdManager from them and attaches a NetworkDialogController, and onResume stamps the
 * ad manager's lastAdHiddenTime. Analytics is created lazily on first access.
 */
package app.main

import android.os.Bundle
import analytics.FirebaseAnalyticsProvider
import app.ads.AdManager
import app.ads.NetworkDialogController
import app.services.ContentService
import app.services.NetworkService
import app.services.PremiumBillingService
import app.services.PreferencesStore
import app.services.ScoreTracker
import app.services.SoundService

open class ServicesActivity : BaseActivity() {
    /**
     * Typed as Any?, so callers cast the value; the factory runs once, on the first read.
     */
    val analytics: Lazy<Any?> = lazy<Any>(AnalyticsFactory)
    lateinit var userService: PreferencesStore
    lateinit var networkService: NetworkService
    lateinit var economyService: ScoreTracker
    lateinit var contentService: ContentService
    lateinit var iapService: PremiumBillingService
    lateinit var soundService: SoundService
    lateinit var adManager: AdManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // contentService, economyService, iapService, soundService and networkService are lateinit
        // and must be assigned by the time this runs, or reading them throws
        // UninitializedPropertyAccessException.
        adManager =
            AdManager(
                this,
                contentService,
                economyService,
                iapService,
                soundService,
                supportFragmentManager
            )

        NetworkDialogController(this, networkService)
    }

    final override fun onResume() {
        super.onResume()
        // Resetting this on every resume makes any check against lastAdHiddenTime measure the gap
        // from the latest return to the screen.
        adManager.lastAdHiddenTime = System.currentTimeMillis()
    }

    object AnalyticsFactory : Function0<Any> {
        override fun invoke(): Any = FirebaseAnalyticsProvider.getInstance()
    }
}
