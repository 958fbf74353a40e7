// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry (Flutter's engine is not
// served here): the engine's plugins, attached as they are added.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

public final class PluginRegistry {
   public final List<FlutterPlugin> plugins = new ArrayList<>();
   private final FlutterPlugin.FlutterPluginBinding binding;

   public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
      this.binding = binding;
   }

   /**
    * Flutter ignores a plugin class added twice; this stub attaches it again.
    */
   public void add(FlutterPlugin plugin) {
      plugins.add(plugin);
      plugin.onAttachedToEngine(binding);
   }

   public void removeAll() {
      for (FlutterPlugin plugin : plugins) {
         plugin.onDetachedFromEngine(binding);
      }
      plugins.clear();
   }
}
