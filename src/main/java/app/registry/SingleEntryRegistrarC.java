/*
 * Registers one Service binding, id 1 in the default scope, through Registry when the class first
 * initializes. The shared INSTANCE is a Handler whose handle method throws on every call.
 */
package app.registry;

import app.core.Registry;
import app.hooks.Handler;
import app.hooks.Request;

public final class SingleEntryRegistrarC implements Handler {

    public static final SingleEntryRegistrarC INSTANCE = new SingleEntryRegistrarC();

    static {
        Registry.register(Registry.wrap(Service.class, new Binding(1, Scope.DEFAULT)));
    }

    @Override
    public void handle(Object callee, Object args) {
        // Never succeeds: a null value throws NullPointerException, any other ClassCastException.
        if (callee == null) {
            // A non-Request args fails this cast before the throw.
            Request request = (Request) args;
            throw null;
        }
        throw new ClassCastException();
    }
}
