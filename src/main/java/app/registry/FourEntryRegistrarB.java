/*
 * Registers Service bindings 1 to 4, in that order and all in the default scope, through Registry
 * when the class first initializes. The shared INSTANCE is a Handler whose handle method throws on
 * every call.
 */
package app.registry;

import app.core.Registry;
import app.hooks.Handler;
import app.hooks.Request;

public final class FourEntryRegistrarB implements Handler {

    public static final FourEntryRegistrarB INSTANCE = new FourEntryRegistrarB();

    static {
        Registry.register(Registry.wrap(Service.class, new Binding(1, Scope.DEFAULT)));
        Registry.register(Registry.wrap(Service.class, new Binding(2, Scope.DEFAULT)));
        Registry.register(Registry.wrap(Service.class, new Binding(3, Scope.DEFAULT)));
        Registry.register(Registry.wrap(Service.class, new Binding(4, Scope.DEFAULT)));
    }

    @Override
    public void handle(Object callee, Object args) {
        // Never succeeds: a null value throws NullPointerException, any other ClassCastException.
        if (callee == null) {
            // The cast runs first, so a null callee with non-null, non-Request args gives
            // ClassCastException.
            Request request = (Request) args;
            throw null;
        }
        throw new ClassCastException();
    }
}
