/*
 * A single method taking the completed task, so a lambda fits.
 */
package app.task;

/**
 * Called with a task once it completes, whatever the outcome.
 */
public interface OnCompleteListener {
   void onComplete(AbstractTask task);
}
