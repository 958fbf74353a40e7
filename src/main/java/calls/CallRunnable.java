/*
 * Takes pairs whose second element is a SharedPreferences and commits an editor for each on the
 * current thread. It then posts the combined outcome through the plugin's main handler.
 */
package calls;

import android.content.SharedPreferences;

import app.securestorage.SecureStoragePlugin;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import java.util.List;

/**
 * Runs on the plugin's worker: commits each legacy preference file, then answers on the plugin's
 * main handler whether every commit succeeded.
 */
public final class CallRunnable implements Runnable {
   public final List preferences;
   public final SecureStoragePlugin plugin;
   public final MethodChannel.Result result;
   public final int kind;

   public CallRunnable(List preferences, SecureStoragePlugin plugin, MethodChannel.Result result, int kind) {
      this.preferences = preferences;
      this.plugin = plugin;
      this.result = result;
      this.kind = kind;
   }

   @Override
   public void run() {
      boolean committed = true;
      for (Object named : preferences) {
         SharedPreferences preference = (SharedPreferences) ((Pair) named).getSecond();
         // &= does not short-circuit, so every file is committed even after one fails. An empty
         // list answers true.
         committed &= preference.edit().commit();
      }
      boolean answer = committed;
      // The answer is posted because a Flutter method result must be delivered on the platform's
      // main thread.
      plugin.mainHandler.post(() -> result.success(answer));
   }
}
