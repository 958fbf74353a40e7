/*
 * Carries one event type to an event sink. The identity check against the host's current callback
 * drops events from a callback that onCancel has cleared or that a newer listen has replaced.
 */
package dispatch;

import app.bridge.NetworkChangeCallback;

import host.HostContext;

import io.flutter.plugin.common.EventChannel;

/**
 * Sends type to the sink, unless the host has let go of the callback since it was posted.
 */
public final class NotifyRunnable implements Runnable {
   public final HostContext host;
   public final NetworkChangeCallback callback;
   public final EventChannel.EventSink sink;
   public final String type;

   public NotifyRunnable(HostContext host, NetworkChangeCallback callback, EventChannel.EventSink sink, String type) {
      this.host = host;
      this.callback = callback;
      this.sink = sink;
      this.type = type;
   }

   @Override
   public void run() {
      if (host.callback == callback) {
         sink.success(type);
      }
   }
}
