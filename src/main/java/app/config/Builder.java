/*
 * Five public untyped fields, set and read directly, with no checks.
 */
package app.config;

/** The untyped fields that a ConfigBundle takes. */
public final class Builder {
   public Object header;
   public Object session;
   public Object first;
   public Object second;
   public Object limits;
}
