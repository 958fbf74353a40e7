/*
 * Callback that maps a finished task to a value of any type.
 */
package app.task;

public interface Continuation {
   Object then(AbstractTask task);
}
