/*
 * Shows a three-column grid of meme buttons whose titles match the text typed into the toolbar
 * search field, along with a count of matches. items holds the full list and query holds the last
 * filter text; filterResults builds the adapter's list from both. updateItemStates recomputes each
 * item's locked flag through isTabLocked and then filters again. onCreate sets up the grid, starts
 * a coroutine on the activity's own scope and registers observers for user preferences and premium
 * state; onDestroy cancels that scope. Every query change and every submit is also logged to
 * Firebase Analytics.
 */
package com.ixvivo.memeinstants.activities

import app.ui.adapters.ContentAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.ixvivo.memeinstants.R
import app.config.MemeButtonData
import app.config.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.main.ContentSubscription
import app.main.FunctionObserver
import app.main.ServicesActivity
import app.main.PremiumThemeUpdater
import app.main.SearchContentObserver
import app.main.SearchTouchListener
import app.settings.AppSettings

class SearchActivity : ServicesActivity() {
    /**
     * Reads analytics.value and casts it again on every access, because this is a getter and not a
     * stored field.
     */
    private val firebaseAnalytics get() = analytics.value as FirebaseAnalytics

    lateinit var adapter: ContentAdapter
    /**
     * The main dispatcher runs launched work on the UI thread, so coroutine bodies can touch views
     * directly; the Job lets onDestroy cancel every child at once.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())
    var items: List<MemeButtonData> = emptyList()
    var ids: Set<String> = emptySet()
    var query = ""
    val resultsCountTextView by lazy { findViewById<TextView>(R.id.results_count) }
    val spanCount = 3

    var isPremium = false
    var preferences: UserPreferences? = null

    /**
     * True only for a known premium tab that is neither unlocked nor exempted by isPremium;
     * an unknown tabId gives false, and null preferences count as nothing unlocked.
     */
    fun isTabLocked(tabId: String): Boolean {
        val tab = AppSettings.tabs.find { it.id == tabId }
        val premium = tab?.premium ?: false
        return premium
                && !isPremium
                && !(preferences?.unlockedItems?.contains(tabId) ?: false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val appSearchTopBar = findViewById<AppBarLayout>(R.id.search_top_bar)

        // The adapter shares the activity's scope, so cancelling the scope in onDestroy also stops
        // anything the adapter launched on it.
        adapter = ContentAdapter(scope)

        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = this@SearchActivity.adapter
            setOnTouchListener(SearchTouchListener(this@SearchActivity))
        }

        // The two calls after subscribeContentUpdates run only once it returns; the final
        // filterResults("") shows every item and the total count.
        scope.launch {
            ContentSubscription(this@SearchActivity).subscribeContentUpdates()
            updateItemStates()
            filterResults("")
        }

        userService.userPreferences.observe(this, SearchContentObserver(this));
        iapService.premium.observe(this, FunctionObserver(PremiumThemeUpdater(this, appSearchTopBar)))
    }

    fun updateItemStates() {
        // Does nothing while items is empty or preferences is null, because isTabLocked would
        // treat missing preferences as nothing unlocked.
        if (items.isNotEmpty() && preferences != null) {
            items = items.map {
                it.copy(locked = isTabLocked(it.tabId))
            }
            // Filters again with the stored query so the adapter gets the new copies; a changed
            // locked flag makes the lists unequal, which triggers a redraw.
            filterResults(query)
        }
    }

    fun filterResults(query: String) {
        this.query = query
        val filteredList = items.filter {
            it.title.contains(query, ignoreCase = true)
        }
        // The list comparison calls equals on each element, so an unchanged result does not redraw
        // the grid.
        if (adapter.items != filteredList) {
            adapter.items = filteredList
            adapter.notifyDataSetChanged()
        }
        // Updated on every call, even when the list is unchanged; for example, if 2 of 10 titles
        // match, it shows 2.
        resultsCountTextView.text = getString(R.string.search_result_count, filteredList.size)
    }

    fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val mSearchMenuItem = menu.findItem(R.id.action_search)
        val searchView =
            (mSearchMenuItem.actionView as SearchView).apply {
                setIconifiedByDefault(false)
                queryHint = getString(R.string.search_placeholder)
                requestFocus()
            }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String?): Boolean {
                // Only leading spaces are dropped, so "  cat" becomes "cat", but "cat " still
                // needs a title containing "cat " with the space.
                val term = query?.trimStart() ?: ""
                filterResults(term)
                firebaseAnalytics.logEvent("search") {
                    param(FirebaseAnalytics.Param.ITEM_ID, "search_query_changed")
                    param(FirebaseAnalytics.Param.ITEM_NAME, "Search query changed")
                    param(FirebaseAnalytics.Param.TERM, term)
                }
                return true;
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                hideKeyboard()
                firebaseAnalytics.logEvent("search") {
                    param(FirebaseAnalytics.Param.ITEM_ID, "search_query_submit")
                    param(FirebaseAnalytics.Param.ITEM_NAME, "Search query submitted")
                    // Logs the raw query, untrimmed and possibly null, unlike the trimmed term
                    // logged on change.
                    bundle.putString(FirebaseAnalytics.Param.TERM, query)
                }
                return true;
            }

        })
        // Resets the query to empty when the menu is built, matching the empty search field, so
        // the full list shows.
        filterResults("")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any coroutines still running on this scope once the activity is destroyed.
        scope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // "up" button
            finish()
            // Returning true marks the up press as handled.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
