package app.utilities

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * Utility function to download a file and cache it locally.
 * This is a specialized suspending function for handling cached file downloads.
 * 
 * @param context Application or Activity context used for cache directory access
 * @param url URL of the file to download
 * @return File object referencing the downloaded and cached file
 */
suspend fun downloadAndCacheFile(context: Context, url: String): File {
    // Define a list of invalid characters to replace for filename sanitization
    val invalidCharacters =
            setOf('|', '\\', '?', '*', '<', '>', '"', ':')

    // Extract filename from URL: the part after the last slash, or the whole URL if there is none
    val fileName = url.substringAfterLast("/")

    // Sanitize the filename by replacing invalid characters with underscores
    val sanitizedFileName = fileName.map { char ->
        if (char in invalidCharacters) '_' else char
    }.joinToString("")

    // Create a file reference in the application's cache directory
    val file = File(context.cacheDir, sanitizedFileName)

    // Check if the file is already cached to avoid redundant downloads
    if (file.exists()) {
        // An existing file is returned as is, with no check of its size, age or contents.
        return file // Return cached file immediately
    }

    // Implement download retry logic with maximum 3 attempts
    var attempts = 0

    // Loop until successful or max attempts reached
    while (attempts < 3) {
        // FileOutputStream truncates the file, so each attempt reopens the URL and rewrites from
        // the start.
        try {
            // Open input stream from URL
            URL(url).openStream().use { input ->
                // Open output stream to write to local file
                FileOutputStream(file).use { output ->
                    // Copy data from URL stream to file
                    input.copyTo(output)
                }
            }

            // Successfully downloaded and cached
            break
        } catch (e: Exception) {
            // The counter only advances through retryAfterFailure's return value; the loop stops
            // once that reaches 3.
            attempts = retryAfterFailure(e, url, attempts)
        }
    }
    return file
}
