/*
 * Inflates activity_main with no parent, casts its root to DrawerLayout and looks up the six views
 * once, while the object is constructed. The private constructor leaves inflate as the only way to
 * build one. A layout whose root is not a DrawerLayout fails at the cast.
 */
package com.ixvivo.memeinstants.databinding

import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.views.AppTrackBar

/**
 * The view binding of layout activity_main, as the build would generate it.
 */
class ActivityMainBinding private constructor(val root: DrawerLayout) {
    /**
     * The lookups run in declaration order during construction, not on each access.
     */
    val navigationView: NavigationView = root.findViewById(R.id.navigation_view)
    val appTopBar: AppBarLayout = root.findViewById(R.id.app_top_bar)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val favouritesList: RecyclerView = root.findViewById(R.id.favourites_list)
    val trackBar: AppTrackBar = root.findViewById(R.id.track_bar)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout)
    }
}
