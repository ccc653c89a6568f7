/*
 * Robolectric tests of the search screen, run on a fixed 411x731 dp screen. Each test reaches
 * search through open(), which starts MainActivity, waits for the content service to hold seven
 * items, clicks the search menu item and then starts SearchActivity from the intent that click
 * fired. Private extension helpers read the result list, the count text, the toolbar SearchView,
 * the locked titles and the top bar gradient. Tests set the query on the SearchView or change
 * state through the component's services, call settle() so posted work runs, and then check
 * adapter items, the count text and analytics events taken from the log.
 */
package com.ixvivo.memeinstants

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.config.UserPreferences
import app.ui.adapters.ContentAdapter
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AppTestSupport

/**
 * Fixes the screen size in dp for every test, so the layout is the same on each run, including the
 * list height used for the touch in typingFiltersLogsAndHidesKeyboard.
 */
@Config(qualifiers = "w411dp-h731dp")
class SearchTest : AppTestSupport() {
    private fun open(): SearchActivity {
        val main = start(MainActivity::class.java)
        // Waits for the content list to reach seven items, which the counts asserted later assume.
        // The result of settle is not checked here, so a timeout only shows up as a later
        // assertion failure.
        settle { component.contentService.content.value!!.size == 7 }
        shadowOf(main).clickMenuItem(R.id.action_search)
        // nextStartedActivity is the intent MainActivity fired for the search click, so
        // SearchActivity is built with that intent and its extras.
        return start(SearchActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    private fun SearchActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Uses texts(), so a hidden count view gives an empty list instead of its old text.
     */
    private fun SearchActivity.count() = texts(findViewById(R.id.results_count))
    /**
     * The SearchView is the action view of the toolbar's search item, and tests drive the filter
     * by calling setQuery on it.
     */
    private fun SearchActivity.view() =
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
    private fun SearchActivity.locked() = adapter.items.filter { it.locked }.map { it.title }
    private fun SearchActivity.colors() =
        (findViewById<View>(R.id.search_top_bar).background as GradientDrawable).colors!!.toList()
    /**
     * Shows the soft keyboard for the SearchView, runs hide, and then returns whether
     * Robolectric's InputMethodManager shadow still reports it visible. A result of false means
     * hide closed the keyboard.
     */
    private fun keyboard(a: SearchActivity, hide: () -> Unit): Boolean {
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(a.view(), 0)
        hide()
        return shadowOf(imm).isSoftInputVisible
    }

    /** Opening search from the main screen lists every item with its tab name and the count. */
    @Test
    fun listsAllContentWithTabNames() {
        val a = open()
        // The list's texts hold both titles and tab names. Only membership is checked, not order.
        val shown = texts(a.list())
        listOf("Airhorn", "Popular", "Sad Trombone", "Classic", "Rimshot", "Premium", "Crickets", "bonus")
            .forEach { assertTrue(it, it in shown) }
        assertEquals(7, a.adapter.itemCount)
        assertEquals(listOf("7 results"), a.count())
    }

    /** Premium items are locked until their tab is unlocked or the user turns premium; the filter stays. */
    @Test
    fun premiumItemsLockUntilUnlockedOrPremium() {
        val a = open()
        val prefs = component.preferencesStore
        // The filter "i" ignores case and matches Airhorn, Rimshot and Crickets. Of these, only
        // Rimshot sits on the "premium" tab, which is locked by default.
        a.view().setQuery("i", false)
        assertEquals(listOf("Rimshot"), a.locked())
        // Saving preferences that list "premium" in unlockedItems unlocks that tab. settle() lets
        // the activity receive the saved preferences.
        prefs.savePreferences(UserPreferences(unlockedItems = mutableListOf("premium")))
        settle()
        assertEquals(listOf<String>(), a.locked())
        // Saving default preferences locks the tab again, so the lock follows the latest saved
        // preferences.
        prefs.savePreferences(UserPreferences())
        settle()
        assertEquals(listOf("Rimshot"), a.locked())
        component.premiumBillingService.premium.value = true
        settle()
        assertEquals(listOf<String>(), a.locked())
        // Re-publishing the same content list checks that the "i" query is still applied. The
        // items stay at the three matches, not all seven.
        component.contentService.content.value = component.contentService.content.value
        assertEquals(listOf("Airhorn", "Rimshot", "Crickets"), a.adapter.items.map { it.title })
        assertEquals(listOf("3 results"), a.count())
    }

    /** Typing filters by title ignoring case, logs "search", and submit or a list touch hides the keyboard. */
    @Test
    fun typingFiltersLogsAndHidesKeyboard() {
        val a = open()
        // The query has leading spaces and mixed case and still matches Airhorn. The logged
        // search_term keeps the typed case.
        a.view().setQuery("  aIR", false)
        assertEquals(listOf("Airhorn"), a.adapter.items.map { it.title })
        assertEquals(listOf("1 results"), a.count())
        assertTrue(events("search").single().contains("search_term=aIR"))
        // Submitting the same query hides the keyboard and logs a second search event, and that
        // event carries search_query_submit.
        assertFalse(keyboard(a) { a.view().setQuery("  aIR", true) })
        assertEquals(2, events("search").size)
        assertTrue(events("search")[1].contains("search_query_submit"))
        val t = SystemClock.uptimeMillis()
        // Action 0 is ACTION_DOWN. A y of height - 1 places the touch on the list's last pixel
        // row, so it lands inside the list.
        assertFalse(keyboard(a) { a.list().dispatchTouchEvent(MotionEvent.obtain(t, t, 0, 5f, a.list().height - 1f, 0)) })
    }

    /** A result's tab button opens the main screen on that tab, logs "navigate" and closes search. */
    @Test
    fun tabButtonOpensMainOnTab() {
        val a = open()
        a.view().setQuery("trombone", false)
        // "trombone" matches only Sad Trombone. settle() lets the RecyclerView lay out that row,
        // because findViewHolderForAdapterPosition returns null for a row that has not been laid
        // out.
        settle()
        (a.list().findViewHolderForAdapterPosition(0) as ContentAdapter.ViewHolder).tabButton.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The extra carries the tab id "classic", not the shown tab name "Classic".
        assertEquals("classic", next.getStringExtra("tabId"))
        assertEquals(1, events("navigate").size)
        assertTrue(a.isFinishing)
    }

    /** The up arrow closes search; the app bar gradient follows premium. */
    @Test
    fun upClosesAndAppBarFollowsPremium() {
        val a = open()
        assertEquals(listOf(Color.parseColor("#d12df4"), Color.parseColor("#f85e6d")), a.colors())
        component.premiumBillingService.premium.value = true
        settle()
        assertEquals(listOf(Color.parseColor("#B38728"), Color.parseColor("#D6A755")), a.colors())
        // android.R.id.home is the menu item id of the up arrow.
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
    }

    /** A destroyed search screen stops following the content. */
    @Test
    fun destroyedSearchStopsFollowingContent() {
        // Builds SearchActivity directly, with no intent from the main screen.
        val c = Robolectric.buildActivity(SearchActivity::class.java).setup()
        assertTrue(settle { c.get().items.size == 7 })
        // After destroy, setting an empty content list leaves the activity's items at seven, so it
        // no longer observes the content.
        c.destroy()
        component.contentService.content.value = listOf()
        assertEquals(7, c.get().items.size)
    }

    /** isTabLocked's cases, empty and leading-space queries, and an unchanged list skipping the refresh. */
    @Test
    fun rules() {
        val a = open()
        // With no preferences and no premium, only the "premium" tab is locked, while "popular"
        // and "bonus" are not.
        a.preferences = null
        assertTrue(a.isTabLocked("premium"))
        assertFalse(a.isTabLocked("popular"))
        assertFalse(a.isTabLocked("bonus"))
        a.preferences = UserPreferences(unlockedItems = mutableListOf("premium"))
        assertFalse(a.isTabLocked("premium"))
        a.preferences = UserPreferences()
        a.isPremium = true
        assertFalse(a.isTabLocked("premium"))
        // A query of only spaces counts as empty and shows all seven results.
        a.view().setQuery("   ", false)
        assertEquals(listOf("7 results"), a.count())
        // The leading spaces are dropped, since "salt" preceded by spaces would otherwise match
        // nothing. "salt " with its trailing space still matches "Salt & Pepper".
        a.view().setQuery("  salt ", false)
        assertEquals(listOf("Salt & Pepper"), a.adapter.items.map { it.title })
        var changes = 0
        // Counts the onChanged callbacks, which fire on a full data-set refresh.
        a.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // "salt " and "sAlt" both give the same single result as before, so neither triggers a
        // refresh and changes stays 0. Passing "" then gives all seven items, which is one change.
        a.filterResults("salt ")
        a.filterResults("sAlt")
        assertEquals(0, changes)
        a.filterResults("")
        assertEquals(1, changes)
        assertEquals(listOf("7 results"), a.count())
    }
}
