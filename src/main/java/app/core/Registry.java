/*
 * Collects type-to-binding entries in one global list, in registration order. Duplicates stay as
 * separate entries, and Map.entry rejects a null type or binding. Each add copies the list, so a
 * reader iterates a snapshot.
 */
package app.core;

import app.registry.Binding;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the bindings that the registrars register, in the order they are registered.
 */
public final class Registry {
   public static final List<Map.Entry<Class<?>, Binding>> REGISTERED = new CopyOnWriteArrayList<>();

   private Registry() {
   }

   public static Map.Entry<Class<?>, Binding> wrap(Class<?> type, Binding binding) {
      return Map.entry(type, binding);
   }

   public static void register(Map.Entry<Class<?>, Binding> entry) {
      REGISTERED.add(entry);
   }
}
