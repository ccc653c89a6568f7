package app.services

import androidx.lifecycle.MutableLiveData

class ScoreTracker(private val prefs: PreferencesStore) {

    val score: MutableLiveData<Int> = MutableLiveData()

    init {
        prefs.userPreferences.observeForever { preferences ->
            score.value = preferences.balance
        }
    }

    fun addScore(points: Int) {
        // Does nothing until preferences have been observed once.
        score.value ?: return
        // The balance is changed on the stored preferences object itself, which already holds
        // earlier additions whose update has not reached score yet; score updates only through
        // the observer.
        val updatedPreferences = prefs.userPreferences.value
        if (updatedPreferences != null) {
            updatedPreferences.balance += points
            prefs.savePreferences(updatedPreferences)
        }
    }
}
