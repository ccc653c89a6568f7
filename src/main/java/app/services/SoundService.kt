/*
 * Plays sounds from URLs: each request downloads and caches the file on the IO dispatcher, then
 * builds a MediaPlayer that starts and publishes a user action once prepared asynchronously. Live
 * players are kept in a list so stopAll can stop, reset and release them together; players that
 * finish or fail to set up are released and removed. Setup failures are logged and reported to
 * analytics with the exception's stack trace.
 */
package app.services

import android.content.ContentValues.TAG
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import analytics.FirebaseAnalyticsProvider
import contracts.ActionService
import app.config.UserAction
import app.utilities.downloadAndCacheFile
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundService(private val context: Context, private val logger: ActionService) : ISoundService {

    /**
     * Holds players added before prepareAsync; an entry leaves on completion, on setup failure, or
     * when stopAll clears the list.
     */
    private val players: MutableList<MediaPlayer> = mutableListOf()

    override suspend fun startPlayingSound(
        soundId: String,
        soundUrl: String,
        soundName: String,
        coroutineScope: CoroutineScope
    ) {
        val cacheFile =
            withContext(Dispatchers.IO) { downloadAndCacheFile(context, soundUrl) }
        // Set from inside apply so the catch block can release a player whose setup threw before
        // it was assigned to mediaPlayer.
        var created: MediaPlayer? = null
        try {
            val mediaPlayer = MediaPlayer().apply {
                created = this
                setDataSource(cacheFile.absolutePath)

                setOnPreparedListener {
                    it.start()
                    // Publishing is launched in the caller's scope, after playback has started.
                    coroutineScope.launch {
                        logger.publish(UserAction(soundId, soundName, soundUrl))
                    }
                }

                // A finished player is released and removed, so stopAll never sees it.
                setOnCompletionListener {
                    it.release()
                    players.remove(it)
                }
            }

            players.add(mediaPlayer)
            mediaPlayer.prepareAsync()

        } catch (e: Exception) {
            // A player that failed to set up is released and no longer tracked.
            created?.let { it.release(); players.remove(it) }
            Log.e(
                TAG,
                "Sound play failed: name=" + soundName + ", url=" + soundUrl
            )

            FirebaseAnalyticsProvider.getInstance()
                .logEvent(
                    "sound_play_failed_media_player",
                    Bundle().apply {
                        putString(FirebaseAnalytics.Param.ITEM_NAME, soundName)
                        putString(FirebaseAnalytics.Param.LOCATION, soundUrl)
                        putString(
                            FirebaseAnalytics.Param.CONTENT,
                            StringWriter().apply {
                                // The stack trace is written into the StringWriter and flushed
                                // before toString reads it as the CONTENT parameter.
                                val printWriter = PrintWriter(this)
                                e.printStackTrace(printWriter)
                                printWriter.flush()
                            }.toString()
                        )
                    }
                )
        }

    }

    override fun stopAll() {
        players.forEach {
            it.stop()
            it.reset()
            it.release()
        }
        players.clear()
    }
}
