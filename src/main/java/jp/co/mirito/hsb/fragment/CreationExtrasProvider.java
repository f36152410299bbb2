/*
 * Yields the CreationExtras used when a view model is created: the producer's result when a
 * producer exists and returns non-null, otherwise the host activity's default extras.
 */
package jp.co.mirito.hsb.fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;


public final class CreationExtrasProvider extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final Fragment fragment;

    public CreationExtrasProvider(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras creationExtras;
        Function0 extrasProducer = this.extrasProducer;
        // A null producer and a null result both fall back to the activity; MyPreferenceFragment
        // passes null, so it always gets the activity's extras.
        return (extrasProducer == null || (creationExtras = (CreationExtras) extrasProducer.invoke()) == null) ? this.fragment.requireActivity().getDefaultViewModelCreationExtras() : creationExtras;
    }
}
