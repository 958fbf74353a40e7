/*
 * Exposes a MapStorage as a Set of either entries or keys. Each operation goes to the storage's
 * delegate Map when delegate() returns one. Otherwise it works directly on the storage's arrays
 * and hash table. The view keeps no state beyond mode and map, so changes through it show in the
 * storage at once.
 */
package app.registry;

import app.common.HashSlots;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/** Set view over a {@link MapStorage}: its entries when {@code mode} is 0, otherwise its keys. */
public final class MapView extends AbstractSet {

    public final int mode;
    public final MapStorage map;

    public MapView(MapStorage map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    /**
     * Both clear and size go straight to the storage, so both modes report the same size and
     * clearing either view empties the map.
     */
    @Override public void clear() { map.clear(); }

    @Override
    public boolean contains(Object o) {
        switch (mode) {
            case 0:
                {
                    Map delegate = map.delegate();
                    if (delegate != null) {
                        return delegate.entrySet().contains(o);
                    }
                    // Without a delegate, an entry matches only if its key is found and the value
                    // stored at that index equals its value, with null matching null. Objects that
                    // are not entries never match.
                    if (o instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) o;
                        int index = map.indexOf(entry.getKey());
                        if (index != -1 && Objects.equals(map.valueArray()[index], entry.getValue())) {
                            return true;
                        }
                    }
                    return false;
                }
            default:
                return map.containsKey(o);
        }
    }

    @Override
    public Iterator iterator() {
        switch (mode) {
            case 0:
                {
                    Map delegate = map.delegate();
                    // MapViewIterator numbers its modes the other way round: 1 walks entries and 0
                    // walks keys.
                    return delegate != null ? delegate.entrySet().iterator() : new MapViewIterator(map, 1);
                }
            default:
                {
                    Map delegate = map.delegate();
                    return delegate != null ? delegate.keySet().iterator() : new MapViewIterator(map, 0);
                }
        }
    }

    @Override
    public boolean remove(Object o) {
        switch (mode) {
            case 0:
                {
                    Map delegate = map.delegate();
                    if (delegate != null) {
                        return delegate.entrySet().remove(o);
                    }
                    if (o instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) o;
                        // When needsAllocation() is true, nothing is removed and false is
                        // returned.
                        if (!map.needsAllocation()) {
                            int mask = map.hashMask();
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            Object table = map.table;
                            Objects.requireNonNull(table);
                            // A result of -1 leaves the map unchanged and yields false; any other
                            // result is the slot index used to finish the removal.
                            int index = HashSlots.remove(
                                    key, value, mask, table, map.entryArray(), map.keyArray(), map.valueArray());
                            if (index != -1) {
                                // These three updates happen only after a successful slot removal;
                                // count falls by exactly one for each removed entry.
                                map.removeEntry(index, mask);
                                map.count--;
                                map.metadata += 32;
                                return true;
                            }
                        }
                    }
                    return false;
                }
            default:
                {
                    Map delegate = map.delegate();
                    // Key removal counts as a success when removeKey returns anything other than
                    // the MapStorage.NOT_FOUND sentinel.
                    return delegate != null ? delegate.keySet().remove(o) : map.removeKey(o) != MapStorage.NOT_FOUND;
                }
        }
    }

    @Override public int size() { return map.size(); }
}
