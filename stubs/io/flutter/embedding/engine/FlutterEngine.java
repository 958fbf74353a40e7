// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (Flutter's engine is not served
// here): no Dart runs; its messenger is where a caller plays the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public final class FlutterEngine {
   private final BinaryMessenger messenger = new BinaryMessenger();
   private final PluginRegistry plugins;

   public FlutterEngine(Context context) {
      plugins = new PluginRegistry(
            new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
   }

   /**
    * Flutter returns a DartExecutor; this stub returns its messenger, with no Dart behind it.
    */
   public BinaryMessenger getDartExecutor() {
      return messenger;
   }

   public PluginRegistry getPlugins() {
      return plugins;
   }

   /** Detaches every plugin. */
   public void destroy() {
      plugins.removeAll();
   }
}
