/*
 * Callback that receives the exception from a failed task.
 */
package app.task;

public interface OnFailureListener {
   void onFailure(Exception e);
}
