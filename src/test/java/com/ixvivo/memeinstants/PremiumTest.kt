/*
 * Tests the premium dialog, product queries, purchases and the interstitial rules on MainActivity.
 * instrumentedPackages lets Robolectric instrument the classes under "app.". later() moves the
 * shadow clock, iap counts IAPService log lines that contain a message, and result builds a
 * BillingResult with a given code. flip switches between tabs 0 and 1 and then asserts the running
 * total of interstitial_ad_shown events, so each call checks whether that change showed an ad.
 */
package com.ixvivo.memeinstants

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.main.TabSelectionListener
import app.services.ProductQueryCallback
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixvivo.memeinstants.activities.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import testing.AppTestSupport

@Config(instrumentedPackages = ["app."])
class PremiumTest : AppTestSupport() {
    /**
     * Returns the controller rather than the activity, so tests can recreate, pause, stop or
     * restart it.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
    private fun later(s: Long) = ShadowSystemClock.advanceBy(Duration.ofSeconds(s))
    private fun iap(msg: String) = ShadowLog.getLogsForTag("IAPService").count { msg in it.msg }
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun MainActivity.flip(shown: Int) {
        // 1 minus the current position toggles between tab 0 and tab 1.
        mainBinding.tabLayout.run { getTabAt(1 - selectedTabPosition)!!.select() }
        settle()
        assertEquals(shown, events("interstitial_ad_shown").size)
    }

    /** The drawer entry opens the premium dialog (kept on recreation) with its image; close and premium dismiss it. */
    @Test
    fun premiumDialog() {
        val c = main()
        // On pass 0 the activity is recreated while the dialog is open and the close button is
        // pressed. On pass 1 the premium button is pressed. The dialog must be gone after both.
        for ((i, button) in listOf(R.id.close_button, R.id.premiumButton).withIndex()) {
            c.get().mainBinding.navigationView.menu.performIdentifierAction(R.id.section_premium, 0)
            settle()
            if (i == 0) c.recreate().also { settle() }
            val fm = c.get().supportFragmentManager
            val view = (fm.findFragmentByTag("premium_ad") as DialogFragment).requireView()
            assertTrue(settle { view.findViewById<ImageView>(R.id.premium_ad_image).drawable != null })
            view.findViewById<View>(button).performClick()
            settle()
            assertNull(fm.findFragmentByTag("premium_ad"))
        }
        // The premium button, pressed with no product details loaded, logs that message exactly
        // once and leaves premium false.
        assertEquals(1, iap("details are not available"))
        assertEquals(false, component.premiumBillingService.premium.value)
    }

    /** Failed or empty product answers are retried maxRetries times, then logged; a product list is kept. */
    @Test
    fun productQuery() {
        val s = component.premiumBillingService
        // Starting at attempt 0 with no products on the server, the query retries maxRetries times
        // and then logs one error event.
        s.queryPurchases(0)
        settle()
        assertEquals(s.maxRetries, iap("Retrying"))
        assertEquals(1, events("iap_product_retrieve_error").size)
        // A callback already at maxRetries that receives an empty list records a second error
        // without another retry, so the Retrying count stays the same.
        ProductQueryCallback(s, s.maxRetries).onProductsResponse(result(OK), arrayListOf<Any>())
        assertEquals(s.maxRetries, iap("Retrying"))
        assertEquals(2, events("iap_product_retrieve_error").size)
        ProductQueryCallback(s, 0).onProductsResponse(result(OK), arrayListOf("premium"))
        settle()
        assertEquals(listOf("premium"), s.skuDetails.value)
    }

    /** A tab change logs tab_change and, once minSecondsSinceCreated has passed, shows the interstitial. */
    @Test
    fun tabChangeShowsInterstitial() {
        val a = main().get()
        // At 59 s the flip shows no ad, while at 60 s the next flip shows one.
        later(59)
        a.flip(0)
        assertEquals(1, events("tab_change").size)
        later(1)
        a.flip(1)
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").count { it.msg.startsWith("showAd") })
    }

    /** Interstitial rules: premium and null premium, the hidden cooldown after a premium ad and on resume, no ad loaded. */
    @Test
    fun interstitialRules() {
        val c = main()
        val a = c.get()
        val premium = a.iapService.premium
        // The running total of ads shown goes as follows. Premium true gives 0, and premium null
        // with a direct onTabSelected gives 1. After a restart with premium false a flip gives 2.
        // 119 s after showPremiumAd nothing shows, and at 120 s the total is 3. 1 s after pause
        // and resume nothing shows, and 120 s after it the total is 4. An unloaded ad shows
        // nothing and logs one not_ready event.
        later(60)
        premium.value = true
        a.flip(0)
        c.pause().stop()
        premium.value = null
        // Called directly with a null tab while the activity is stopped, without going through the
        // tab layout.
        TabSelectionListener(a).onTabSelected(null)
        assertEquals(1, events("interstitial_ad_shown").size)
        premium.value = false
        c.restart().resume()
        a.flip(2)
        a.adManager.showPremiumAd()
        later(119)
        a.flip(2)
        later(1)
        a.flip(3)
        later(119)
        c.pause().resume()
        later(1)
        a.flip(3)
        later(119)
        a.flip(4)
        // A new ad object that has not been loaded, so the next flip cannot show it.
        a.adManager.interstitialAd = MaxInterstitialAd("unloaded", a)
        a.flip(4)
        assertEquals(1, events("interstitial_ad_not_ready").size)
    }

    /** A premium purchase handed to the billing listener hides the drawer entry and turns the bars gold; others do not. */
    @Test
    fun purchaseTurnsPremiumOn() {
        val a = main().get()
        val entry = a.mainBinding.navigationView.menu.findItem(R.id.section_premium)
        fun buy(code: Int, id: String, state: Int) {
            // Minimal purchase JSON. Only the last call has code OK, product premium and state 1,
            // and each earlier call differs from it in exactly one of these.
            val json = """{"productId":"$id","productIds":["$id"],"purchaseState":$state,"purchaseToken":"t"}"""
            a.iapService.onPurchasesUpdated(result(code), mutableListOf(Purchase(json, "sig")))
            settle()
        }
        buy(ERROR, "premium", 1)
        buy(OK, "other", 1)
        buy(OK, "premium", 4)
        assertTrue(entry.isVisible)
        buy(OK, "premium", 1)
        assertFalse(entry.isVisible)
        // The same gold stops MainScreenTest checks, written as ARGB Long literals and converted
        // to Int.
        val gold = listOf(0xFFB38728, 0xFFD6A755).map { it.toInt() }
        assertEquals(gold, (a.appTopBar.background as GradientDrawable).colors!!.toList())
    }
}
