/*
 * Hands a sound download to the system DownloadManager and records it in analytics. The file goes
 * to the public Downloads folder under the last path segment of its URL. A notification shows
 * while it runs and after completion, and it may run over metered and roaming networks.
 */
package unnamed

import analytics.FirebaseAnalyticsProvider
import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import app.config.Download
import java.io.File

class DownloadHelper(val activity: Activity) {
    fun enqueueDownload(download: Download) {
        val url = download.url
        val request = DownloadManager.Request(Uri.parse(url))
        val name = download.name
        // Everything after the last '/' becomes the file name, so a URL ending in sounds/clip.mp3
        // saves as clip.mp3, and a URL without '/' uses the whole string.
        val request2 =
            request.setTitle(name)
                .setDescription("Downloading sound file")
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    File.separator + url.substringAfterLast('/')
                ).setMimeType("audio/*")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
        (activity.getSystemService("download") as DownloadManager).enqueue(request2)
        // The event is logged after enqueue, so it is skipped if enqueue throws.
        val analytics = FirebaseAnalyticsProvider.getInstance()
        val bundle = Bundle()
        bundle.putString("item_name", name)
        bundle.putString("location", url)
        analytics.logEvent("download", bundle)
    }
}
