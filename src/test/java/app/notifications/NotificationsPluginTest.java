/*
 * Posts, cancels and sets up notifications through the activity's notifications channel, then
 * reads the outcome back from the shadow NotificationManager. call starts from a full, valid
 * argument map and lets a test override or null single keys, so each refusal check changes one
 * thing.
 */
package app.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import com.galnovel.app.MainActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;
import testing.Answer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsPluginTest {
    static final String OC = "com.galnovel.notifications.OPEN_CHAT";
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    NotificationManager nm = a.getSystemService(NotificationManager.class);

    Object call(String m, Object... kv) {
        Map<String, Object> p = new HashMap<>(Map.of("id", 7, "channelId", "galnovel.buzz.1",
                "title", "T", "text", "X", "visibility", "private"));
        // Keys and values come in pairs; a null value stays as a null entry, which HashMap allows
        // and Map.of would reject.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return Answer.call(a, "com.galnovel/notifications", m, p).value;
    }

    ShadowPendingIntent tap(int id) {
        // The pending intent that a tap on notification id would send.
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent);
    }

    @Test
    public void post() {
        // Deleting the channels first makes the checks below depend on createChannels alone.
        for (String id : new String[] {"galnovel.alert", "galnovel.discreet", "galnovel.buzz.1"}) {
            nm.deleteNotificationChannel(id);
        }
        assertEquals(true, call("createChannels"));
        assertNotNull(nm.getNotificationChannel("galnovel.alert"));
        assertNotNull(nm.getNotificationChannel("galnovel.discreet"));
        NotificationChannel buzz = nm.getNotificationChannel("galnovel.buzz.1");
        // The buzz channel gets the app's raw sound resource and the shared vibration pattern.
        assertEquals("android.resource://com.galnovel.app/raw/buzz_beep", buzz.getSound().toString());
        assertArrayEquals(NotificationChannels.VIBRATION_PATTERN, buzz.getVibrationPattern());

        // post adds sub text, a public version with its own title, and a tap intent carrying
        // openChat under OPEN_CHAT, with the notification id as request code.
        assertEquals(true, call("post", "subText", "S", "openChat", "c1", "publicTitle", "PT", "publicText", "PX"));
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("galnovel.buzz.1", n.getChannelId());
        assertEquals("T", shadowOf(n).getContentTitle());
        assertEquals("X", shadowOf(n).getContentText());
        assertEquals("S", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals(Notification.VISIBILITY_PRIVATE, n.visibility);
        assertEquals("PT", shadowOf(n.publicVersion).getContentTitle());
        assertEquals("c1", tap(7).getSavedIntent().getStringExtra(OC));
        assertEquals(7, tap(7).getRequestCode());
        assertEquals(true, call("cancel"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tapAndPublic() {
        // With secret visibility no public version is built, even with a public title and text.
        // With publicTitle alone none is built either.
        call("post", "id", 8, "visibility", "secret", "publicTitle", "PT", "publicText", "PX");
        call("post", "id", 9, "publicTitle", "PT");
        // Without openChat the tap intent carries no chat extra and uses request code 0.
        assertNull(tap(8).getSavedIntent().getStringExtra(OC));
        assertEquals(0, tap(8).getRequestCode());
        assertEquals(Notification.VISIBILITY_SECRET, shadowOf(nm).getNotification(8).visibility);
        assertNull(shadowOf(nm).getNotification(8).publicVersion);
        assertNull(shadowOf(nm).getNotification(9).publicVersion);
    }

    @Test
    public void refused() {
        // Each required key set to null refuses the post with false.
        for (String k : new String[] {"id", "channelId", "title", "text", "visibility"}) {
            assertEquals(k, false, call("post", k, null));
        }
        // A visibility of public is refused too.
        assertEquals(false, call("post", "visibility", "public"));
        assertEquals(false, call("cancel", "id", null));
        // With notifications disabled, post answers false and posts nothing.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(false, call("post"));
        assertEquals(0, shadowOf(nm).size());
    }
}
