package jp.co.mirito.hsb.fragment;

import androidx.lifecycle.Observer;

import unnamed.FunctionDelegate;
import unnamed.Function110;
import unnamed.HasFunctionDelegate;
import unnamed.Intrinsics;

/**
 * Adapts a Function110 to a LiveData Observer. Each changed value is passed straight to the
 * function.
 */
final class FunctionObserver implements Observer, HasFunctionDelegate {
    private final Function110 function;

    FunctionObserver(Function110 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final FunctionDelegate getFunctionDelegate() {
        return this.function;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    /**
     * Two observers are equal when they wrap the same function. hashCode uses the same function to
     * stay consistent.
     */
    @Override
    public final boolean equals(Object other) {
        if ((other instanceof Observer) && (other instanceof HasFunctionDelegate)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((HasFunctionDelegate) other).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
