/*
 * Two shared executors that callers pass when registering task listeners.
 */
package app.task;

import executors.DirectExecutor;
import executors.TaskExecutor;

public abstract class TaskExecutors {
   public static final TaskExecutor MAIN_THREAD = new TaskExecutor(1);
   public static final DirectExecutor BACKGROUND = new DirectExecutor(3);
}
