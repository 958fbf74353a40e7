package com.galnovel.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.api.ApiCallRunner;

import app.base.BaseActivity;

import app.channel.HostContext;
import app.channel.MethodResult;

import app.client.ClientFactory;

import app.common.PendingPermissionRequest;
import app.common.PermissionUtils;

import app.notifications.NotificationChannels;

import app.options.ClientOptions;

import b4.g;

public final class MainActivity extends BaseActivity {

    public static final int WORK_MANAGER_STATE = 0;

    public String pendingDeepLink;
    public HostContext deepLinkListener;
    public MethodResult permissionCallback;
    public HostContext chatListener;
    public HostContext pendingCallback;
    public String pendingChat;
    public ApiCallRunner helper;

    public static String parseJoinLink(Intent intent, boolean restored) {
        // A restored activity does not replay the launching intent's link.
        if (restored) return null;
        if (intent == null || !g.a(intent.getAction(), "android.intent.action.VIEW")) {
            return null;
        }
        // Ignore intents relaunched from the recents list.
        if ((intent.getFlags() & 0x00100000) != 0) return null;
        String raw = intent.getDataString();
        // The length cap applies to the raw string, before the URI is inspected.
        if (raw == null || raw.length() > 256) return null;

        Uri uri = intent.getData();
        if (uri == null) return null;
        boolean httpsToken = g.a(uri.getScheme(), "https")
                && g.a(uri.getHost(), "links.example")
                && g.a(uri.getPath(), "/j");
        boolean oxyToken =
                g.a(uri.getScheme(), "oxy") && g.a(uri.getHost(), "join");
        return (httpsToken || oxyToken) ? raw : null;
    }

    public static String takeOpenChatExtra(Intent intent, boolean restored) {
        // Same restore and recents rules as parseJoinLink.
        if (restored || intent == null) return null;
        if ((intent.getFlags() & 0x00100000) != 0) return null;
        String extra = intent.getStringExtra("com.galnovel.notifications.OPEN_CHAT");
        if (extra == null) return null;

        // Consume it so the extra is handled only once.
        intent.removeExtra("com.galnovel.notifications.OPEN_CHAT");
        // The extra is removed before the length check, so an empty or over-64-character value is
        // dropped and never seen again.
        return (extra.length() == 0 || extra.length() > 64) ? null : extra;
    }

    @Override

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 4711 is handled here. Every other code goes to the superclass.
        if (requestCode == 4711) {
            // A cancelled or failed result still completes the callback, with null.
            String result = null;
            // -1 is RESULT_OK. Any other result code leaves result null.
            if (resultCode == -1 && data != null) {
                try {
                    result = new ClientFactory(this, new ClientOptions())
                            .resolve(data);
                } catch (Exception e) {
                    result = null;
                }
            }

            MethodResult cb = this.permissionCallback;
            if (cb != null) {
                cb.complete(result);
            }
            // This is cleared after use, so a repeated result cannot complete the same callback
            // twice.
            this.permissionCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationChannels.createChannels(this);
        NotificationChannels.createBuzzChannel(this);
        // A non-null saved state means the activity is being restored, so the launch link is
        // skipped.
        String link = parseJoinLink(getIntent(), savedInstanceState != null);
        if (link != null) {
            pendingDeepLink = link;
            // The listener only gets a signal with no payload. The link itself stays in
            // pendingDeepLink.
            HostContext sink = this.deepLinkListener;
            if (sink != null) sink.dispatch("arrived", null, null);
        }

        String chat = takeOpenChatExtra(getIntent(), savedInstanceState != null);
        if (chat != null) {
            pendingChat = chat;
            HostContext sink = this.chatListener;
            if (sink != null) sink.dispatch("arrived", null, null);
        }
    }

    @Override

    public final void onNewIntent(Intent intent) {
        g.e(intent, "intent");
        super.onNewIntent(intent);

        // A new intent is never treated as a restore.
        String link = parseJoinLink(intent, false);
        if (link != null) {
            pendingDeepLink = link;
            HostContext sink = this.deepLinkListener;
            if (sink != null) sink.dispatch("arrived", null, null);
        }

        String chat = takeOpenChatExtra(intent, false);
        if (chat != null) {
            pendingChat = chat;
            HostContext sink = this.chatListener;
            if (sink != null) sink.dispatch("arrived", null, null);
        }
    }

    // onRequestPermissionsResult — complete the pending permission callback.

    @Override

    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        g.e(permissions, "permissions");
        g.e(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4713 is for phone state and 4712 is for notifications. Other codes leave the callback
        // untouched.
        if (requestCode != 4712 && requestCode != 4713) return;

        // An empty grantResults, such as from a cancelled dialog, counts as not granted.
        boolean granted =
                grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        String status;
        // For phone state, a fresh self-check can still report granted. Otherwise a rationale
        // means "denied" and no rationale means "blocked".
        if (requestCode == 4713) {
            status =
                    granted
                            ? "granted"
                            : PermissionUtils.checkSelf(this, Manifest.permission.READ_PHONE_STATE)
                                            == PackageManager.PERMISSION_GRANTED
                                    ? "granted"
                                    : PermissionUtils.shouldShowRationale(
                                                    this, Manifest.permission.READ_PHONE_STATE)
                                            ? "denied"
                                            : "blocked";
        } else {
            // Below API 33 notifications need no runtime permission.
            if (Build.VERSION.SDK_INT < 33) {
                status = "notApplicable";
            } else if (granted
                    || PermissionUtils.checkSelf(this, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                status = "granted";
            } else {
                // "blocked" needs both a recorded earlier ask and no rationale. A first denial
                // stays "denied".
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

        // This is a static holder, unlike the instance field that 4711 uses.
        MethodResult cb = PendingPermissionRequest.callback;
        if (cb != null) {
            // A granted result always reports "granted", even below API 33 where status is
            // "notApplicable".
            cb.complete(granted ? "granted" : status);
        }
        PendingPermissionRequest.callback = null;
    }
}
