/*
 * Registers a system callback when the Dart side listens and removes it on cancel. The live
 * callback is kept in a field, which posted events compare against. Any kind other than 0 takes
 * the subscription branch.
 */
package host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import app.bridge.NetworkChangeCallback;
import app.bridge.SubscriptionChangeListener;

import io.flutter.plugin.common.EventChannel;

/**
 * Hosts an event stream: kind 0 reports network changes, kind 1 SIM subscription changes. The
 * callback is registered while the Dart side listens and let go of on cancel.
 */
public final class HostContext implements EventChannel.StreamHandler {
   public final Context context;
   public final int kind;
   public final Handler handler = new Handler(Looper.getMainLooper());
   /** The registered callback, or null once let go of. */
   public Object callback;

   public HostContext(Context context, int kind) {
      // The application context outlives any activity, so holding it does not keep an activity
      // alive.
      this.context = context.getApplicationContext();
      this.kind = kind;
   }

   @Override
   public void onListen(Object arguments, EventChannel.EventSink events) {
      if (kind == 0) {
         NetworkChangeCallback network = new NetworkChangeCallback(this, events);
         callback = network;
         // The default network callback follows whichever network the system uses by default.
         context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(network);
      } else {
         SubscriptionChangeListener sims = new SubscriptionChangeListener(handler, events);
         callback = sims;
         context.getSystemService(SubscriptionManager.class).addOnSubscriptionsChangedListener(sims);
      }
   }

   @Override
   public void onCancel(Object arguments) {
      Object registered = callback;
      // Clearing the field first makes any NotifyRunnable still queued for this callback drop its
      // event.
      callback = null;
      // The instanceof checks also cover a cancel with nothing registered, which does nothing.
      if (registered instanceof NetworkChangeCallback) {
         context.getSystemService(ConnectivityManager.class)
               .unregisterNetworkCallback((NetworkChangeCallback) registered);
      } else if (registered instanceof SubscriptionChangeListener) {
         context.getSystemService(SubscriptionManager.class)
               .removeOnSubscriptionsChangedListener((SubscriptionChangeListener) registered);
      }
   }
}
