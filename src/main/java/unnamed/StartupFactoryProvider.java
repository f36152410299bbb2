/*
 * Supplies the host activity's default ViewModelProvider.Factory for StartupViewModel. It runs
 * only when the lazy view model is first read, which requires the fragment to be attached.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public final class StartupFactoryProvider extends Lambda implements Function0 {
   final Fragment fragment;

   public StartupFactoryProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public final ViewModelProvider.Factory invoke() {
      return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
   }
}
