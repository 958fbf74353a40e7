// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (Flutter's engine is not served here).
package io.flutter.plugin.common;

public final class MethodChannel {
   public final BinaryMessenger messenger;
   public final String name;

   public MethodChannel(BinaryMessenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public void setMethodCallHandler(MethodCallHandler handler) {
      messenger.setHandler(name, handler);
   }

   /** Sends a call to the Dart side, which records it; the Dart side here answers nothing. */
   public void invokeMethod(String method, Object arguments, Result callback) {
      // The callback is never called here; Flutter's channel hands it the Dart reply, error or
      // notImplemented.
      messenger.invoked.add(java.util.Map.entry(name, new MethodCall(method, arguments)));
   }

   public interface MethodCallHandler {
      void onMethodCall(MethodCall call, Result result);
   }

   public interface Result {
      void success(Object result);

      void error(String errorCode, String errorMessage, Object errorDetails);

      void notImplemented();
   }
}
