/*
 * Packs one sink event into a Runnable, so the event is sent on whichever thread runs it, once per
 * run.
 */
package runnables;

import io.flutter.plugin.common.EventChannel;

/**
 * Sends "changed" to the sink.
 */
public final class PostedTask implements Runnable {
   public final int kind;
   public final EventChannel.EventSink sink;

   public PostedTask(int kind, EventChannel.EventSink sink) {
      this.kind = kind;
      this.sink = sink;
   }

   @Override
   public void run() {
      sink.success("changed");
   }
}
