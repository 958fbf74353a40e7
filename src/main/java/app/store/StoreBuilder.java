/*
 * A single public untyped field, set and read directly, with no checks.
 */
package app.store;

/** The untyped field that a ConfigHolder takes. */
public final class StoreBuilder {
   public Object store;
}
