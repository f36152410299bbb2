/*
 * Produces the CreationExtras used to create a view model. It returns the producer's result when a
 * producer exists and yields non-null; otherwise it falls back to the hosting activity's default
 * extras.
 */
package jp.co.mirito.hsb.fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;


public final class ViewModelCreationExtras extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final Fragment fragment;

    @Override 
    public final CreationExtras invoke() {
        CreationExtras creationExtras;
        Function0 extrasProducer = this.extrasProducer;
        // BookmarkFragment passes a null producer, so in that fragment the activity's default
        // extras are always used.
        if (extrasProducer != null && (creationExtras = (CreationExtras) extrasProducer.invoke()) != null) {
            return creationExtras;
        }
        creationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(creationExtras, "requireActivity().defaultViewModelCreationExtras");
        return creationExtras;
    }

    public ViewModelCreationExtras(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

}
