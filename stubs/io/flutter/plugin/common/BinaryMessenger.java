// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (Flutter's engine is not served
// here). It routes by channel name, with no encoding, and lets a caller play the Dart side.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BinaryMessenger {
   /** The handler of each channel: a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler. */
   public final Map<String, Object> handlers = new TreeMap<>();
   /** What the Android side invoked, on every channel, in order. */
   public final List<Map.Entry<String, MethodCall>> invoked = new ArrayList<>();

   void setHandler(String channel, Object handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   /** The Dart side calls method on channel; a channel with no handler answers notImplemented. */
   public void send(String channel, MethodCall call, MethodChannel.Result result) {
      Object handler = handlers.get(channel);
      // The handler runs at once on the caller's thread; Flutter delivers Dart's messages later,
      // on the platform thread.
      if (handler instanceof MethodChannel.MethodCallHandler) {
         ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
      } else {
         result.notImplemented();
      }
   }

   /** The Dart side listens to an event channel. */
   public void listen(String channel, Object arguments, EventChannel.EventSink events) {
      ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, events);
   }

   /** The Dart side cancels its subscription to an event channel. */
   public void cancel(String channel, Object arguments) {
      ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
   }
}
