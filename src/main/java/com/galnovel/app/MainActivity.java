/*
 * Hosts the Flutter UI: configureFlutterEngine adds two plugins, one method channel for each named
 * PluginCallHandler kind, and two HostContext event channels. Join links and open-chat ids from
 * the launching intent or a later one are filtered, kept in pendingDeepLink or pendingChat, and
 * announced by an "arrived" call with no arguments. Results for request 4711 and for permission
 * requests 4712 and 4713 become strings. Each is sent once to a waiting MethodChannel.Result,
 * which is then cleared.
 */
package com.galnovel.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.bridge.PluginCallHandler;
import app.notifications.NotificationChannels;
import app.notifications.NotificationsPlugin;
import app.securestorage.SecureStoragePlugin;

import calls.ApiCallRunner;

import compat.PendingPermissionRequest;
import compat.PermissionUtils;

import host.HostContext;

import identity.ClientFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import options.ClientOptions;

public final class MainActivity extends FlutterActivity {

    public static final int WORK_MANAGER_STATE = 0;

    /**
     * The only place the last accepted link is held, since "arrived" carries no arguments; a newer
     * link overwrites it.
     */
    public String pendingDeepLink;
    public MethodChannel deepLinkListener;
    /**
     * Answered and cleared in onActivityResult for request 4711.
     */
    public MethodChannel.Result phoneHintResult;
    public MethodChannel chatListener;
    public MethodChannel pendingCallback;
    /**
     * The last accepted open-chat id, kept the same way as pendingDeepLink.
     */
    public String pendingChat;
    public ApiCallRunner helper;

    /** The method channels, by PluginCallHandler kind; kind 1 only answers the hint's failure. */
    private static final String[] CHANNEL_NAMES = {
        "phone_hint", null, "sms", "sim", "app_info", "permissions", "device", "deep_link", "open_chat"
    };

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new NotificationsPlugin());
        flutterEngine.getPlugins().add(new SecureStoragePlugin());
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // The array index is the kind given to PluginCallHandler, so reordering the names changes
        // which handler each channel gets; null entries get no channel.
        for (int kind = 0; kind < CHANNEL_NAMES.length; kind++) {
            if (CHANNEL_NAMES[kind] == null) continue;
            MethodChannel channel = new MethodChannel(messenger, "com.galnovel/" + CHANNEL_NAMES[kind]);
            channel.setMethodCallHandler(new PluginCallHandler(this, kind));
            // onCreate and onNewIntent announce through these two channels; until they are set,
            // incoming items are only stored.
            if (kind == 7) deepLinkListener = channel;
            if (kind == 8) chatListener = channel;
        }
        new EventChannel(messenger, "com.galnovel/network").setStreamHandler(new HostContext(this, 0));
        new EventChannel(messenger, "com.galnovel/sim_changes").setStreamHandler(new HostContext(this, 1));
    }

    /**
     * Gives back the raw data string only for a fresh ACTION_VIEW intent whose data is at most 256
     * characters long and has one of two link forms; anything else gives null.
     */
    public static String parseJoinLink(Intent intent, boolean restored) {
        // A restored activity does not replay the launching intent's link.
        if (restored) return null;
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        // Ignore intents relaunched from the recents list.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return null;
        String raw = intent.getDataString();
        // The limit covers the whole string: 256 characters pass, 257 return null.
        if (raw == null || raw.length() > 256) return null;

        Uri uri = intent.getData();
        if (uri == null) return null;
        // The https form must match the path "/j" exactly, so a query string passes but a trailing
        // slash fails. The oxy form checks only scheme and host.
        boolean httpsToken = "https".equals(uri.getScheme())
                && "links.example".equals(uri.getHost())
                && "/j".equals(uri.getPath());
        boolean oxyToken =
                "oxy".equals(uri.getScheme()) && "join".equals(uri.getHost());
        return (httpsToken || oxyToken) ? raw : null;
    }

    public static String takeOpenChatExtra(Intent intent, boolean restored) {
        // Same restore and recents rules as parseJoinLink.
        if (restored || intent == null) return null;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return null;
        String extra = intent.getStringExtra("com.galnovel.notifications.OPEN_CHAT");
        if (extra == null) return null;

        // Consume it so the extra is handled only once.
        intent.removeExtra("com.galnovel.notifications.OPEN_CHAT");
        // The extra has already been removed even when it is rejected, so an empty id or one of 65
        // characters is dropped, not retried.
        return (extra.length() == 0 || extra.length() > 64) ? null : extra;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4711) {
            // A cancelled or failed result still completes the callback, with null.
            String result = null;
            // Any result code other than RESULT_OK leaves result null.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // Any exception while resolving is reported as a null success, never as an
                    // error.
                    result = new ClientFactory(this, new ClientOptions())
                            .resolve(data);
                } catch (Exception e) {
                    result = null;
                }
            }

            MethodChannel.Result cb = this.phoneHintResult;
            if (cb != null) {
                cb.success(result);
            }
            // Clearing the field keeps a later 4711 result from answering the same Result twice.
            this.phoneHintResult = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationChannels.createChannels(this);
        NotificationChannels.createBuzzChannel(this);
        // savedInstanceState is non-null after a restore, so both parsers return null and a
        // recreated activity does not deliver its launch link or chat again.
        String link = parseJoinLink(getIntent(), savedInstanceState != null);
        if (link != null) {
            pendingDeepLink = link;
            MethodChannel sink = this.deepLinkListener;
            if (sink != null) sink.invokeMethod("arrived", null, null);
        }

        String chat = takeOpenChatExtra(getIntent(), savedInstanceState != null);
        if (chat != null) {
            pendingChat = chat;
            MethodChannel sink = this.chatListener;
            if (sink != null) sink.invokeMethod("arrived", null, null);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);

        String link = parseJoinLink(intent, false);
        if (link != null) {
            pendingDeepLink = link;
            MethodChannel sink = this.deepLinkListener;
            if (sink != null) sink.invokeMethod("arrived", null, null);
        }

        String chat = takeOpenChatExtra(intent, false);
        if (chat != null) {
            pendingChat = chat;
            MethodChannel sink = this.chatListener;
            if (sink != null) sink.invokeMethod("arrived", null, null);
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests 4712 and 4713 go further; other codes get just the super handling.
        if (requestCode != 4712 && requestCode != 4713) return;

        // An empty grantResults counts as not granted, which leaves the status to the current
        // permission state.
        boolean granted =
                grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        String status;
        // For READ_PHONE_STATE, a permission already held gives "granted". Otherwise the status is
        // "denied" while a rationale should be shown, and "blocked" once it should not.
        if (requestCode == 4713) {
            status =
                    granted
                            ? "granted"
                            : PermissionUtils.check(this, Manifest.permission.READ_PHONE_STATE)
                                            == PackageManager.PERMISSION_GRANTED
                                    ? "granted"
                                    : PermissionUtils.shouldShowRationale(
                                                    this, Manifest.permission.READ_PHONE_STATE)
                                            ? "denied"
                                            : "blocked";
        } else {
            // Below Android 13 notifications need no runtime grant, so the status is
            // "notApplicable".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                status = "notApplicable";
            } else if (granted
                    || PermissionUtils.check(this, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                status = "granted";
            } else {
                // "blocked" needs both the saved asked flag and no rationale; a false flag gives
                // "denied" even when there is no rationale.
                boolean asked =
                        getSharedPreferences("galnovel_permission_asks", MODE_PRIVATE)
                                .getBoolean("notifications", false);
                status =
                        asked
                                        && !PermissionUtils.shouldShowRationale(
                                                this, Manifest.permission.POST_NOTIFICATIONS)
                                ? "blocked"
                                : "denied";
            }
        }

        MethodChannel.Result cb = PendingPermissionRequest.pending;
        if (cb != null) {
            // A grant overrides the computed status, so on Android 12 a grant reports "granted",
            // not "notApplicable".
            cb.success(granted ? "granted" : status);
        }
        PendingPermissionRequest.pending = null;
    }
}
