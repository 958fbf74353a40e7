/*
 * Links an OnCanceledListener to a TaskCompletionSource. When notified, it cancels that source's
 * task, and a task that has already completed keeps its outcome.
 */
package callbacks;

import app.task.OnCanceledListener;
import app.task.TaskCompletionSource;

/**
 * Cancels the source's task, unless it is already complete.
 */
public final class CancelCallback implements OnCanceledListener {
   public final TaskCompletionSource source;

   public CancelCallback(TaskCompletionSource source) {
      this.source = source;
   }

   @Override
   public void onCanceled() {
      source.task.trySetCanceled();
   }
}
