/*
 * Copies the header, session wrapper, two tokens and limits from a Builder into final fields,
 * casting each; a value of the wrong type throws ClassCastException.
 */
package app.registry;

import app.config.Builder;

public final class ConfigBundle {
    public final Header header;
    public final KeyWrapper session;
    public final Token first;
    public final Token second;
    public final Limits limits;

    public ConfigBundle(Builder init) {
        this.header = (Header) init.header;
        this.session = (KeyWrapper) init.session;
        this.first = (Token) init.first;
        this.second = (Token) init.second;
        this.limits = (Limits) init.limits;
    }
}
