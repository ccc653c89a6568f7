/*
 * Sets up the drawer, the toolbar, one tab per AppSettings tab, a horizontal favourites list and
 * the track bar's download action. It then requests a consent info update before loading content.
 * Selecting a tab swaps a new MainFragment into the container. Content, preferences and premium
 * state reach the screen through LiveData observers whose updaters are given this activity.
 * buildContentItems turns the content and the favourite ids into list items whose button opens
 * their tab.
 */
package com.ixvivo.memeinstants.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.Download
import app.config.MemeButtonData
import app.main.ConsentHandler
import app.main.ContentListUpdater
import app.main.ContentStateUpdater
import app.main.FavouritesUpdater
import app.main.FunctionObserver
import app.main.PremiumStateHandler
import app.main.ServicesActivity
import app.main.TabSelectionListener
import app.services.ContentInitialiser
import app.settings.AppSettings
import app.ui.adapters.ContentAdapter
import app.ui.main.MainFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.databinding.ActivityMainBinding
import com.ixvivo.memeinstants.models.ContentIndex
import com.ixvivo.memeinstants.views.AppTrackBar
import kotlinx.coroutines.launch
import unnamed.DownloadHelper

/**
 * The start screen: one tab per configured tab, the favourites and the track bar.
 */
class MainActivity : ServicesActivity() {
    lateinit var mainBinding: ActivityMainBinding
    lateinit var consentInformation: ConsentInformation
    lateinit var favouritesAdapter: ContentAdapter
    /**
     * Holds the favourites list items; FavouritesUpdater observes each new list.
     */
    val contentLiveData = MutableLiveData<List<MemeButtonData>>()
    val appTopBar: AppBarLayout get() = mainBinding.appTopBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mainBinding.root)
        setSupportActionBar(mainBinding.toolbar)
        mainBinding.toolbar.setNavigationOnClickListener { mainBinding.root.openDrawer(GravityCompat.START) }
        mainBinding.navigationView.setNavigationItemSelectedListener {
            // Only the premium entry does anything beyond closing the drawer. Returning true shows
            // the item as selected.
            if (it.itemId == R.id.section_premium) adManager.showPremiumAd()
            mainBinding.root.closeDrawers()
            true
        }

        val tabLayout = mainBinding.tabLayout
        // Added before the tabs, so the first addTab, which TabLayout selects automatically,
        // already shows the first tab's fragment.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        AppSettings.tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.name)) }
        // An unknown or missing tabId gives index -1 and leaves the first tab selected.
        selectTab(intent.getStringExtra("tabId"))
        // Added only now, so TabSelectionListener does not hear the selections made during setup.
        tabLayout.addOnTabSelectedListener(TabSelectionListener(this))

        favouritesAdapter = ContentAdapter(lifecycleScope)
        mainBinding.favouritesList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mainBinding.favouritesList.adapter = favouritesAdapter
        contentLiveData.observe(this, FunctionObserver(FavouritesUpdater(this)))
        // Content and preferences each observe with an updater that holds the other LiveData, so
        // either change can be paired with the other's latest value.
        contentService.content.observe(this, FunctionObserver(ContentListUpdater(this, userService.userPreferences)))
        userService.userPreferences.observe(this, FunctionObserver(ContentStateUpdater(this, contentService.content)))
        iapService.premium.observe(this, FunctionObserver(PremiumStateHandler(this)))

        mainBinding.trackBar.onDownloadButtonClickListener = object : AppTrackBar.OnDownloadButtonClickListener {
            override fun onDownload(name: String?, text: String?) {
                // A null name or URL from the track bar becomes an empty string.
                DownloadHelper(this@MainActivity).enqueueDownload(Download(url = text ?: "", name = name ?: ""))
            }
        }

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Success goes to ConsentHandler; on failure, the last lambda calls proceed directly.
        consentInformation.requestConsentInfoUpdate(
            this,
            ConsentRequestParameters.Builder().build(),
            ConsentHandler(this),
        ) { proceed() }
    }

    fun proceed() {
        // Runs in lifecycleScope, so the initialiser is cancelled if the activity is destroyed.
        lifecycleScope.launch { ContentInitialiser(contentService).run() }
    }

    fun selectTab(tabId: String?) {
        // With the default tabs, "premium" gives 2. select() fires onTabSelected, which shows that
        // tab's fragment, unless the tab is already selected.
        val index = AppSettings.tabs.indexOfFirst { it.id == tabId }
        if (index >= 0) mainBinding.tabLayout.getTabAt(index)?.select()
    }

    private fun showTab(position: Int) {
        val tab = AppSettings.tabs[position]
        val fragment = MainFragment()
        fragment.arguments = bundleOf("id" to tab.id, "premium" to tab.premium)
        // replace removes the previous tab's fragment, so the container only ever holds one tab's
        // fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    fun updateAppBar(appBar: AppBarLayout, isPremium: Boolean) {
        // Premium and normal tabs get different two-colour gradients, running left to right.
        val colors = if (isPremium) {
            intArrayOf(Color.parseColor("#B38728"), Color.parseColor("#D6A755"))
        } else {
            intArrayOf(Color.parseColor("#d12df4"), Color.parseColor("#f85e6d"))
        }
        appBar.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * For content ids a, b, c with favourites [c, a], the result is a then c, in content order. A
     * null content list or a null favourites list gives an empty list. The tab label falls back to
     * the raw tab id when AppSettings has no tab with that id.
     */
    companion object {
        /**
         * The favourite sounds among the content, each with a button that opens its tab.
         */
        fun buildContentItems(
            activity: MainActivity,
            content: List<ContentIndex>?,
            favourites: List<String>?,
        ): List<MemeButtonData> = content.orEmpty().filter { favourites?.contains(it.id) == true }.map { item ->
            MemeButtonData(
                item.id,
                item.name,
                false,
                item.sound,
                item.image,
                item.tab,
                AppSettings.tabs.find { it.id == item.tab }?.name ?: item.tab,
                goToTab = { activity.selectTab(item.tab) },
                showTabButton = true,
            )
        }
    }
}
