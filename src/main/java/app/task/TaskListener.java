/*
 * A single method that receives the task as its abstract type.
 */
package app.task;

/**
 * Receives a task once it completes; the dispatchers implement it.
 */
public interface TaskListener {
   void onComplete(AbstractTask task);
}
