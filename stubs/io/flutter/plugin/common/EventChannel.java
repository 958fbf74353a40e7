// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (Flutter's engine is not served here).
package io.flutter.plugin.common;

public final class EventChannel {
   public final BinaryMessenger messenger;
   public final String name;

   public EventChannel(BinaryMessenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public void setStreamHandler(StreamHandler handler) {
      messenger.setHandler(name, handler);
   }

   public interface StreamHandler {
      void onListen(Object arguments, EventSink events);

      void onCancel(Object arguments);
   }

   /**
    * EventSink here has only success; Flutter's also declares error and endOfStream.
    */
   public interface EventSink {
      void success(Object event);
   }
}
