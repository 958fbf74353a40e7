/*
 * Drives MainActivity under Robolectric through the stub engine. It checks the channels, plugins
 * and notification channels set up at launch, and how deep links and open-chat extras from the
 * launch or from a new intent are validated, announced to Dart with an arrived call, and handed
 * over once through a take call. The static parsers are also tested directly with inputs that each
 * should reject.
 */
package com.galnovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Answer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Extra key read by takeOpenChatExtra.
     */
    private static final String EXTRA = "com.galnovel.notifications.OPEN_CHAT";

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Lists each call that the activity sent to Dart as "channel method", in order.
     */
    private static List<String> sent(MainActivity activity) {
        List<String> sent = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().invoked
                .forEach(e -> sent.add(e.getKey() + " " + e.getValue().method));
        return sent;
    }

    @Test
    public void launchConfiguresTheEngineAndChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        // Names come out sorted because the stub messenger keeps its handlers in a TreeMap.
        assertEquals("[com.galnovel/app_info, com.galnovel/deep_link, com.galnovel/device, "
                + "com.galnovel/network, com.galnovel/notifications, com.galnovel/open_chat, "
                + "com.galnovel/permissions, com.galnovel/phone_hint, com.galnovel/secure_storage_flush, "
                + "com.galnovel/sim, com.galnovel/sim_changes, com.galnovel/sms]",
                messenger.handlers.keySet().toString());
        assertEquals(2, activity.getFlutterEngine().getPlugins().plugins.size());
        List<String> ids = new ArrayList<>();
        for (NotificationChannel channel :
                activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            ids.add(channel.getId());
        }
        assertEquals(List.of("galnovel.alert", "galnovel.discreet", "galnovel.buzz.1"), ids);
    }

    @Test
    public void deepLinkIsSignalledAndTakenOnce() {
        String link = "https://links.example/j?c=abc";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view(link)).setup().get();
        // The launch link is announced with arrived only; the link itself is fetched with take.
        assertEquals(List.of("com.galnovel/deep_link arrived"), sent(activity));
        assertEquals(link, Answer.call(activity, "com.galnovel/deep_link", "take", null).value);
        // take hands the link over once, then answers null.
        assertNull(Answer.call(activity, "com.galnovel/deep_link", "take", null).value);

        activity.onNewIntent(view("oxy://join/xyz"));
        assertEquals(2, sent(activity).size());
        assertEquals("oxy://join/xyz", Answer.call(activity, "com.galnovel/deep_link", "take", null).value);
        assertEquals(true, Answer.call(activity, "com.galnovel/deep_link", "other", null).notImplemented);

        // Set up from a saved Bundle, as on a restore, the activity leaves pendingDeepLink null
        // despite the VIEW link.
        assertNull(Robolectric.buildActivity(MainActivity.class, view(link)).setup(new Bundle()).get()
                .pendingDeepLink);
    }

    @Test
    public void parseJoinLinkRejects() {
        // A true second argument rejects even this valid join link.
        assertNull(MainActivity.parseJoinLink(view("oxy://join/a"), true));
        assertNull(MainActivity.parseJoinLink(null, false));
        // Only ACTION_VIEW passes; another action with the same URI is rejected.
        assertNull(MainActivity.parseJoinLink(new Intent(Intent.ACTION_SEND, Uri.parse("oxy://join/a")), false));
        // A VIEW intent carrying flag 0x00100000 is rejected.
        assertNull(MainActivity.parseJoinLink(view("oxy://join/a").addFlags(0x00100000), false));
        assertNull(MainActivity.parseJoinLink(view("oxy://join/" + "a".repeat(246)), false));
        assertEquals(256, MainActivity.parseJoinLink(view("oxy://join/" + "a".repeat(245)), false).length());
        // Changing the scheme, host, path or oxy action of an accepted link each gives null.
        assertNull(MainActivity.parseJoinLink(view("http://links.example/j"), false));
        assertNull(MainActivity.parseJoinLink(view("https://other.example/j"), false));
        assertNull(MainActivity.parseJoinLink(view("https://links.example/k"), false));
        assertNull(MainActivity.parseJoinLink(view("oxy://leave/a"), false));
    }

    @Test
    public void openChatIsSignalledTakenOnceAndRemoved() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(EXTRA, "chat-7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(List.of("com.galnovel/open_chat arrived"), sent(activity));
        // The extra is removed from the activity's intent once it has been read.
        assertFalse(activity.getIntent().hasExtra(EXTRA));
        assertEquals("chat-7", Answer.call(activity, "com.galnovel/open_chat", "take", null).value);
        assertNull(Answer.call(activity, "com.galnovel/open_chat", "take", null).value);

        activity.onNewIntent(new Intent().putExtra(EXTRA, "chat-9"));
        // A new intent's chat id is stored in pendingChat.
        assertEquals("chat-9", activity.pendingChat);
    }

    @Test
    public void takeOpenChatExtraRejects() {
        Intent tooLong = new Intent().putExtra(EXTRA, "c".repeat(65));
        assertNull(MainActivity.takeOpenChatExtra(tooLong, false));
        // A too-long value is removed from the intent even though it is rejected.
        assertFalse(tooLong.hasExtra(EXTRA));
        // Empty is rejected, and 64 characters is the longest value accepted.
        assertNull(MainActivity.takeOpenChatExtra(new Intent().putExtra(EXTRA, ""), false));
        assertEquals(64, MainActivity.takeOpenChatExtra(new Intent().putExtra(EXTRA, "c".repeat(64)), false).length());
        // As with parseJoinLink, a true second argument, flag 0x00100000 or a missing extra gives
        // null.
        assertNull(MainActivity.takeOpenChatExtra(new Intent().putExtra(EXTRA, "c"), true));
        assertNull(MainActivity.takeOpenChatExtra(new Intent().putExtra(EXTRA, "c").addFlags(0x00100000), false));
        assertNull(MainActivity.takeOpenChatExtra(new Intent(), false));
    }
}
