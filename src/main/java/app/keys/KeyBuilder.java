/*
 * A single public untyped field, set and read directly, unchecked.
 */
package app.keys;

/** The untyped field that a KeyWrapper takes. */
public final class KeyBuilder {
   public Object key;
}
