/*
 * Declares no members, so only its type and identity carry meaning.
 */
package app.registry;

public final class Header {
}
