/*
 * Jumps from a search result to its tab: logs a navigate analytics event, starts MainActivity with
 * the result's tab id under the tabId extra, and finishes the search activity so it leaves the
 * back stack.
 */
package app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.activities.SearchActivity
import com.ixvivo.memeinstants.models.ContentIndex
import com.safedk.android.utils.Logger

class SearchTabNavigator(val activity: SearchActivity, val content: ContentIndex) : Function0<Unit> {
    override fun invoke(): Unit {
        val tabId = content.tab

        val analytics = activity.analytics.value as FirebaseAnalytics
        val bundle = Bundle()
        bundle.putString("item_id", "go_to_tab_from_search")
        bundle.putString("item_name", "Go to tab from search")
        analytics.logEvent("navigate", bundle)

        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("tabId", tabId)

        startActivitySafely(activity, intent)
        activity.finish()

        return Unit
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
