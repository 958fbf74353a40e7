/*
 * Bridges the task API to ActivityRunner: a successful task's result is passed unchanged to the
 * runner, which casts it to a PendingIntent.
 */
package host;

import app.task.OnSuccessListener;

import callbacks.ActivityRunner;

/**
 * Hands a task's result to the runner.
 */
public final class ResultAdapter implements OnSuccessListener {
   public final int kind;
   public final ActivityRunner runner;

   public ResultAdapter(int kind, ActivityRunner runner) {
      this.kind = kind;
      this.runner = runner;
   }

   @Override
   public void onSuccess(Object result) {
      runner.invoke(result);
   }
}
