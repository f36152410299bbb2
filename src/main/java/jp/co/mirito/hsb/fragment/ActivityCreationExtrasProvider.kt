package jp.co.mirito.hsb.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A source for `CreationExtras` which are supplied by the `Activity` to which the
 * supplied `Fragment` is attached.
 */
class ActivityCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?,
                                     private val fragment: Fragment) : () -> CreationExtras {

    /**
     * The supplied producer wins. The activity's defaults are used when it is absent or yields
     * null, and requireActivity throws if the fragment is detached.
     */
    override fun invoke(): CreationExtras {
        if (this.extrasProducer != null) {
            val result = this.extrasProducer.invoke()
            if (result != null) {
                return result
            }
        }

        return this.fragment.requireActivity().defaultViewModelCreationExtras
    }
}
