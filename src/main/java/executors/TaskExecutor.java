/*
 * Every runnable, whatever the kind, is posted to the main looper. It runs later and never inline,
 * even when execute is called on the main thread.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Kind 1 posts each runnable to the main looper.
 */
public final class TaskExecutor implements Executor {
   public final int kind;

   public TaskExecutor(int kind) {
      this.kind = kind;
   }

   @Override
   public void execute(Runnable command) {
      new Handler(Looper.getMainLooper()).post(command);
   }
}
