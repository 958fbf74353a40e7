// Stand-in for Flutter's io.flutter.plugin.common.MethodCall (Flutter's engine is not served here).
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: a method name and its arguments, a Map or a bare value. */
public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** The argument under key; null when there are no arguments; a bare value throws ClassCastException. */
   @SuppressWarnings("unchecked")
   public <T> T argument(String key) {
      // A JSONObject argument throws here, whereas Flutter's MethodCall reads the key from it.
      return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
   }
}
