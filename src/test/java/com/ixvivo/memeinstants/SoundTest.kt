/*
 * Robolectric tests of sound playback on the main screen, of the track bar's favourite, share,
 * download and stop buttons, of file downloading and of the score. setUp collects every
 * MediaPlayer the app creates into players, starts MainActivity and registers 1000 ms media info
 * for the cached airhorn and drumroll files, so the shadow players can play them. button() finds a
 * meme button in the grid by its title, and play() presses and releases it and then waits until a
 * player is playing and the track bar shows that title. Tests check views, analytics events from
 * the log, the saved preferences JSON, started intents and DownloadManager requests. reset()
 * restores the static AppSettings.economy that pressPlaysSound changes.
 */
package com.ixvivo.memeinstants

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.config.UserAction
import app.services.PreferencesStore
import app.services.ScoreTracker
import app.settings.AppSettings
import app.utilities.downloadAndCacheFile
import app.utilities.retryAfterFailure
import com.ixvivo.memeinstants.activities.MainActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import testing.AppTestSupport

@Config(qualifiers = "w411dp-h731dp-420dpi")
class SoundTest : AppTestSupport() {
    /**
     * Every player created during the test, in creation order, filled by the create listener.
     */
    private val players = mutableListOf<MediaPlayer>()
    private lateinit var a: MainActivity
    /**
     * These are getters, so they read a only after setUp has assigned it. Initialisers would touch
     * the lateinit a too early.
     */
    private val ctx get() = a.applicationContext
    private val bar get() = a.mainBinding.trackBar

    @Before
    fun setUp() {
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        a = start(MainActivity::class.java)
        listOf("airhorn", "drumroll").forEach {
            // ShadowMediaPlayer must have MediaInfo for a data source before it can play it. The
            // keys are the absolute cache-file paths, with a duration of 1000 ms and no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(ctx.cacheDir, "$it.wav").absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
    }

    @After
    fun reset() {
        // AppSettings.economy is static, so a value set in one test would otherwise carry into the
        // next.
        AppSettings.economy = AppSettings.Economy()
    }

    private fun button(title: String): View {
        val grid = a.findViewById<RecyclerView>(R.id.recyclerView)
        settle { grid.children.any { title in texts(it) } }
        // The first child of the matching grid row is the view that takes the touches.
        return (grid.children.first { title in texts(it) } as ViewGroup).getChildAt(0)
    }

    /**
     * Times and coordinates are all zero, so only the action affects these presses.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    private fun play(title: String) {
        val b = button(title)
        touch(b, MotionEvent.ACTION_DOWN)
        touch(b, MotionEvent.ACTION_UP)
        settle { players.any { it.isPlaying } && bar.visibility == View.VISIBLE && bar.binding.lastPlayedText.text == title }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The raw JSON saved under "userPreferences" in the "preferences" file, or "" when nothing has
     * been saved.
     */
    private fun prefs() = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("userPreferences", "")!!

    /** Pressing a meme button shows it pressed, caches and plays the sound, adds the score and logs the play. */
    @Test
    fun pressPlaysSound() {
        // With Economy(7), one play adds 7 to the score, which is checked below in both the
        // tracker and the saved balance.
        AppSettings.economy = AppSettings.Economy(7)
        val b = button("Airhorn")
        val image = b.findViewById<View>(R.id.image)
        val meme = b.findViewById<View>(R.id.meme_image)
        touch(b, MotionEvent.ACTION_DOWN)
        assertTrue(image.isPressed)
        assertEquals(10f, meme.translationY)
        // The press is cancelled, yet the next check still finds a playing player and a score of
        // 7, so playback starts on ACTION_DOWN and a cancel does not stop it.
        touch(b, MotionEvent.ACTION_CANCEL)
        assertFalse(image.isPressed)
        assertEquals(0f, meme.translationY)
        assertTrue(settle { players.any { it.isPlaying } && component.scoreTracker.score.value == 7 })
        val cached = File(ctx.cacheDir, "airhorn.wav")
        // The cached copy must match, byte for byte, the file the local server serves.
        assertTrue(cached.readBytes().contentEquals(File("stubs/data/files/airhorn.wav").readBytes()))
        assertTrue("\"balance\":7" in prefs())
        val e = events("play_sound").single()
        // The sound URL contains server.baseUrl because the server replaces {base} in the JSON
        // files it serves.
        assertTrue("name=Airhorn" in e && "tab=popular" in e && "sound=${server.baseUrl}/files/airhorn.wav" in e)
    }

    /** A sound that cannot be fetched or played logs sound_play_failed_media_player and nothing crashes. */
    @Test
    fun unfetchableSoundFails() {
        val b = button("Salt & Pepper")
        // The server is closed only after the button is found, so the content is already loaded
        // and only the sound fetch fails.
        server.close()
        val crashes = mutableListOf<Throwable>()
        val h = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread instead of letting them end the run. The
        // old handler is restored before the assertions, so a failed assertion cannot leave this
        // one installed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        touch(b, MotionEvent.ACTION_DOWN)
        settle { events("sound_play_failed_media_player").isNotEmpty() }
        Thread.setDefaultUncaughtExceptionHandler(h)
        assertTrue("item_name=Salt & Pepper" in events("sound_play_failed_media_player").single())
        assertEquals(listOf<Throwable>(), crashes)
    }

    /** The track bar is hidden until a sound starts, shows its name, and a CLEAR action hides it. */
    @Test
    fun trackBarFollowsSound() {
        assertEquals(View.GONE, bar.visibility)
        play("Drum Roll")
        assertEquals(View.VISIBLE, bar.visibility)
        // Publishes a UserAction whose only non-empty field is "CLEAR".
        component.soundEventBus.publish(UserAction("", "CLEAR", ""))
        assertTrue(settle { bar.visibility == View.GONE })
    }

    /** Favourite adds and removes the current sound, with icon, event and saved preferences. */
    @Test
    fun favouriteToggles() {
        play("Airhorn")
        val fav = bar.binding.favoriteButton
        fav.performClick()
        // Runs the main-looper work posted by the click, so the icon and the saved preferences are
        // updated before the checks.
        idle()
        assertEquals(R.drawable.ic_favorite_filled, shadowOf(fav.drawable).createdFromResId)
        assertEquals(1, events("sound_favorited").size)
        // A new PreferencesStore reads the saved file back. The idle() lets it load before
        // userPreferences.value is read.
        assertEquals(listOf("us1"), PreferencesStore(ctx.getSharedPreferences("preferences", 0)).also { idle() }.userPreferences.value!!.favoriteSounds)
        fav.performClick()
        idle()
        assertEquals(R.drawable.ic_favorite_outline, shadowOf(fav.drawable).createdFromResId)
        assertEquals(1, events("sound_unfavorited").size)
        assertTrue("\"favoriteSounds\":[]" in prefs())
    }

    /** Share opens a chooser for an audio ACTION_SEND of the sound's location and logs share. */
    @Test
    fun shareOpensChooser() {
        play("Airhorn")
        bar.binding.shareButton.performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/*", send.type)
        assertEquals(Uri.parse("${server.baseUrl}/files/airhorn.wav"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue("item_name=Airhorn" in events("share").single())
    }

    /** Download enqueues a DownloadManager request titled with the sound's name into Downloads and logs it. */
    @Test
    fun downloadEnqueues() {
        play("Airhorn")
        bar.binding.downloadButton.performClick()
        val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        val req = shadowOf(dm.getRequest(0))
        assertEquals("Airhorn", req.title)
        assertEquals(Uri.parse("${server.baseUrl}/files/airhorn.wav"), req.uri)
        assertEquals(listOf("Download", "airhorn.wav"), req.destination.pathSegments.takeLast(2))
        assertTrue("item_name=Airhorn" in events("download").single())
    }

    /** Stop stops and releases every player, including one that already finished. */
    @Test
    fun stopReleasesAll() {
        play("Airhorn")
        // Idling two seconds passes the 1000 ms duration, so the first player has finished before
        // the second starts. Stop must still take both players to END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        play("Drum Roll")
        bar.binding.stopButton.performClick()
        assertEquals(listOf(State.END, State.END), players.map { shadowOf(it).state })
    }

    /** Downloads reuse a cached file, sanitise the name and give up after three attempts. */
    @Test
    fun downloadRules() = runBlocking {
        // Writing "cached" first shows that downloadAndCacheFile returns an existing cache file
        // without fetching it.
        File(ctx.cacheDir, "airhorn.wav").writeText("cached")
        assertEquals("cached", downloadAndCacheFile(ctx, "${server.baseUrl}/files/airhorn.wav").readText())
        // The characters |, * and : become _, so "a|b*c:d.wav" is saved as "a_b_c_d.wav". The
        // server has no such file, so nothing is written, and the three log lines under
        // DownloadAndCacheFile count the three attempts.
        val bad = downloadAndCacheFile(ctx, "${server.baseUrl}/files/a|b*c:d.wav")
        assertEquals("a_b_c_d.wav", bad.name)
        assertFalse(bad.exists())
        assertEquals(3, ShadowLog.getLogsForTag("DownloadAndCacheFile").size)
        assertEquals(3, retryAfterFailure(Exception(), "", 2))
    }

    /** Score is not added before the preferences have loaded; once they have, each addition counts. */
    @Test
    fun scoreWaitsForPreferences() {
        // Uses a separate "other" file so this store starts unloaded. The first addScore(5) runs
        // before the load and is dropped, so after two more additions the score is 5 + 5 = 10, not
        // 15.
        val store = PreferencesStore(ctx.getSharedPreferences("other", 0))
        val tracker = ScoreTracker(store)
        tracker.addScore(5)
        idle()
        assertEquals(0, tracker.score.value)
        tracker.addScore(5)
        tracker.addScore(5)
        idle()
        assertEquals(10, tracker.score.value)
        assertEquals(10, PreferencesStore(ctx.getSharedPreferences("other", 0)).also { idle() }.userPreferences.value!!.balance)
    }
}
