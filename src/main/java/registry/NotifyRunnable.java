/*
 * Runs one of three jobs, chosen by which constructor built it, on the executor it is posted to.
 * Both continuation modes hand their answer to follow. follow hooks the dependent dispatcher onto
 * the returned task's success, failure and cancellation, so the dependent settles as that task
 * does. A null answer fails the dependent instead.
 */
package registry;

import app.task.AbstractTask;
import app.task.ContinuationDispatcher;
import app.task.OnCanceledListener;
import app.task.OnFailureListener;
import app.task.OnSuccessListener;
import app.task.SuccessContinuation;
import app.task.Task;
import app.task.TaskExecutors;
import app.task.TaskListenerDispatcher;

import runnables.DispatchRunnable;

import java.util.concurrent.CancellationException;

/**
 * Runs on a dispatcher's executor: a continuation whose returned task the dependent task follows,
 * a failure listener, or a success continuation (TaskListenerDispatcher mode 4).
 */
public final class NotifyRunnable implements Runnable {
   /** 0 continuation, 1 failure listener, 2 success continuation. */
   public final int mode;
   public final Object dispatcher;
   public final AbstractTask task;

   public NotifyRunnable(ContinuationDispatcher dispatcher, AbstractTask task) {
      this(0, dispatcher, task);
   }

   public NotifyRunnable(TaskListenerDispatcher dispatcher, AbstractTask task) {
      this(1, dispatcher, task);
   }

   /**
    * The byte argument only sets this overload apart from the failure-listener one, selecting mode
    * 2.
    */
   public NotifyRunnable(TaskListenerDispatcher dispatcher, AbstractTask task, byte continuation) {
      this(2, dispatcher, task);
   }

   private NotifyRunnable(int mode, Object dispatcher, AbstractTask task) {
      this.mode = mode;
      this.dispatcher = dispatcher;
      this.task = task;
   }

   @Override
   public void run() {
      if (mode == 0) {
         ContinuationDispatcher continuation = (ContinuationDispatcher) dispatcher;
         // then has already canceled or failed the dependent when the continuation threw, so THREW
         // leaves nothing more to do.
         Object next = DispatchRunnable.then(continuation, task);
         if (next != DispatchRunnable.THREW) {
            follow(next, continuation);
         }
         return;
      }
      TaskListenerDispatcher listener = (TaskListenerDispatcher) dispatcher;
      if (mode == 1) {
         // The listener is read and called under the dispatcher's lock, and a null listener gets
         // no call.
         synchronized (listener.lock) {
            if (listener.listener != null) {
               ((OnFailureListener) listener.listener).onFailure(task.getException());
            }
         }
         return;
      }
      // A success continuation runs only on success; a failure or cancellation is copied as it is.
      if (((Task) task).canceled) {
         // Canceled is tested before isSuccessful, so a canceled task is passed on as canceled
         // whatever isSuccessful answers.
         listener.onCanceled();
      } else if (!task.isSuccessful()) {
         listener.onFailure(task.getException());
      } else {
         Object next;
         // The continuation is the object held in the dispatcher's lock field. A
         // CancellationException from it cancels the dependent and any other exception fails it;
         // either way follow is skipped.
         try {
            next = ((SuccessContinuation) listener.lock).then(task.getResult());
         } catch (CancellationException e) {
            listener.onCanceled();
            return;
         } catch (Exception e) {
            listener.onFailure(e);
            return;
         }
         follow(next, listener);
      }
   }

   /** The dependent task follows the task that a continuation returned. */
   private static <L extends OnSuccessListener & OnFailureListener & OnCanceledListener> void follow(
         Object next, L dependent) {
      if (next == null) {
         dependent.onFailure(new NullPointerException("Continuation returned null"));
         return;
      }
      // Any non-null answer must be an AbstractTask; another type throws ClassCastException here.
      AbstractTask task = (AbstractTask) next;
      task.addOnSuccessListener(TaskExecutors.BACKGROUND, dependent);
      task.addOnFailureListener(TaskExecutors.BACKGROUND, dependent);
      task.addOnCanceledListener(TaskExecutors.BACKGROUND, dependent);
   }
}
