/*
 * Iterates a MapStorage by array index, from 0 up to its current count, yielding each key or an
 * immutable key-value snapshot. It records the map's change counter at the start and again after
 * its own removals. next and remove throw ConcurrentModificationException when any other change
 * has bumped that counter; hasNext does not check it.
 */
package app.registry;

import java.util.AbstractMap;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a MapStorage's arrays in order: its entries when mode is 1, otherwise its keys. */
public final class MapViewIterator implements Iterator {
   public final MapStorage map;
   public final int mode;
   private int expectedChanges;
   private int index;
   private int last = -1;

   public MapViewIterator(MapStorage map, int mode) {
      this.map = map;
      this.mode = mode;
      this.expectedChanges = map.metadata >>> 5;
   }

   @Override
   public boolean hasNext() {
      return index < map.count;
   }

   @Override
   public Object next() {
      checkChanges();
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      last = index++;
      Object key = map.keys[last];
      // Entries are immutable snapshots, so setValue throws and later puts do not show through
      // them.
      return mode == 1 ? new AbstractMap.SimpleImmutableEntry(key, map.values[last]) : key;
   }

   @Override
   public void remove() {
      if (last < 0) {
         throw new IllegalStateException();
      }
      checkChanges();
      map.removeKey(map.keys[last]);
      // The last entry moved into the hole, so it is the next one to visit.
      index = last;
      last = -1;
      // Re-reads the counter so that this iterator's own removal is not taken for an outside
      // change.
      expectedChanges = map.metadata >>> 5;
   }

   private void checkChanges() {
      if (map.metadata >>> 5 != expectedChanges) {
         throw new ConcurrentModificationException();
      }
   }
}
