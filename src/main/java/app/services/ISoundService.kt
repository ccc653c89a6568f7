/*
 * Contract for starting a sound in a caller's coroutine scope, and for stopAll.
 */
package app.services

import kotlinx.coroutines.CoroutineScope

interface ISoundService {
    suspend fun startPlayingSound(
        soundId: String,
        soundUrl: String,
        soundName: String,
        coroutineScope: CoroutineScope
    )

    fun stopAll()
}
