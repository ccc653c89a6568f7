/*
 * Feeds the search screen from the content service: subscribeContentUpdates observes the content
 * LiveData, and each emitted list passes through TabFilter to ContentListHandler. The handler
 * turns every ContentIndex into a MemeButtonData with its lock state, display tab name and a
 * navigator to that tab. It then stores the list on the activity and reapplies the current query.
 */
package app.main

import android.util.Log
import app.config.MemeButtonData
import com.ixvivo.memeinstants.activities.SearchActivity
import com.ixvivo.memeinstants.models.ContentIndex
import app.services.TabFilter
import app.settings.AppSettings

class ContentSubscription(val activity: SearchActivity) {
    class ContentListHandler(val activity: SearchActivity) : Function1<Any?, Unit> {
        override fun invoke(value: Any?): Unit {
            val contents = value as List<ContentIndex>

            val items = contents.map { content ->
                val id = content.id
                val name = content.name
                // Locking depends only on the tab, so all items of one tab share it.
                val locked = activity.isTabLocked(content.tab)
                val sound = content.sound
                val image = content.image
                val tabId = content.tab
                // Falls back to the raw tab id when no configured tab matches, so the label is
                // never null.
                val tabName = AppSettings.tabs.find { it.id == content.tab }?.name ?: content.tab

                // Every search result gets a tab button wired to a SearchTabNavigator for its own
                // content.
                MemeButtonData(
                    id,
                    name,
                    locked,
                    sound,
                    image,
                    tabId,
                    tabName,
                    goToTab = SearchTabNavigator(activity, content),
                    showTabButton = true
                )
            }

            activity.items = items
            // Reapplying the stored query keeps the visible results filtered after the underlying
            // list is replaced.
            activity.filterResults(activity.query)

            return Unit
        }
    }

    fun subscribeContentUpdates() {
        val contentService = activity.contentService
        val contentListHandler = ContentListHandler(activity)

        Log.d(contentService.logTag, "Subscribing to content")
        // Bound to the activity's lifecycle, so the observer is removed when the activity is destroyed.
        contentService.content.observe(
            activity,
            FunctionObserver(TabFilter(null, contentListHandler) as Function1<Any?, Unit>)
        )
    }
}
