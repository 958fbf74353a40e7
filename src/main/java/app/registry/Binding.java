/*
 * Pairs a numeric id with a scope; both are fixed at construction.
 */
package app.registry;

public final class Binding {
   public final int id;
   public final Scope scope;

   public Binding(int id, Scope scope) {
      this.id = id;
      this.scope = scope;
   }
}
