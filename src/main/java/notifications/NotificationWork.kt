/*
 * Serves as the coroutine body for NotificationReceiver. invoke posts the notification through the
 * receiver's helper and returns Unit at once, so the body never suspends.
 */
package notifications

import com.ixvivo.memeinstants.receivers.NotificationReceiver
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body that NotificationReceiver launches: posts the notification.
 */
class NotificationWork(
    private val receiver: NotificationReceiver,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        receiver.helper.showNotification()
        return Unit
    }
}
