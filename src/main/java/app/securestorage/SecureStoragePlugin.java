/*
 * Answers a "flush" call on a Flutter method channel by opening three legacy shared-preference
 * files on the calling thread, then handing them, with the call's result, to a task on a
 * single-thread worker. Attaching to the engine sets up the context, the worker and the channel
 * handler. Detaching removes the handler, shuts the worker down and nulls all three, so any later
 * "flush" gets a "detached" error instead of being queued. Any other method name is answered with
 * notImplemented.
 */
package app.securestorage;

import calls.CallRunnable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecureStoragePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

   /**
    * Names are read in this order by flush, and each one becomes one name/preferences pair.
    */
   public static final List LEGACY_PREFERENCE_NAMES =
         CollectionsKt.listOf(new String[]{
               "FlutterSecureStorageConfiguration:FlutterSecureStorage",
               "FlutterSecureKeyStorage",
               "FlutterSecureStorage"});

   /**
    * Bound to the main looper, so anything posted through it runs on the main thread.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());

   public MethodChannel channel;
   public Context context;
   public ExecutorService executor;
   public boolean attached;

   @Override
   public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.context = binding.applicationContext;
      // A single-thread executor runs tasks one at a time in submission order, so successive
      // flushes never overlap.
      this.executor = Executors.newSingleThreadExecutor();
      MethodChannel methodChannel =
            new MethodChannel(
                  binding.messenger,
                  "com.galnovel/secure_storage_flush");
      methodChannel.setMethodCallHandler(this);
      this.channel = methodChannel;
   }

   @Override
   public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      MethodChannel methodChannel = this.channel;
      if (methodChannel != null) {
         methodChannel.setMethodCallHandler(null);
      }

      this.channel = null;
      // shutdown lets already-queued tasks finish but accepts no new ones; nulling the field
      // afterwards makes onMethodCall report detached rather than submit to a stopped executor.
      ExecutorService service = this.executor;
      if (service != null) {
         service.shutdown();
      }

      this.executor = null;
      this.context = null;
   }

   @Override
   public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(call, "call");
      if (!"flush".equals(call.method)) {
         result.notImplemented();
      } else {
         Context appContext = this.context;
         Executor workerExecutor = this.executor;
         // Both are null before attach and after detach, and either being null is treated as
         // detached.
         if (appContext != null && workerExecutor != null) {
            // Pairs each legacy preference file name with its opened preferences
            Iterable names = LEGACY_PREFERENCE_NAMES;
            // The capacity is the list size, 3 here; 10 is only used when the argument is not a
            // collection.
            ArrayList preferences = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));
            Iterator iterator = names.iterator();

            while(iterator.hasNext()) {
               String name = (String) iterator.next();
               // Files are opened on the calling thread, and only the posted task runs on the
               // worker.
               SharedPreferences sharedPreferences =
                     appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
               preferences.add(new Pair(name, sharedPreferences));
            }

            // The result is not answered on this path; it goes to the worker task along with the
            // pairs.
            workerExecutor.execute(new CallRunnable(preferences, this, result, 14));
         } else {
            result.error("detached", "the engine is gone; nothing was flushed", null);
         }
      }

   }
}
