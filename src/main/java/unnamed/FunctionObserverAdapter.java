/*
 * Adapts a one-argument function into a LiveData Observer that passes each value to that function.
 * Equality and hashing follow the wrapped function, so two adapters around one function count as
 * the same observer.
 */
package unnamed;

import androidx.lifecycle.Observer;

final class FunctionObserverAdapter implements Observer, HasFunctionDelegate {
   private final Function1 function;

   FunctionObserverAdapter(Function1 function) {
      this.function = function;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      // Anything that is not both an Observer and a HasFunctionDelegate is unequal, whatever it
      // wraps.
      if (other instanceof Observer && other instanceof HasFunctionDelegate) {
         equal = Intrinsics.d(this.getFunctionDelegate(), ((HasFunctionDelegate) other).getFunctionDelegate());
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final FunctionDelegate getFunctionDelegate() {
      return this.function;
   }

   @Override
   public final int hashCode() {
      return this.getFunctionDelegate().hashCode();
   }

   @Override
   public final void onChanged(Object value) {
      this.function.invoke(value);
   }
}
