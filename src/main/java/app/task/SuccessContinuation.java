/*
 * Its single method may throw any Exception while it builds the next task.
 */
package app.task;

/**
 * Turns a successful task's result into the task that the dependent task follows.
 */
public interface SuccessContinuation {
   AbstractTask then(Object result) throws Exception;
}
