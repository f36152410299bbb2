/*
 * Links a child job to its parent: invoking it passes the parent's cancellation to the child, and
 * childCancelled forwards the child's cause to the parent's H and returns its result.
 */
package unnamed;

import kotlin.Unit;

public final class ChildHandleNode extends JobCancellingNode implements ChildHandle {

   public final ChildJob childJob;

   public ChildHandleNode(ChildJob childJob) {
      this.childJob = childJob;
   }

   @Override
   public void invoke(Throwable cause) {
      this.childJob.parentCancelled(getJob());
   }

   @Override
   public boolean childCancelled(Throwable cause) {
      return getJob().H(cause);
   }

   @Override
   public ParentJob getParent() {
      return getJob();
   }

   @Override
   public Object invoke(Object cause) {
      this.invoke((Throwable) cause);
      return Unit.INSTANCE;
   }
}
