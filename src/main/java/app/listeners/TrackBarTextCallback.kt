package app.listeners

import android.view.View
import app.config.UserAction
import com.ixvivo.memeinstants.views.AppTrackBar

/**
 * Callback for UserAction changes that updates the TrackBar text and visibility.
 */
class TrackBarTextCallback(private val bar: AppTrackBar) :
    ((UserAction?) -> Unit) {
    /**
     * Handles user action changes by updating the label text and visibility
     * Shows the bar when action name exists, hides it when null or empty
     */
    override fun invoke(action: UserAction?) {
        val binding = bar.binding
        // A null action, a null name and an empty name all hide the bar; a blank name still shows.
        if (action != null && !action.name.isNullOrEmpty()) {
            binding.lastPlayedText.text = action.name
            bar.visibility = View.VISIBLE
        } else {
            binding.lastPlayedText.text = ""
            bar.visibility = View.GONE
        }
        // Runs in both branches, so the icon follows every action change, including hiding.
        bar.updateFavoriteIcon()
    }
}
