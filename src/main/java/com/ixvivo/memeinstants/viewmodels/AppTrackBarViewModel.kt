/*
 * Exposes the current sound events from ActionService and the user preferences from
 * PreferencesStore as properties for the track bar to observe.
 */
package com.ixvivo.memeinstants.viewmodels

import androidx.lifecycle.ViewModel
import contracts.ActionService
import app.services.PreferencesStore

class AppTrackBarViewModel(
    actionService: ActionService,
    userPreferenceService: PreferencesStore
) : ViewModel() {

    val currentSound = actionService.getSoundEvents()
    val preferences = userPreferenceService.userPreferences

}
