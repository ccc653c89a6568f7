package app.utilities

import android.util.Log

/**
 * Logs a failed download attempt and returns the number of the next attempt.
 */
fun retryAfterFailure(error: Exception, url: String, attempts: Int): Int {
    Log.w("DownloadAndCacheFile", "Download attempt ${attempts + 1} failed: $url", error)
    return attempts + 1
}
