/*
 * Links a finished task to a continuation by posting work to an executor. Its listener callbacks
 * copy success, failure or cancellation into the target task.
 */
package app.task;

import registry.NotifyRunnable;
import runnables.DispatchRunnable;

import java.util.concurrent.Executor;

public final class ContinuationDispatcher
   implements TaskListener,
   OnSuccessListener,
   OnFailureListener,
   OnCanceledListener {

   public final int mode;
   public final Executor executor;
   public final Continuation continuation;
   public final Task task;

   public ContinuationDispatcher(Executor executor, Continuation continuation, Task task,
         int mode) {
      this.mode = mode;
      this.executor = executor;
      this.continuation = continuation;
      this.task = task;
   }

   @Override
   public void onSuccess(Object result) {
      task.setResult(result);
   }

   /**
    * The parameter hides the task field: runnables get the completed task, while the callbacks
    * write to the field.
    */
   @Override
   public final void onComplete(AbstractTask task) {
      // Mode 0 posts a DispatchRunnable; any other mode posts a NotifyRunnable, each built from
      // this dispatcher and the completed task.
      switch (mode) {
         case 0: {
            executor.execute(new DispatchRunnable(this, task));
            break;
         }
         default: {
            executor.execute(new NotifyRunnable(this, task));
            break;
         }
      }
   }

   @Override
   public void onCanceled() {
     task.setCanceled();   
   }

   @Override
   public void onFailure(Exception e) {
      task.setException(e);
   }

}
