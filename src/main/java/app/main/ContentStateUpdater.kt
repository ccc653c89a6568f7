/*
 * Rebuilds the main activity's content list when preferences change, combining their favourite
 * sounds with the latest content LiveData value, so a change in either source gives the same
 * combined result.
 */
package app.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.UserPreferences
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.models.ContentIndex

class ContentStateUpdater(
    val activity: MainActivity,
    contentData: MutableLiveData<List<ContentIndex>>
) : Function1<Any?, Unit> {
    val contentLiveData: LiveData<List<ContentIndex>> = contentData

    override fun invoke(value: Any?): Unit {
        // Null preferences pass null favourites, and an unset content LiveData passes a null list.
        val preferences = value as UserPreferences?

        val mainActivity = activity
        mainActivity.contentLiveData.value = MainActivity.buildContentItems(
            mainActivity,
            contentLiveData.value,
            preferences?.favoriteSounds
        )

        return Unit
    }
}
