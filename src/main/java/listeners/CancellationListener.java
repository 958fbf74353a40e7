/*
 * Turns any completion of the observed task into a cancel signal: onComplete ignores which task
 * finished and how, and always calls the stored callback's onCanceled.
 */
package listeners;

import app.task.AbstractTask;
import app.task.OnCompleteListener;
import app.task.TaskSource;

import callbacks.CancelCallback;

/**
 * Listens to a TaskSource's task: its completion means cancellation was asked.
 */
public final class CancellationListener implements OnCompleteListener {
   public final TaskSource source;
   public final CancelCallback callback;

   public CancellationListener(TaskSource source, CancelCallback callback) {
      this.source = source;
      this.callback = callback;
   }

   @Override
   public void onComplete(AbstractTask task) {
      callback.onCanceled();
   }
}
