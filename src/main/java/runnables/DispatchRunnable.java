/*
 * Runs one of three jobs, chosen by which constructor built it: a continuation whose return value
 * completes the dependent at once, or a complete or success listener. The static then runs a
 * continuation and turns what it throws into cancellation or failure, and NotifyRunnable shares
 * it.
 */
package runnables;

import app.task.AbstractTask;
import app.task.ContinuationDispatcher;
import app.task.IllegalStateTaskException;
import app.task.OnCompleteListener;
import app.task.OnSuccessListener;
import app.task.TaskListenerDispatcher;

import java.util.concurrent.CancellationException;

/**
 * Runs on a dispatcher's executor: a continuation whose result completes the dependent task, or a
 * complete or success listener.
 */
public final class DispatchRunnable implements Runnable {
   /** 0 continuation, 1 complete listener, 2 success listener. */
   public final int mode;
   public final Object dispatcher;
   public final AbstractTask task;

   public DispatchRunnable(ContinuationDispatcher dispatcher, AbstractTask task) {
      this(0, dispatcher, task);
   }

   public DispatchRunnable(TaskListenerDispatcher dispatcher, AbstractTask task) {
      this(1, dispatcher, task);
   }

   /**
    * The byte argument only sets this overload apart, selecting the success-listener mode.
    */
   public DispatchRunnable(TaskListenerDispatcher dispatcher, AbstractTask task, byte success) {
      this(2, dispatcher, task);
   }

   private DispatchRunnable(int mode, Object dispatcher, AbstractTask task) {
      this.mode = mode;
      this.dispatcher = dispatcher;
      this.task = task;
   }

   @Override
   public void run() {
      if (mode == 0) {
         ContinuationDispatcher continuation = (ContinuationDispatcher) dispatcher;
         Object result = then(continuation, task);
         // THREW is compared by identity, so a continuation that returns null still completes the
         // dependent, with null.
         if (result != THREW) {
            continuation.onSuccess(result);
         }
         return;
      }
      TaskListenerDispatcher listener = (TaskListenerDispatcher) dispatcher;
      // A null listener under the lock means no call at all.
      synchronized (listener.lock) {
         if (listener.listener == null) {
            return;
         }
         if (mode == 1) {
            ((OnCompleteListener) listener.listener).onComplete(task);
         } else {
            ((OnSuccessListener) listener.listener).onSuccess(task.getResult());
         }
      }
   }

   /** What then answers when the continuation threw. */
   public static final Object THREW = new Object();

   /**
    * Runs the continuation on task. When it throws, the dependent task is canceled or fails, and
    * THREW is answered; a continuation that read a failed task's result passes that failure on.
    */
   public static Object then(ContinuationDispatcher continuation, AbstractTask task) {
      // Only Exception subclasses are caught, so an Error from the continuation propagates out of
      // then and run.
      try {
         return continuation.continuation.then(task);
      } catch (CancellationException e) {
         continuation.onCanceled();
      } catch (IllegalStateTaskException e) {
         // A wrapped Exception cause fails the dependent in place of the wrapper; for example, a
         // wrapper around an IOException fails it with that IOException.
         continuation.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
      } catch (Exception e) {
         continuation.onFailure(e);
      }
      return THREW;
   }
}
