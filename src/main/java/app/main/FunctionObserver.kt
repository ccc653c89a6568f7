/*
 * Adapts a plain function into a LiveData Observer that forwards each value to it.
 */
package app.main

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {
    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean = other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
