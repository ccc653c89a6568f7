/*
 * Drives MainActivity against the test server on a fixed 411 by 731 dp screen with the US default
 * locale. Before sets the locale and After restores it, so a test's locale change does not leak
 * into later tests. The cases cover consent, country choice, tabs and grid, the premium overlay
 * and colours, the content cache, favourites, the drawer, search and downloads. shows polls the
 * window texts until all the given strings appear. consent writes the UMP status the app reads on
 * start, and grid finds the content RecyclerView.
 */
package com.ixvivo.memeinstants

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import app.config.UserAction
import app.config.UserPreferences
import app.ui.adapters.ContentAdapter
import app.ui.main.PremiumAdDialog
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.activities.SearchActivity
import di.AppComponent
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import testing.AppTestSupport

@Config(qualifiers = "w411dp-h731dp")
class MainScreenTest : AppTestSupport() {
    /**
     * Captured when the test instance is constructed, before locale() runs, so restore() brings
     * back the earlier default.
     */
    private val saved = Locale.getDefault()

    @Before
    fun locale() = Locale.setDefault(Locale.US)

    @After
    fun restore() = Locale.setDefault(saved)

    private fun main(intent: Intent? = null) = start(MainActivity::class.java, intent)

    private fun shows(a: MainActivity, vararg s: String) =
        assertTrue(settle { texts(a.window.decorView).containsAll(s.toList()) })

    private fun grid(a: MainActivity) = a.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * commit writes synchronously, so the status is stored before main() starts the activity.
     */
    private fun consent(status: Int) = getApplicationContext<SoundboardApplication>()
        .getSharedPreferences("ump_consent", 0).edit().putInt("consent_status", status).commit()

    /** AppLovin consent is set only for UMP status 3; the start proceeds for every status. */
    @Test
    fun consentOnlyForObtained() {
        // Both statuses must complete the start. Only status 3 should log setHasUserConsent(true).
        for (status in listOf(2, 3)) {
            ShadowLog.clear()
            consent(status)
            // Cleared so that the check proves this start set the country, not an earlier loop
            // pass.
            component.contentService.currentCountry = null
            main()
            assertEquals("us", component.contentService.currentCountry)
            assertEquals(status == 3, ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg == "setHasUserConsent(true)" })
        }
    }

    /** The device's country is used when the server lists it, else the default country. */
    @Test
    fun countryListedElseDefault() {
        // Germany is listed by the server, so its German names appear. France is not listed, so
        // the default country's names appear.
        Locale.setDefault(Locale.GERMANY)
        shows(main(), "Trommelwirbel", "Jubel")
        Locale.setDefault(Locale.FRANCE)
        shows(main(), "Airhorn", "Drum Roll")
    }

    /** One tab per setting; the grid has 3 invisible placeholders, then the selected tab's sounds. */
    @Test
    fun tabsAndGrid() {
        val a = main()
        val tabs = a.mainBinding.tabLayout
        assertEquals(listOf("Popular", "Classic", "Premium"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        shows(a, "Airhorn")
        val g = grid(a)
        assertEquals(3, (g.layoutManager as GridLayoutManager).spanCount)
        // 6 is 3 placeholders plus 3 sounds. texts(g) lists only the three visible names.
        assertEquals(6, g.adapter!!.itemCount)
        assertEquals(listOf("Airhorn", "Drum Roll", "Salt & Pepper"), texts(g))
        tabs.getTabAt(1)!!.select()
        assertTrue(settle { texts(grid(a)) == listOf("Sad Trombone", "Applause") })
        assertEquals(1, events("tab_change").size)
        // Emptying the service's content leaves the adapter's count at 6, so the grid keeps the
        // items it already holds.
        component.contentService.content.value = listOf()
        assertEquals(6, g.adapter!!.itemCount)
    }

    /** The premium tab's overlay shows unless the user is premium or the tab is unlocked. */
    @Test
    fun premiumOverlay() {
        val a = main(Intent().putExtra("tabId", "premium"))
        // Polls until the overlay reaches visibility v and fails if settle gives up.
        val overlay = { v: Int -> assertTrue(settle { a.findViewById<View>(R.id.overlay).visibility == v }) }
        overlay(View.VISIBLE)
        // Unlocking "premium" hides the overlay and resetting the preferences shows it again.
        // Premium true hides it, and after premium goes false, switching to tab 0 keeps it hidden.
        component.preferencesStore.savePreferences(UserPreferences(unlockedItems = mutableListOf("premium")))
        overlay(View.GONE)
        component.preferencesStore.savePreferences(UserPreferences())
        overlay(View.VISIBLE)
        component.premiumBillingService.premium.value = true
        overlay(View.GONE)
        component.premiumBillingService.premium.value = false
        a.mainBinding.tabLayout.getTabAt(0)!!.select()
        overlay(View.GONE)
    }

    /** Names pass through TextReplacements, the raw list is cached, and a start offline shows it. */
    @Test
    fun cacheShownWhenServerDown() {
        val app = getApplicationContext<SoundboardApplication>()
        shows(main(), "Salt & Pepper")
        val cache = File(app.filesDir, "content_cache.json")
        // The cache holds the raw server text with the entity still in it, while the screen shows
        // the replaced text.
        assertTrue(cache.readText().contains("Salt &amp; Pepper"))
        server.close()
        // A fresh component drops the in-memory content, so this start can only show names by
        // reading the cache, because the server is closed.
        app.component = AppComponent(app)
        shows(main(), "Airhorn", "Drum Roll", "Salt & Pepper")
    }

    /** A corrupt cache counts as none: the start shows the fetched content and caches it again. */
    @Test
    fun corruptCacheIgnored() {
        val cache = File(getApplicationContext<SoundboardApplication>().filesDir, "content_cache.json")
        // Truncated JSON that cannot be parsed.
        cache.writeText("[{\"id\":")
        shows(main(), "Airhorn")
        assertTrue(cache.readText().contains("Airhorn"))
    }

    /** The intent extra "tabId" opens the main screen on that tab. */
    @Test
    fun tabIdExtra() {
        val a = main(Intent().putExtra("tabId", "classic"))
        assertEquals(1, a.mainBinding.tabLayout.selectedTabPosition)
        shows(a, "Sad Trombone", "Applause")
        assertFalse("Airhorn" in texts(grid(a)))
    }

    /** The favourites list follows (un)favouring and its tab button goes to the sound's tab. */
    @Test
    fun favourites() {
        val a = main()
        val bar = a.mainBinding.trackBar.binding
        val favs = { texts(a.mainBinding.favouritesList) }
        // The published action makes us4 the track bar's current sound, so the favourite button
        // acts on Sad Trombone.
        component.soundEventBus.publish(UserAction("us4", "Sad Trombone", "x"))
        settle()
        bar.favoriteButton.performClick()
        // Each favourite cell shows the sound's name followed by its tab's title.
        assertTrue(settle { favs() == listOf("Sad Trombone", "Classic") })
        val cell = a.mainBinding.favouritesList.findViewHolderForAdapterPosition(0) as ContentAdapter.ViewHolder
        // The cell's tab button selects Classic, the sound's tab, at position 1.
        cell.tabButton.performClick()
        assertEquals(1, a.mainBinding.tabLayout.selectedTabPosition)
        bar.favoriteButton.performClick()
        assertTrue(settle { favs().isEmpty() })
    }

    /** Premium hides the drawer's premium entry and turns the app bar gradient gold; else regular. */
    @Test
    fun premiumState() {
        val a = main()
        val item = a.mainBinding.navigationView.menu.findItem(R.id.section_premium)
        // The two gradient stops of the app bar's background.
        val colors = { (a.appTopBar.background as GradientDrawable).colors!!.toList() }
        val regular = listOf(Color.parseColor("#d12df4"), Color.parseColor("#f85e6d"))
        assertTrue(item.isVisible)
        assertEquals(regular, colors())
        component.premiumBillingService.premium.value = true
        settle()
        assertFalse(item.isVisible)
        assertEquals(listOf(Color.parseColor("#B38728"), Color.parseColor("#D6A755")), colors())
        component.premiumBillingService.premium.value = false
        settle()
        assertTrue(item.isVisible)
        assertEquals(regular, colors())
    }

    /** The drawer's premium entry opens PremiumAdDialog; the search action opens SearchActivity. */
    @Test
    fun drawerAndSearch() {
        val a = main()
        a.mainBinding.navigationView.menu.performIdentifierAction(R.id.section_premium, 0)
        settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("premium_ad") is PremiumAdDialog)
        // Opening the dialog from the drawer counts as one premium ad shown.
        assertEquals(1, a.adManager.premiumAdShownCount)
        shadowOf(a).clickMenuItem(R.id.action_search)
        assertEquals(SearchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** The track bar's download button enqueues the current sound through DownloadHelper. */
    @Test
    fun trackBarDownload() {
        val a = main()
        val url = "${server.baseUrl}/files/airhorn.wav"
        // The published action sets the track bar's current sound together with this URL.
        component.soundEventBus.publish(UserAction("us1", "Airhorn", url))
        settle()
        a.mainBinding.trackBar.binding.downloadButton.performClick()
        val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        // Exactly one download event must contain both the sound name and the URL.
        assertEquals(1, events("download").count { "Airhorn" in it && url in it })
    }
}
