/*
 * An empty final class; nothing but its type sets it apart.
 */
package app.registry;

public final class Limits {
}
