package jp.co.mirito.hsb.activity

import androidx.lifecycle.Observer
import unnamed.Function110
import unnamed.FunctionDelegate
import unnamed.HasFunctionDelegate

internal class FunctionObserver(private val function: Function110) : Observer<Any?>, HasFunctionDelegate {
    override val functionDelegate: FunctionDelegate get() = function

    /**
     * Distinct wrappers around equal delegates compare equal; non-observers or observers without a
     * delegate never do.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*>) {
            if (other is HasFunctionDelegate) {
                return functionDelegate == (other as HasFunctionDelegate).functionDelegate
            }
        }
        return false
    }

    /**
     * Hash depends only on the delegate, consistent with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
