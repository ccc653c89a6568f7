/*
 * Posts a notification that opens MainActivity when tapped and dismisses itself. showNotification
 * registers the channel before posting because a notification needs its channel to exist. Calling
 * createNotificationChannel again with the same id does not add a second channel.
 */
package helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.activities.MainActivity

/**
 * Posts the app's notification; a tap on it opens the main screen.
 */
class NotificationHelper(private val context: Context) {
    fun showNotification() {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Request code 0 and the same target intent make every call yield an equivalent
        // PendingIntent. FLAG_IMMUTABLE keeps receivers from altering it.
        val intent = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notification_text))
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        // Because the id is fixed, a later call replaces the notification already shown instead of
        // adding another.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "sounds"
        const val NOTIFICATION_ID = 1
    }
}
