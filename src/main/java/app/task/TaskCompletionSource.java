/*
 * Owns a task that producers complete with a result or an exception. The set methods pass straight
 * to the task, and only trySetException reports whether it won. The second constructor ties this
 * source to another source's cancellation.
 */
package app.task;

import callbacks.CancelCallback;
import java.util.Objects;
import listeners.CancellationListener;

public final class TaskCompletionSource {
   public final Task task = new Task();

   public TaskCompletionSource() {
   }

   /**
    * Registers, on the other source's task and through TaskExecutors.MAIN_THREAD, a cancellation
    * listener that wraps a callback bound to this source.
    */
   public TaskCompletionSource(TaskSource source) {
      CancelCallback listener = new CancelCallback(this);
      CancellationListener listenerRegistration = new CancellationListener(source, listener);
      source.task.addListener(TaskExecutors.MAIN_THREAD, listenerRegistration);
   }

   public final void setException(Exception exception) {
      task.setException(exception);
   }

   public final void setResult(Object result) {
      task.setResult(result);
   }

   /**
    * The completion flag and the exception are set together under the task lock, so only the first
    * of several racing calls succeeds, and only that caller flushes the listeners, outside the
    * lock.
    */
   public final boolean trySetException(Exception exception) {
      Objects.requireNonNull(exception, "Exception must not be null");
      synchronized(task.lock) {
         if (task.complete) {
            return false;
         }
         task.complete = true;
         task.exception = exception;
      }
      task.listenerQueue.flush(task);
      return true;
   }

   /**
    * Unlike trySetException, this does not report whether the attempt won.
    */
   public final void trySetResult(Object result) {
      task.trySetResult(result);
   }
}
