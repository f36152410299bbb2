/*
 * Wraps a plain function as a LiveData Observer. Equality and hashing follow the wrapped function,
 * so a second wrapper around the same function matches the first when observers are compared or
 * removed.
 */
package jp.co.mirito.hsb.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * An observer implementation that delegates the receipt of values to a given function.
 */
internal class FunctionObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that also exposes a function delegate counts as equal when the delegates
        // match.
        return (other is Observer<*> && other is FunctionAdapter) &&
               this.getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: T) {
        this.function.invoke(value)
    }
}
