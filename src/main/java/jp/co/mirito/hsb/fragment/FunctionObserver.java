package jp.co.mirito.hsb.fragment;

import androidx.lifecycle.Observer;

import unnamed.Function;
import unnamed.Function110;
import unnamed.FunctionAdapter;
import unnamed.Intrinsics;

/**
 * Adapts a one-argument function to a LiveData Observer. Equality and hash follow the wrapped
 * function, so two wrappers around one function count as the same observer.
 */
final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function110 function;

    FunctionObserver(Function110 function) {
        Intrinsics.i(function, "function");
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.d(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object p0) {
        // The function's return value is dropped.
        this.function.invoke(p0);
    }
}
