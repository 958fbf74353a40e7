/*
 * Has no fields or methods; its instances differ only by identity.
 */
package app.registry;

public final class Store {
}
