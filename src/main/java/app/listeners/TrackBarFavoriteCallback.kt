package app.listeners

import app.config.UserPreferences
import com.ixvivo.memeinstants.views.AppTrackBar

/**
 * Callback for UserPreferences changes that updates the TrackBar favorite icon.
 */
class TrackBarFavoriteCallback(private val bar: AppTrackBar) : ((UserPreferences) -> Unit) {
    /**
     * Handles preference changes and updates the favorite icon
     */
    override fun invoke(prefs: UserPreferences) {
        // Every preference change refreshes the icon; the passed prefs value itself is not read.
        bar.updateFavoriteIcon()
    }
}
