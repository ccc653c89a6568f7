// Stand-in for Firebase Analytics (not served by the registry): events go to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    @Suppress("DEPRECATION")
    fun logEvent(name: String, params: Bundle?) {
        val pairs = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" } ?: ""
        // Writes the event to the log as "name {sorted k=v}" instead of sending it, unlike real
        // Firebase Analytics.
        Log.i("FirebaseAnalytics", "$name {$pairs}")
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val LOCATION = "location"
        const val CONTENT = "content"
        const val TERM = "search_term"
    }

    object Event {
        const val SHARE = "share"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
