// Stand-in for Flutter's io.flutter.embedding.engine.plugins.FlutterPlugin (Flutter's engine is not
// served here).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
   void onAttachedToEngine(FlutterPluginBinding binding);

   void onDetachedFromEngine(FlutterPluginBinding binding);

   /**
    * Flutter's binding offers getters, plus texture, platform view and asset access.
    */
   final class FlutterPluginBinding {
      public final Context applicationContext;
      public final BinaryMessenger messenger;

      public FlutterPluginBinding(Context applicationContext, BinaryMessenger messenger) {
         this.applicationContext = applicationContext;
         this.messenger = messenger;
      }
   }
}
