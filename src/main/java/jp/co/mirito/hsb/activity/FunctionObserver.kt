/*
 * Wraps a one-argument function as a LiveData Observer that passes each changed value straight to
 * it, taking equality and hash code from the wrapped function.
 */
package jp.co.mirito.hsb.activity

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: Function1) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function get() = function

    /**
     * Another observer counts as equal only if it also exposes a function delegate and that
     * delegate equals this one's wrapped function.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*>) {
            if (other is FunctionAdapter) {
                return functionDelegate == other.functionDelegate
            }
        }
        return false
    }

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
