/*
 * Holds a task's outcome under a lock and hands it to listeners through a queue. Completion goes
 * through one private method, which sets the state once and then flushes the queue outside the
 * lock. Adding a listener queues it and flushes at once if the task is already complete. A
 * listener is therefore handed the task on either the completing thread or the adding thread. The
 * set methods throw on a second completion, while the try methods return false.
 */
package app.task;

import executors.DirectExecutor;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * A task completed once, by its TaskCompletionSource, with a result, an exception or a
 * cancellation. Listeners added before or after completion each run once.
 */
public final class Task extends AbstractTask {
   public final Object lock = new Object();
   public final ListenerQueue listenerQueue = new ListenerQueue();
   public boolean complete;
   public boolean canceled;
   public Object result;
   public Exception exception;

   @Override
   public boolean isSuccessful() {
      synchronized (lock) {
         // A null result still counts as success.
         return complete && !canceled && exception == null;
      }
   }

   @Override
   public Object getResult() {
      synchronized (lock) {
         if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
         }
         if (canceled) {
            throw new CancellationException("Task was canceled");
         }
         if (exception != null) {
            throw new IllegalStateTaskException("Task failed", exception);
         }
         return result;
      }
   }

   @Override
   public Exception getException() {
      synchronized (lock) {
         return exception;
      }
   }

   public void setResult(Object result) {
      if (!trySetResult(result)) {
         throw new IllegalStateTaskException("Task is already complete");
      }
   }

   public void setException(Exception exception) {
      // A null exception is refused, because a null exception field is what tells success apart.
      Objects.requireNonNull(exception, "Exception must not be null");
      if (!complete(null, exception, false)) {
         throw new IllegalStateTaskException("Task is already complete");
      }
   }

   public void setCanceled() {
      if (!trySetCanceled()) {
         throw new IllegalStateTaskException("Task is already complete");
      }
   }

   public boolean trySetResult(Object result) {
      return complete(result, null, false);
   }

   public boolean trySetCanceled() {
      return complete(null, null, true);
   }

   private boolean complete(Object result, Exception exception, boolean canceled) {
      synchronized (lock) {
         // Only the first completion wins; later ones leave the stored outcome untouched.
         if (complete) {
            return false;
         }
         this.complete = true;
         this.result = result;
         this.exception = exception;
         this.canceled = canceled;
      }
      // The flush runs after the lock is released, so listeners are handed the task without it
      // held.
      listenerQueue.flush(this);
      return true;
   }

   /** Runs listener once this task completes, on executor. */
   public Task addListener(Executor executor, OnCompleteListener listener) {
      return enqueue(new TaskListenerDispatcher(executor, listener));
   }

   @Override
   public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
      return enqueue(new TaskListenerDispatcher(executor, listener));
   }

   @Override
   public Task addOnFailureListener(Executor executor, OnFailureListener listener) {
      return enqueue(new TaskListenerDispatcher(executor, listener));
   }

   @Override
   public Task addOnCanceledListener(DirectExecutor executor, OnCanceledListener listener) {
      return enqueue(new TaskListenerDispatcher(executor, listener));
   }

   private Task enqueue(TaskListener listener) {
      // The listener is queued before the state is checked. If completion happens in between, the
      // completing thread's flush still finds it, so it is never missed.
      listenerQueue.add(listener);
      synchronized (lock) {
         if (!complete) {
            return this;
         }
      }
      // The task is already complete, so this thread flushes, and the late listener is handed the
      // task now.
      listenerQueue.flush(this);
      return this;
   }

   /** The listeners that wait for a task; each is handed the task once, at a flush after completion. */
   public static final class ListenerQueue {
      private final ArrayDeque<TaskListener> waiting = new ArrayDeque<>();

      public void add(TaskListener listener) {
         synchronized (waiting) {
            waiting.add(listener);
         }
      }

      public void flush(Task task) {
         while (true) {
            TaskListener next;
            synchronized (waiting) {
               // Polling one listener at a time under the queue's own lock hands each listener to
               // only one flush, even when two threads flush together.
               next = waiting.poll();
            }
            if (next == null) {
               return;
            }
            next.onComplete(task);
         }
      }
   }
}
