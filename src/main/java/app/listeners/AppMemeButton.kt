/*
 * Builds a pressable meme tile from an inflated layout, and its play method installs down and up
 * callbacks on the touch-forwarding base class. A press marks the image container pressed and
 * shifts the image down by a density-scaled offset. It then launches a coroutine in the caller's
 * scope that starts the sound, adds the configured play score and logs a play_sound analytics
 * event. Release undoes only the visual changes. The injected soundService and economyService must
 * be assigned before the first press, because the coroutine reads these lateinit fields.
 */
package app.listeners

import analytics.FirebaseAnalyticsProvider
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.services.ScoreTracker
import app.settings.AppSettings
import app.services.SoundService
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.views.TouchForwardingFrameLayout
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppMemeButton(context: Context) : TouchForwardingFrameLayout(context, null) {
    private val rootContainer: LinearLayout
    private val imageContainer: FrameLayout
    private val memeImage: ImageView
    private val textView: TextView
    private val pixelOffset: Float
    /**
     * Resolved through the shared provider on the first press rather than when the view is
     * constructed.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalyticsProvider.getInstance()
    }

    @Inject
    lateinit var soundService: SoundService

    @Inject
    lateinit var economyService: ScoreTracker

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.app_meme_button, this, true)

        // Look up the child views
        rootContainer = findViewById(R.id.root_container)
        imageContainer = findViewById(R.id.image)
        memeImage = findViewById(R.id.meme_image)
        textView = findViewById(R.id.text)

        // Calculate pixel offset for animation
        val scale = context.resources.displayMetrics.density
        // Truncates to whole pixels, so at density 2.625 the raw 10.5 becomes 10f.
        pixelOffset = (4 * scale).toInt().toFloat()
    }

    /**
     * Wires the press feedback and the sound playback of this button
     */
    fun play(soundId: String, soundUrl: String, name: String, scope: CoroutineScope, tab: String) {
        // Press down: visual feedback, then sound, score and analytics
        val pressDownAction: () -> Unit = {
            imageContainer.isPressed = true
            memeImage.translationY = pixelOffset
            scope.launch {
                soundService.startPlayingSound(soundId, soundUrl, name, scope)
                // Runs only after startPlayingSound returns, inside the same launched coroutine.
                economyService.addScore(
                    AppSettings.economy.playScore,
                )

                val bundle = Bundle().apply {
                    putString("name", name)
                    putString("tab", tab)
                    // The "sound" key carries the sound URL, while "name" carries the display name.
                    putString("sound", soundUrl)
                }

                firebaseAnalytics.logEvent(
                    "play_sound",
                    bundle,
                )
            }
        }

        // Press up: restore the default state
        val pressUpAction: () -> Unit = {
            imageContainer.isPressed = false
            memeImage.translationY = 0f
        }

        // Each call to play replaces the earlier callbacks, so the most recent wiring takes
        // effect.
        downCallback = pressDownAction
        upCallback = pressUpAction
    }
}
