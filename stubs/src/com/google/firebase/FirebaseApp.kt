// Stand-in for Firebase core (not served by the registry): only holds the application context.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp {
            val appContext = context.applicationContext ?: context
            val current = instance
            // In this stub a new application context replaces the held app. Real Firebase keeps
            // returning the existing default app.
            if (current != null && current.applicationContext === appContext) return current
            return FirebaseApp(appContext).also { instance = it }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = instance
            ?: throw IllegalStateException("Default FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first")
    }
}
