/*
 * An empty final class whose instances carry only their identity.
 */
package app.registry;

public final class Token {
}
