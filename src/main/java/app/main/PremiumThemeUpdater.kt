/*
 * Applies premium state to the search screen: records the flag on the activity, refreshes item
 * states when premium turns on, and repaints the app bar with a two-colour gradient chosen by the
 * flag.
 */
package app.main

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.google.android.material.appbar.AppBarLayout
import com.ixvivo.memeinstants.activities.SearchActivity

class PremiumThemeUpdater(
    val activity: SearchActivity,
    val appBar: AppBarLayout
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        val isPremiumEnabled = value as Boolean

        activity.isPremium = isPremiumEnabled
        // Item states are refreshed only on true; switching premium off leaves them as they were.
        if (isPremiumEnabled) {
            activity.updateItemStates()
        }

        val premiumColors = intArrayOf(
            Color.parseColor("#B38728"),
            Color.parseColor("#D6A755")
        )
        val regularColors = intArrayOf(
            Color.parseColor("#d12df4"),
            Color.parseColor("#f85e6d")
        )
        val colors =
            if (isPremiumEnabled) premiumColors else regularColors


        // A new drawable is built on every call, running left to right with the first colour at
        // the left edge.
        appBar.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            colors
        )

        return Unit
    }
}
