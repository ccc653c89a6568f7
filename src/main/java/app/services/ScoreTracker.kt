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
        val currentBalance = score.value ?: return
        val newScore = currentBalance + points
        // The balance is changed on the stored preferences object itself, and score updates only
        // through the observer.
        val updatedPreferences = prefs.userPreferences.value
        if (updatedPreferences != null) {
            updatedPreferences.balance = newScore
            prefs.savePreferences(updatedPreferences)
        }
    }
}
