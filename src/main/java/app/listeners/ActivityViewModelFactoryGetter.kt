/*
 * Lets code expecting a factory-producing lambda receive the activity's default
 * ViewModelProvider.Factory, which is read again on each invocation.
 */
package app.listeners

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the default ViewModelProvider.Factory of a ComponentActivity.
 */
class ActivityViewModelFactoryGetter(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
