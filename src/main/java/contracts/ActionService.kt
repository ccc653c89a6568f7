package contracts

import androidx.lifecycle.MutableLiveData
import app.config.UserAction

/**
 * Publishes user actions; the sound events are the actions of type "SOUND".
 */
interface ActionService {
    fun getSoundEvents(): MutableLiveData<UserAction?>

    fun publish(userAction: UserAction)
}
