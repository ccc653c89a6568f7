/*
 * Rebuilds the main activity's content list when the content index changes, pairing the new list
 * with favourite sounds from the current preferences; ContentStateUpdater covers the mirror case.
 */
package app.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.UserPreferences
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.models.ContentIndex

class ContentListUpdater(
    val activity: MainActivity,
    settingsData: MutableLiveData<UserPreferences>
) : Function1<Any?, Unit> {
    val settingsLiveData: LiveData<UserPreferences> = settingsData

    override fun invoke(value: Any?): Unit {
        // The cast accepts null, and a null list or unset preferences reach buildContentItems as
        // null.
        val content = value as List<ContentIndex>?

        val mainActivity = activity
        mainActivity.contentLiveData.value = MainActivity.buildContentItems(
            mainActivity,
            content,
            settingsLiveData.value?.favoriteSounds
        )

        return Unit
    }
}
