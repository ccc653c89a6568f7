/*
 * Keeps the search screen in step with preferences, refreshing item states only when the set of
 * unlocked ids actually changes.
 */
package app.main

import androidx.lifecycle.Observer
import app.config.UserPreferences
import com.ixvivo.memeinstants.activities.SearchActivity

class SearchContentObserver(val activity: SearchActivity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val preferences = value as UserPreferences

        activity.preferences = preferences

        val unlockedItems = preferences.unlockedItems
        // Comparing sets ignores order and repeats, so [a, b, a] matches {b, a} and triggers no
        // refresh.
        val set = unlockedItems.toSet()
        if (set != activity.ids) {
            activity.ids = set
            activity.updateItemStates()
        }
    }
}
