/*
 * Keeps user preferences as JSON in SharedPreferences under one key and mirrors them in a
 * LiveData. The constructor loads the stored JSON, or defaults when none exists, and each save
 * writes the JSON and posts the new object; marking a task completed adds it once, logs an
 * analytics event the first time, and saves.
 */
package app.services

import android.content.SharedPreferences
import android.os.Bundle
import analytics.FirebaseAnalyticsProvider
import androidx.lifecycle.MutableLiveData
import app.config.UserPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

class PreferencesStore(private val preferences: SharedPreferences) {

    val userPreferences: MutableLiveData<UserPreferences> = MutableLiveData()
    val analytics = FirebaseAnalyticsProvider.getInstance()

    init {
        val userPreferencesString = preferences.getString("userPreferences", null)
        val userPreferences = if (userPreferencesString != null) {     // retrieving the value for key
            Gson().fromJson(userPreferencesString, UserPreferences::class.java)
        } else {
            UserPreferences()
        }
        // postValue delivers later on the main thread, so userPreferences.value may still be null
        // right after construction, in which case markTaskCompleted does nothing.
        this.userPreferences.postValue(userPreferences)
    }

    fun savePreferences(updated: UserPreferences) {
        preferences.edit().putString("userPreferences", Gson().toJson(updated)).apply()
        userPreferences.postValue(updated)
    }

    fun markTaskCompleted(completedTask: String) {
        var current = userPreferences.value ?: return
        // if not exists, add and log
        if (!current.completedTasks.contains(completedTask)) {
            current.completedTasks.add(completedTask)

            analytics.logEvent(
                "task_completed",
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.ITEM_ID, "task_completed")
                    putString(FirebaseAnalytics.Param.ITEM_NAME, "Task Completed")
                    putString("term", completedTask)
                },
            )
        }
        savePreferences(current)
    }

}
