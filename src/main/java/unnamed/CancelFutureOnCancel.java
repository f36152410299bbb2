/*
 * Cancels the wrapped Future, without interrupting a running task, when invoked with a non-null
 * cause; a null cause leaves it running. The Object overload casts the cause and returns Unit.
 */
package unnamed;

import java.util.concurrent.Future;

import kotlin.Unit;

final class CancelFutureOnCancel extends CancelHandler {

   private final Future future;


   public CancelFutureOnCancel(Future<?> future) {
      this.future = future;
   }

   @Override
   public String toString() {
      return "CancelFutureOnCancel[" + this.future + "]";
   }

   @Override
   public void invoke(Throwable cause) {
      if (cause != null) {
         this.future.cancel(false);
      }
   }

   @Override
   public Object invoke(Object cause) {
      this.invoke((Throwable) cause);
      return Unit.INSTANCE;
   }
}
