/*
 * Keeps the StoreBuilder's store, cast to Store, in a final field.
 */
package app.registry;

import app.store.StoreBuilder;

public final class ConfigHolder {
    public final Store store;

    public ConfigHolder(StoreBuilder init) {
        this.store = (Store) init.store;
    }
}
