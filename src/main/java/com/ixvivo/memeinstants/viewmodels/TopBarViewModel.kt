/*
 * Takes a ScoreTracker when built but neither stores it nor exposes any state.
 */
package com.ixvivo.memeinstants.viewmodels

import androidx.lifecycle.ViewModel
import app.services.ScoreTracker

class TopBarViewModel(
    economyService: ScoreTracker
) : ViewModel() {
}
