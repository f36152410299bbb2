/*
 * A job that is finished by explicit calls: complete passes Unit and completeExceptionally passes
 * the cause wrapped in CompletedExceptionally to l0, whose boolean result they return. The
 * constructor calls b0 with the parent and only then fills handlesException, which T() returns
 * from then on.
 */
package unnamed;

import kotlin.Unit;

public class JobImpl extends JobSupport implements CompletableJob {

   private final boolean handlesException;

   // True when this job or an ancestor reached through child handle nodes returns true from T()
   private final boolean handlesException() {
      ChildHandle handle = this.W();
      JobNode node;
      if (handle instanceof ChildHandleNode) {
         node = (ChildHandleNode) handle;
      } else {
         node = null;
      }
      if (node != null) {
         JobSupport job = node.getJob();
         if (job != null) {
            do {
               if (job.T()) {
                  return true;
               }

               ChildHandle parentHandle = job.W();
               JobNode parentNode;
               if (parentHandle instanceof ChildHandleNode) {
                  parentNode = (ChildHandleNode) parentHandle;
               } else {
                  parentNode = null;
               }
               // Any handle that is not a ChildHandleNode, or a node without a job, ends the walk
               // with false.
               if (parentNode == null) {
                  return false;
               }

               job = parentNode.getJob();
            } while (job != null);
         }
      }
      return false;
   }

   @Override
   public boolean completeExceptionally(Throwable cause) {
      return this.l0(new CompletedExceptionally(cause, false, 2, null));
   }

   @Override
   public boolean T() {
      return this.handlesException;
   }

   @Override
   public boolean U() {
      return true;
   }

   @Override
   public boolean complete() {
      return this.l0(Unit.INSTANCE);
   }

   public JobImpl(ParentJob parent) {
      super(true);
      this.b0(parent);
      // Computed once, so a later change in the parent chain does not alter what T() returns.
      this.handlesException = this.handlesException();
   }
}
