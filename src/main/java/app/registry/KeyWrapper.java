/*
 * Wraps one Token from a KeyBuilder with value equality: two wrappers are equal when their keys
 * are equal or both null.
 */
package app.registry;

import app.keys.KeyBuilder;

import java.util.Arrays;
import java.util.Objects;

public final class KeyWrapper {
    public final Token key;

    public KeyWrapper(KeyBuilder init) {
        this.key = (Token) init.key;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof KeyWrapper)) {
            return false;
        }
        KeyWrapper that = (KeyWrapper) other;
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        // Hashes a one-element array, giving 31 plus the key's hash, or 31 for a null key.
        return Arrays.hashCode(new Object[] { key });
    }
}
