/*
 * Returns the hosting activity's ViewModelStore on invoke, so view models fetched through it are
 * shared at activity scope.
 */
package jp.co.mirito.hsb.fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;


public final class ActivityViewModelStore extends Lambda implements Function0 {
    final Fragment fragment;

    @Override 
    public final ViewModelStore invoke() {
        // Looked up on each call rather than at construction, because a fragment has no activity
        // until it is attached.
        ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }

    public ActivityViewModelStore(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

}
