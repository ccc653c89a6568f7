/*
 * A function object that returns the activity's ViewModelStore on each call, so the store is
 * looked up lazily.
 */
package app.listeners

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the ViewModelStore of a ComponentActivity.
 */
class ActivityViewModelStoreGetter(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
