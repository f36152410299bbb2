package jp.co.mirito.hsb.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A function that returns the `ViewModelProvider.Factory` provided by the `Activity` to which the
 * supplied `Fragment` is attached.
 */
class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    /**
     * This is resolved on every call, so the fragment must be attached by then; requireActivity
     * throws otherwise.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return this.fragment.requireActivity().defaultViewModelProviderFactory
    }
}
