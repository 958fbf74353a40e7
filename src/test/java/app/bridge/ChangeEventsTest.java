/*
 * Drives the network and SIM event channels of a live activity under Robolectric and checks what
 * they emit. listen subscribes through the engine's messenger and returns the network callback it
 * registered, so tests can fire availability and capability changes by hand. expect drains the
 * main looper, then compares and clears the recorded events.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import com.galnovel.app.MainActivity;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class ChangeEventsTest {
    static final String NET = "com.galnovel/network", SIM = "com.galnovel/sim_changes";
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    BinaryMessenger m = a.getFlutterEngine().getDartExecutor();
    ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
    Network n1 = ShadowNetwork.newInstance(1), n2 = ShadowNetwork.newInstance(2);
    List<Object> ev = new ArrayList<>();

    void expect(Object... e) {
        // Events are posted to the main looper, so idle must run first; the network test shows the
        // list still empty before it does.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(e), ev);
        ev.clear();
    }

    NetworkCallback listen() {
        m.listen(NET, null, ev::add);
        // Takes the first registered network callback, which the subscription just added.
        return cm.getNetworkCallbacks().iterator().next();
    }

    NetworkCapabilities caps(boolean validated) {
        NetworkCapabilities c = ShadowNetworkCapabilities.newInstance();
        if (validated) shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return c;
    }

    @Test
    public void network() {
        NetworkCallback cb = listen();
        assertTrue(cb instanceof NetworkChangeCallback);
        cb.onAvailable(n1);
        assertTrue(ev.isEmpty());
        expect("available");
        m.cancel(NET, null);
        // Cancelling the stream must unregister the network callback as well.
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void networkChanges() {
        NetworkCallback cb = listen();
        // A network becoming available and then validated yields one available event and no
        // changed.
        cb.onAvailable(n1);
        cb.onCapabilitiesChanged(n1, caps(true));
        expect("available");
        // Losing validation emits nothing. Neither does validation of n2, which has not become
        // available.
        cb.onCapabilitiesChanged(n1, caps(false));
        cb.onCapabilitiesChanged(n2, caps(true));
        expect();
        // Regaining validation on n1 emits one changed, and the repeat with the same state adds
        // none.
        cb.onCapabilitiesChanged(n1, caps(true));
        cb.onCapabilitiesChanged(n1, caps(true));
        expect("changed");
        cb.onCapabilitiesChanged(n1, caps(false));
        // Once n2 becomes available and validated, one changed follows.
        cb.onAvailable(n2);
        cb.onCapabilitiesChanged(n2, caps(true));
        expect("changed");
        // Cancelling before the looper runs leaves nothing delivered from this last onAvailable.
        cb.onAvailable(n1);
        m.cancel(NET, null);
        expect();
    }

    @Test
    public void sims() {
        ShadowSubscriptionManager sm = shadowOf(a.getSystemService(SubscriptionManager.class));
        m.listen(SIM, null, ev::add);
        // Subscribing to SIM changes emits one changed straight away.
        expect("changed");
        // Setting the active subscription list, even to empty, emits changed, delivered only once
        // the looper runs.
        sm.setActiveSubscriptionInfoList(List.of());
        assertTrue(ev.isEmpty());
        expect("changed");
        m.cancel(SIM, null);
        // After cancel the same update reaches no listener.
        sm.setActiveSubscriptionInfoList(List.of());
        expect();
    }
}
