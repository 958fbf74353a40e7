/*
 * One callback that takes an untyped callee and untyped arguments.
 */
package app.hooks;

public interface Handler {
   void handle(Object callee, Object args);
}
