/*
 * Computes the spread hash behind MapStorage's buckets and unlinks one matching entry from a
 * bucket chain. Removal only rewires links and returns the index, so the caller must still fill
 * the hole and lower the count.
 */
package app.common;

import app.registry.MapStorage;

import java.util.Objects;

/** The hashing and the chain unlinking that MapStorage and its views share. */
public final class HashSlots {
   private HashSlots() {
   }

   public static int hash(Object key) {
      int h = Objects.hashCode(key);
      // Folds the high half into the low bits so small masks still see it: 0x10000 becomes
      // 0x10001, which lands in bucket 1 of mask 7 rather than bucket 0.
      return h ^ (h >>> 16);
   }

   /**
    * Unlinks key's entry from its chain when its stored value equals value (any value when value is
    * MapStorage.NOT_FOUND), and answers its index; -1 when there is no such entry. The arrays are
    * left as they are.
    */
   public static int remove(Object key, Object value, int mask, Object table, int[] entries, Object[] keys,
         Object[] values) {
      int hash = hash(key);
      int[] buckets = (int[]) table;
      int previous = -1;
      for (int next = buckets[hash & mask]; next != 0; next = entries[next - 1] & mask) {
         int i = next - 1;
         // The hash bits stored above the mask act as a cheap filter before equals is called.
         if ((entries[i] & ~mask) == (hash & ~mask) && Objects.equals(key, keys[i])
               && (value == MapStorage.NOT_FOUND || Objects.equals(value, values[i]))) {
            if (previous == -1) {
               buckets[hash & mask] = entries[i] & mask;
            } else {
               entries[previous] = (entries[previous] & ~mask) | (entries[i] & mask);
            }
            return i;
         }
         previous = i;
      }
      return -1;
   }
}
