/*
 * Unchecked exception for invalid task states, with an optional cause; KIND is always zero.
 */
package app.task;

public final class IllegalStateTaskException extends IllegalStateException {

   public static final int KIND;

   static {
      KIND = 0;
   }

   public IllegalStateTaskException(String message) {
      super(message);
   }
   
   public IllegalStateTaskException(String message, Throwable cause) {
      super(message, cause);
   }
}
