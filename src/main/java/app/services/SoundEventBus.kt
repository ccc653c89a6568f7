/*
 * Relays user actions. Every action goes to allEvents, and actions of type SOUND also go to the
 * sound stream. An action named CLEAR there posts null to reset that stream.
 */
package app.services

import androidx.lifecycle.MutableLiveData
import contracts.ActionService
import app.config.UserAction

class SoundEventBus : ActionService {
    override fun getSoundEvents(): MutableLiveData<UserAction?> { return soundEventsView }
    private val soundEvents = MutableLiveData<UserAction?>()
    private val soundEventsView: MutableLiveData<UserAction?> = soundEvents

    val allEvents = MutableLiveData<UserAction>()

    override fun publish(userAction: UserAction): Unit {
        allEvents.postValue(userAction)
        if (userAction.type == "SOUND") {
            val clear = userAction.name == "CLEAR"
            soundEvents.postValue(if (clear) null else userAction)
        }

        return Unit
    }
}
