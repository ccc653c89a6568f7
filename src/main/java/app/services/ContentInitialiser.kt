/*
 * Prepares content at startup: stores the default locale's lowercased country and language on the
 * content service, reads cached content from file and logs an analytics event if any was found,
 * then starts a server load in the background.
 */
package app.services

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContentInitialiser(private val content: ContentService) {

    suspend fun run() {

        Log.d(content.logTag, "Launching GlobalScope")

        // Lowercasing also uses the default locale, so that locale's case rules apply.
        content.currentCountry = Locale.getDefault().country.lowercase(Locale.getDefault())
        content.currentLanguage = Locale.getDefault().language.lowercase(Locale.getDefault())

        val cachedContent = content.loadContentFromFile()
        if (cachedContent.isNotEmpty()) {
            content.analytics.value.logEvent(
                "cache_load",
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.ITEM_ID, "cache_loaded")
                    putString(FirebaseAnalytics.Param.ITEM_NAME, "Tab change")
                },
            )
            Log.i(content.logTag, "Old content loaded from cache")
        }

        // run returns without waiting for this load, which receives the cached content and 1 as
        // its second argument.
        GlobalScope.launch(Dispatchers.IO) {
            Log.d(content.logTag, "Launching nested GlobalScope to load content from server")
            content.loadContentAsync(cachedContent, 1)
        }
    }
}
