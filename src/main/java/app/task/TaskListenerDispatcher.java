/*
 * Wraps one task listener, and the constructor chosen fixes a mode that decides whether and how
 * onComplete notifies it. Modes 0 to 3 hold a cancel, complete, failure or success listener
 * guarded by a private lock object. Mode 4 instead keeps a success continuation in the lock field
 * and a target Task in the listener field. The three listener callbacks cast the listener field to
 * Task, which holds only in mode 4.
 */
package app.task;

import executors.DirectExecutor;
import registry.NotifyRunnable;
import runnables.DispatchRunnable;

import java.util.concurrent.Executor;

public final class TaskListenerDispatcher
   implements TaskListener,
   OnSuccessListener,
   OnFailureListener,
   OnCanceledListener {

   public final int mode;
   public final Object lock;
   public final Executor executor;
   public final Object listener;

   public TaskListenerDispatcher(DirectExecutor executor, OnCanceledListener listener) {
      mode = 0;
      lock = new Object();
      this.executor = executor;
      this.listener = listener;
   }
   public TaskListenerDispatcher(Executor executor, OnCompleteListener listener) {
      mode = 1;
      lock = new Object();
      this.executor = executor;
      this.listener = listener;
   }
   public TaskListenerDispatcher(Executor executor, OnFailureListener listener) {
      mode = 2;
      lock = new Object();
      this.executor = executor;
      this.listener = listener;
   }
   public TaskListenerDispatcher(Executor executor, OnSuccessListener listener) {
      mode = 3;
      lock = new Object();
      this.executor = executor;
      this.listener = listener;
   }
   /**
    * The continuation is stored as lock, so in this mode synchronizing on lock means locking the
    * continuation itself.
    */
   public TaskListenerDispatcher(Executor executor, SuccessContinuation ct, Task task) {
      mode = 4;
      this.executor = executor;
      lock = ct;
      listener = task;
   }

   @Override
   public void onSuccess(Object result) {
      ((Task) listener).setResult(result);
   }

   @Override
   public final void onComplete(AbstractTask task) {
      switch (mode) {
         case 0: {
            // Only a canceled task is reported; every other outcome leaves this mode silent.
            if (((Task) task).canceled) {
               synchronized (lock) {
                  if (listener == null) {
                     return;
                  }
               }

               // The direct executor runs the callback on the calling thread
               synchronized (lock) {
                  // onCanceled runs while the lock is held, so a slow callback blocks every other
                  // section that locks this object.
                  OnCanceledListener listener = (OnCanceledListener) this.listener;
                  if (listener != null) {
                     listener.onCanceled();
                  }
               }
            }
            break;
         }
         // A complete listener is posted for any outcome, with no check on success, failure or
         // cancellation.
         case 1: {
            // Waits for any concurrent listener update before dispatching
            synchronized (lock) {
            }
            executor.execute(new DispatchRunnable(this, task));
            break;
         }
         case 2: {
            // Fires only for a task that reports no success and is not canceled.
            if (!task.isSuccessful() && !((Task) task).canceled) {
               synchronized (lock) {
                  if (listener == null) {
                     return;
                  }
               }
    
               // The failure listener is not called here; it is posted to the executor as a
               // NotifyRunnable.
               executor.execute(new NotifyRunnable(this, task));
            }
            break;
         }
         case 3: {
            dispatchIfSuccessful(task);
            break;
         }
         default: {
            // Mode 4, or any unknown mode, posts a NotifyRunnable with the extra byte argument,
            // whatever the task's outcome.
            executor.execute(new NotifyRunnable(this, task, (byte) 0));
            break;
         }
      }
   }

   @Override
   public void onCanceled() {
      ((Task) listener).setCanceled();
   }

   @Override
   public void onFailure(Exception e) {
      ((Task) listener).setException(e);
   }

   /**
    * Posts a DispatchRunnable only when the task succeeded and a listener is present; otherwise it
    * does nothing.
    */
   private void dispatchIfSuccessful(AbstractTask task) {
      if (task.isSuccessful()) {
         synchronized (lock) {
            if (listener == null) {
               return;
            }
         }

         executor.execute(new DispatchRunnable(this, task, (byte) 0));
      }
   }
}
