/*
 * Adds one throwable to another's suppressed list through a `Throwable.addSuppressed(Throwable)`
 * method found by reflection, and does nothing when that lookup fails. It also supplies a
 * `StorageRandom` as the default `SuppressionStrategy`. Both methods are open, so subclasses can
 * replace either behaviour.
 */
package app.exceptions

import random.base.StorageRandom
import random.base.SuppressionStrategy

internal open class ThrowableSuppressor {
    internal open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found, the `?.` skips the call, so the exception is not
        // recorded anywhere.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    internal open fun createStrategy(): SuppressionStrategy = StorageRandom()

    // Looked up by reflection; a missing method resolves to null
    private object SuppressedMethodHolder {
        val addSuppressedMethod =
            Throwable::class.java.methods.firstOrNull {
                // The method must take exactly one parameter of type `Throwable`, so no overload
                // with any other signature can be picked.
                it.name == "addSuppressed" && it.parameterTypes.run {
                    size == 1 && get(0) == Throwable::class.java
                }
            }

        @Suppress("UNUSED_VARIABLE")
        val getSuppressedMethod =
            Throwable::class.java.methods.firstOrNull {
                it.name == "getSuppressed"
            }
    }
}
