/*
 * Stores a map in parallel arrays, with keys and values at the same index, packed densely in
 * insertion order. Each entry's hash bits and chain link share one int. A power-of-two bucket
 * table points into these chains, and put doubles it when the arrays fill. Removal moves the last
 * entry into the hole, so indexes are not stable. Once a chain reaches MAX_CHAIN, every entry is
 * copied into a LinkedHashMap kept in table, and the public calls forward to it. Structural
 * changes bump a counter in metadata, which MapViewIterator checks.
 */
package app.registry;

import app.common.HashSlots;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A compact hash map: keys, values and entries in parallel arrays, in insertion order, chained
 * from a table of buckets. A chain that grows too long hands the whole map over to a delegate
 * LinkedHashMap, which then serves every call.
 */
public final class MapStorage extends AbstractMap {
   /** What removeKey answers for a key that is not there. */
   public static final Object NOT_FOUND = new Object();
   /** A chain this long hands the map over to its delegate. */
   public static final int MAX_CHAIN = 8;

   /**
    * Null until allocated; then the buckets, an int[] holding each chain's first index plus one
    * (0 for none); or the delegate map once handed over.
    */
   public Object table;
   /** Per entry: its hash bits above the mask, and the next index of its chain plus one (0 at the end). */
   public int[] entries;
   public Object[] keys;
   public Object[] values;
   /** The low 5 bits give log2 of the table size; the rest counts changes. */
   public int metadata;
   public int count;

   public Map delegate() {
      return table instanceof Map ? (Map) table : null;
   }

   public boolean needsAllocation() {
      return table == null;
   }

   public int hashMask() {
      // With a table of 8 buckets the low bits hold 3, so the mask is 7. Before any allocation
      // they hold 0, and the mask is 0.
      return (1 << (metadata & 31)) - 1;
   }

   public int[] entryArray() {
      return entries;
   }

   public Object[] keyArray() {
      return keys;
   }

   public Object[] valueArray() {
      return values;
   }

   /** The index of key in the arrays, or -1. */
   public int indexOf(Object key) {
      if (needsAllocation()) {
         return -1;
      }
      int hash = HashSlots.hash(key);
      int mask = hashMask();
      // Each link is the next index plus one, so 0 ends the chain. A key matches only when its
      // stored high hash bits agree.
      for (int next = ((int[]) table)[hash & mask]; next != 0; next = entries[next - 1] & mask) {
         if ((entries[next - 1] & ~mask) == (hash & ~mask) && Objects.equals(key, keys[next - 1])) {
            return next - 1;
         }
      }
      return -1;
   }

   @Override
   public Object put(Object key, Object value) {
      Map delegate = delegate();
      if (delegate != null) {
         return delegate.put(key, value);
      }
      if (needsAllocation()) {
         allocate(8);
      }
      int index = indexOf(key);
      if (index != -1) {
         Object old = values[index];
         values[index] = value;
         return old;
      }
      int hash = HashSlots.hash(key);
      int chain = 0;
      // Counts the entries already in the new key's bucket. With MAX_CHAIN or more, the map is
      // handed over before the key is inserted.
      for (int next = ((int[]) table)[hash & hashMask()]; next != 0; next = entries[next - 1] & hashMask()) {
         chain++;
      }
      if (chain >= MAX_CHAIN) {
         return handOver().put(key, value);
      }
      // When the arrays are full the table doubles: with 4 entries in 8 buckets, the fifth new key
      // moves the map to 16 buckets and room for 8.
      if (count == keys.length) {
         allocate(2 * (hashMask() + 1));
      }
      // New entries go at index count, which keeps insertion order, and become the head of their
      // bucket's chain.
      link(count, hash);
      keys[count] = key;
      values[count] = value;
      count++;
      // Adding 32 leaves the 5 size bits intact and bumps the change count above them.
      metadata += 32;
      return null;
   }

   @Override
   public Object get(Object key) {
      Map delegate = delegate();
      if (delegate != null) {
         return delegate.get(key);
      }
      int index = indexOf(key);
      return index == -1 ? null : values[index];
   }

   @Override
   public boolean containsKey(Object key) {
      Map delegate = delegate();
      return delegate != null ? delegate.containsKey(key) : indexOf(key) != -1;
   }

   @Override
   public Object remove(Object key) {
      Map delegate = delegate();
      if (delegate != null) {
         return delegate.remove(key);
      }
      // NOT_FOUND is hidden here, so a missing key and a stored null both answer null.
      Object old = removeKey(key);
      return old == NOT_FOUND ? null : old;
   }

   /** Removes key from the arrays; its value, or NOT_FOUND. */
   public Object removeKey(Object key) {
      if (needsAllocation()) {
         return NOT_FOUND;
      }
      int mask = hashMask();
      int index = HashSlots.remove(key, NOT_FOUND, mask, table, entries, keys, values);
      if (index == -1) {
         return NOT_FOUND;
      }
      Object old = values[index];
      removeEntry(index, mask);
      count--;
      metadata += 32;
      return old;
   }

   /**
    * Fills the hole that an unlinked entry left at index with the last entry, and points the link
    * that led to the last entry at index. The caller lowers count.
    */
   public void removeEntry(int index, int mask) {
      int last = count - 1;
      // When the removed entry was already last, nothing moves. Example: with count 5 and index 1
      // removed, entry 4 moves to index 1. The link that held 5, either the bucket head or a
      // predecessor's low bits, becomes 2, and the predecessor keeps its hash bits.
      if (index < last) {
         keys[index] = keys[last];
         values[index] = values[last];
         entries[index] = entries[last];
         int[] buckets = (int[]) table;
         int bucket = HashSlots.hash(keys[last]) & mask;
         if (buckets[bucket] == last + 1) {
            buckets[bucket] = index + 1;
         } else {
            int i = buckets[bucket] - 1;
            while ((entries[i] & mask) != last + 1) {
               i = (entries[i] & mask) - 1;
            }
            entries[i] = (entries[i] & ~mask) | (index + 1);
         }
      }
      keys[last] = null;
      values[last] = null;
      entries[last] = 0;
   }

   @Override
   public int size() {
      Map delegate = delegate();
      return delegate != null ? delegate.size() : count;
   }

   @Override
   public void clear() {
      // Drops the arrays and any delegate too, so the next put starts again at 8 buckets.
      table = null;
      entries = null;
      keys = null;
      values = null;
      count = 0;
      metadata += 32;
   }

   @Override
   public Set entrySet() {
      return new MapView(this, 0);
   }

   @Override
   public Set keySet() {
      return new MapView(this, 1);
   }

   /** A table of tableSize buckets, holding up to half as many entries, the present ones relinked. */
   private void allocate(int tableSize) {
      // With half as many slots as buckets, every index plus one stays within the mask, so a link
      // fits in the low bits.
      int capacity = tableSize / 2;
      table = new int[tableSize];
      entries = new int[capacity];
      // Keys and values are copied across. Entries are rebuilt instead, because their stored hash
      // bits and links depend on the new mask.
      keys = keys == null ? new Object[capacity] : Arrays.copyOf(keys, capacity);
      values = values == null ? new Object[capacity] : Arrays.copyOf(values, capacity);
      metadata = (metadata & ~31) | Integer.numberOfTrailingZeros(tableSize);
      for (int i = 0; i < count; i++) {
         link(i, HashSlots.hash(keys[i]));
      }
   }

   private void link(int index, int hash) {
      int mask = hashMask();
      int[] buckets = (int[]) table;
      // Makes this entry the head of its bucket and keeps the old head as its next, so chains list
      // the newest entry first.
      entries[index] = (hash & ~mask) | buckets[hash & mask];
      buckets[hash & mask] = index + 1;
   }

   private Map handOver() {
      Map delegate = new LinkedHashMap();
      for (int i = 0; i < count; i++) {
         delegate.put(keys[i], values[i]);
      }
      // clear also bumps the change count, so open iterators fail. The delegate is stored after
      // clear, because clear resets table to null.
      clear();
      table = delegate;
      return delegate;
   }
}
