package jp.co.mirito.hsb.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * A function that returns the `ViewModelStore` of the `Activity` to which the
 * supplied `Fragment` is attached.
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

    /**
     * Throws IllegalStateException if the fragment is not attached to an activity when invoked.
     */
    override fun invoke(): ViewModelStore {
        return this.fragment.requireActivity().viewModelStore
    }
}
