/*
 * Starts MainActivity under Robolectric and calls the secure-storage flush channel as Dart would,
 * through Answer. flush checks that the reply waits for the plugin's executor and then the main
 * looper, and that the legacy preference files exist afterwards; detached keeps the channel
 * handler across the activity's destruction.
 */
package app.securestorage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galnovel.app.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testing.Answer;

@RunWith(RobolectricTestRunner.class)
public class SecureStoragePluginTest {
    static final String CH = "com.galnovel/secure_storage_flush";
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity a = c.get();

    @Test
    public void flush() throws Exception {
        // Index 1 relies on the order in which MainActivity adds its plugins.
        SecureStoragePlugin p = (SecureStoragePlugin) a.getFlutterEngine().getPlugins().plugins.get(1);
        Answer r = Answer.call(a, CH, "flush", null);
        p.executor.submit(() -> {}).get();
        // Even after the executor has run a no-op queued behind the flush, there is no reply yet,
        // because the reply is delivered through the main looper.
        assertEquals(0, r.count);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, r.value);
        for (Object n : SecureStoragePlugin.LEGACY_PREFERENCE_NAMES) {
            assertTrue(new File(a.getDataDir(), "shared_prefs/" + n + ".xml").exists());
        }
    }

    @Test
    public void detached() {
        assertTrue(Answer.call(a, CH, "wipe", null).notImplemented);
        MethodChannel.MethodCallHandler h =
                (MethodChannel.MethodCallHandler) a.getFlutterEngine().getDartExecutor().handlers.get(CH);
        c.destroy();
        Answer r = new Answer();
        h.onMethodCall(new MethodCall("flush", null), r);
        assertEquals("detached", r.error);
    }
}
