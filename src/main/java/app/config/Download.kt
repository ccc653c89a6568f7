/*
 * Holds a download's URL and name, as passed to enqueueDownload.
 */
package app.config

data class Download(
    val url: String,
    val name: String,
)
