/*
 * Shows a horizontal bar for the current sound, with favorite, share, download and stop buttons.
 * The view model supplies the current sound and the user preferences as observable values, and
 * init observes both through callback objects, starting the bar hidden with empty text. The click
 * handlers in the companion read the sound's id, name and location from the view model at the
 * moment of the click. Favoriting adds or removes the id in the preference store's preferences,
 * logs an analytics event and saves. userPreferenceService must be assigned before the favorite
 * button is clicked, because it is lateinit.
 */
package com.ixvivo.memeinstants.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.LifecycleOwner
import analytics.FirebaseAnalyticsProvider
import app.config.UserPreferences
import app.listeners.TrackBarTextCallback
import app.listeners.TrackBarFavoriteCallback
import app.services.SoundService
import app.listeners.BaseTrackBar
import app.services.PreferencesStore
import app.ui.ClickHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.databinding.AppTrackBarBinding
import com.ixvivo.memeinstants.viewmodels.AppTrackBarViewModel

/**
 * Main horizontal button bar to allow controlling the playback of sound
 */
class AppTrackBar(context: Context, attrs: AttributeSet?) : BaseTrackBar(context, attrs, DEFAULT_STYLE) {

    /**
     * The cast needs the context to be a ComponentActivity, and the view model is then scoped to
     * that activity rather than to this view.
     */
    private val viewModel: AppTrackBarViewModel by ( context as ComponentActivity ).viewModels()
    /**
     * Inflating with attachToParent set to true adds the layout's children directly to this bar.
     */
    val binding: AppTrackBarBinding = AppTrackBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Service connecting to the preferences
     */
    lateinit var userPreferenceService: PreferencesStore

    /**
     * The service used for accessing sound
     */
    lateinit var soundService: SoundService

    /**
     * Receives the sound's name and location on download; while it is null, the download button
     * does nothing.
     */
    var onDownloadButtonClickListener: AppTrackBar.OnDownloadButtonClickListener? = null

    init {
        orientation = LinearLayout.HORIZONTAL

        binding.favoriteButton.setOnClickListener { onFavoriteClick(this) }
        // The activity is the lifecycle owner, so preference updates stop reaching the callback
        // when it is destroyed.
        this.viewModel.preferences.observe(context as LifecycleOwner, TrackBarFavoriteCallback(this))

        binding.shareButton.setOnClickListener { onShareClick(this, context) }
        binding.downloadButton.setOnClickListener { onDownloadClick(this) }
        binding.stopButton.setOnClickListener(ClickHandler(this, 2))

        binding.lastPlayedText.text = ""
        this.visibility = View.GONE

        updateFavoriteIcon()
        viewModel.currentSound.observe(context, TrackBarTextCallback(this))
    }

    fun updateFavoriteIcon() {
        // The id falls back to an empty string when no sound has been emitted yet.
        val currentId = this.viewModel.currentSound.value?.id ?: ""
        val preferences = this.viewModel.preferences.value
        // Comparing with true also picks the outline icon while preferences are still null.
        val iconId = if (preferences?.favoriteSounds?.contains(currentId) == true) {
            R.drawable.ic_favorite_filled
        } else {
            R.drawable.ic_favorite_outline
        }

        binding.favoriteButton.setImageResource(iconId)
    }

    companion object {

        const val DEFAULT_STYLE = 0

        fun onDownloadClick(trackbar: AppTrackBar) {

            // Missing sound data is passed on as empty strings, so the listener never gets null
            // from this path.
            val currentSound = trackbar.viewModel.currentSound.value
            val currentName: String = currentSound?.name ?: ""
            val currentSoundLocation: String = currentSound?.location ?: ""

            trackbar.onDownloadButtonClickListener?.onDownload(currentName, currentSoundLocation)
        }

        fun onShareClick(trackbar: AppTrackBar, context: Context) {
            val currentSound = trackbar.viewModel.currentSound.value
            val currentName: String? = currentSound?.name
            val currentSoundLocation: String? = currentSound?.location

            // The share is logged before the chooser opens, with the name and location possibly
            // null.
            val firebaseAnalytics = FirebaseAnalyticsProvider.getInstance()
            val bundle = Bundle().apply {
                this.putString(FirebaseAnalytics.Param.ITEM_NAME, currentName)
                this.putString(FirebaseAnalytics.Param.LOCATION, currentSoundLocation)
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle)

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, Uri.parse(currentSoundLocation))
                type = "audio/*"
            }

            context.startActivity(Intent.createChooser(shareIntent, "Share Sound"))
        }

        /**
         * The branch is chosen from the view model's preferences, but the change is made to the
         * store's userPreferences value, which is edited in place and then saved. For example,
         * with favorites {"a"} and current id "a", "a" is removed, "sound_unfavorited" is logged
         * and the preferences are saved with {}.
         */
        fun onFavoriteClick(trackbar: AppTrackBar) {

            val currentId: String = trackbar.viewModel.currentSound.value?.id ?: ""
            // When preferences are not loaded, an empty UserPreferences sends the click down the
            // add path.
            val preferences = trackbar.viewModel.preferences.value ?: UserPreferences()

            if (preferences.favoriteSounds.contains(currentId)) {

                val preferencesBundle = trackbar.userPreferenceService.userPreferences
                val analytics = trackbar.userPreferenceService.analytics

                // The store is checked again, so nothing is logged or saved unless its value
                // actually holds the id.
                if (preferencesBundle.value?.favoriteSounds?.contains(currentId) == true) {
                    val originalPreferences = preferencesBundle.value ?: UserPreferences()
                    originalPreferences.favoriteSounds.remove(currentId)

                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentId)
                    analytics.logEvent("sound_unfavorited", bundle)
                    trackbar.userPreferenceService.savePreferences(originalPreferences)
                }
            }
            else {
                val preferencesBundle = trackbar.userPreferenceService.userPreferences
                val analytics = trackbar.userPreferenceService.analytics

                val originalPreferences = preferencesBundle.value ?: UserPreferences()
                // The add happens only when the id is absent, so the saved favorites never get a
                // duplicate.
                if (!originalPreferences.favoriteSounds.contains(currentId)) {
                    originalPreferences.favoriteSounds.add(currentId)

                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentId)
                    analytics.logEvent("sound_favorited", bundle)

                    trackbar.userPreferenceService.savePreferences(originalPreferences)
                }
            }
        }
    }

    interface OnDownloadButtonClickListener {
        fun onDownload(name: String?, text: String?)
    }
}
