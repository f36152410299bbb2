/*
 * Produces the CreationExtras used to create StartupViewModel. It uses the optional producer's
 * extras when they are non-null, and otherwise the host activity's defaults.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class StartupExtrasProvider extends Lambda implements Function0 {
   final Function0 extrasProducer;
   final Fragment fragment;

   public StartupExtrasProvider(Function0 extrasProducer, Fragment fragment) {
      super(0);
      this.extrasProducer = extrasProducer;
      this.fragment = fragment;
   }

   @Override
   public final CreationExtras invoke() {
      CreationExtras extras;
      label: {
         Function0 producer = this.extrasProducer;
         if (producer != null) {
            CreationExtras produced = (CreationExtras) producer.invoke();
            if (produced != null) {
               extras = produced;
               break label;
            }
         }

         extras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
      }

      return extras;
   }
}
