/*
 * A scope with a single constant, DEFAULT, the only value available.
 */
package app.registry;

public enum Scope {
   DEFAULT
}
