package analytics

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Provider for Firebase Analytics instance.
 * Ensures a single instance is used throughout the application.
 */
object FirebaseAnalyticsProvider {
    private val lock = Any()

    /**
     * Volatile makes a write made inside the lock visible to the unlocked first check.
     */
    @Volatile
    private var instance: FirebaseAnalytics? = null

    /**
     * Gets the FirebaseAnalytics instance.
     *
     * @return Firebase Analytics instance
     */
    fun getInstance(): FirebaseAnalytics {
        if (instance == null) {
            // Double-checked locking pattern for thread safety
            synchronized(lock) {
                // Rechecked under the lock so two racing first callers create only one instance.
                if (instance == null) {
                    val app = FirebaseApp.getInstance()
                    instance = FirebaseAnalytics.getInstance(app.applicationContext)
                }
            }
        }
        return instance!!
    }
}
