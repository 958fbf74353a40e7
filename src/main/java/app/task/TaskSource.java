/*
 * cancel completes the task with a null result; repeat calls do nothing.
 */
package app.task;

/**
 * A cancellation source: its task completes when cancellation is asked, which cancels the task of
 * every TaskCompletionSource made with it.
 */
public final class TaskSource {
   public final Task task = new Task();

   public void cancel() {
      task.trySetResult(null);
   }
}
