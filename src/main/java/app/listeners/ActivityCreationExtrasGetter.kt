/*
 * Wraps a ComponentActivity as a no-argument function whose every call reads the activity's
 * current default CreationExtras.
 */
package app.listeners

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the default CreationExtras of a ComponentActivity.
 */
class ActivityCreationExtrasGetter(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}
