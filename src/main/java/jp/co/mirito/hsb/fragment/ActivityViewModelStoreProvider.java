package jp.co.mirito.hsb.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.LambdaBase;

/**
 * Supplies the host activity's ViewModelStore, so ViewModels are shared across the activity.
 * requireActivity throws when the fragment is not attached.
 */
public final class ActivityViewModelStoreProvider extends LambdaBase implements Function0 {
    final Fragment $this_activityViewModels;

    public ActivityViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = this.$this_activityViewModels.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
