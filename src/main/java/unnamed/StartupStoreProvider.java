/*
 * Returns the host activity's ViewModelStore, so StartupViewModel lives as long as the activity
 * and is shared by its fragments.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

public final class StartupStoreProvider extends Lambda implements Function0 {
   final Fragment fragment;

   public StartupStoreProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public final ViewModelStore invoke() {
      return this.fragment.requireActivity().getViewModelStore();
   }
}
