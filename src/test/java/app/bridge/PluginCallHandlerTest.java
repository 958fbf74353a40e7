/*
 * Calls the activity's method channels through Answer.call under Robolectric and checks each
 * reply. An Answer holds the replied value or error code, plus a count the tests read as replies
 * so far, so a count of 0 marks a call still waiting. Helpers such as hint, open, ask and status
 * each wrap one channel. Tests complete pending calls by invoking onActivityResult and
 * onRequestPermissionsResult directly.
 */
package app.bridge;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import api.ActivityApiClient;
import com.galnovel.app.MainActivity;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import testing.Answer;

@RunWith(RobolectricTestRunner.class)
public class PluginCallHandlerTest {
    MainActivity a;

    @Before public void up() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Restores the static flag that phoneHintNull clears, so a failed assertion there cannot leak
     * into other tests.
     */
    @After public void down() { ActivityApiClient.available = true; }

    Answer c(String ch, String m, Object args) { return Answer.call(a, "com.galnovel/" + ch, m, args); }

    /**
     * Runs the main looper so the request goes out, then checks the replies so far: 0 while
     * waiting for an activity result, 1 when answered at once.
     */
    Answer hint(int n) {
        Answer r = c("phone_hint", "requestPhoneNumber", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, r.count);
        return r;
    }

    /**
     * Feeds a result with the request code the hint flow uses, as phoneHint asserts.
     */
    void result(int code, Intent data) { a.onActivityResult(4711, code, data); }

    @Test public void phoneHint() {
        Answer r = hint(0);
        assertEquals(4711, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // A second request while the first is pending is answered null at once, and the first
        // still gets the number later.
        assertNull(hint(1).value);
        result(-1, new Intent().putExtra("phoneNumber", "+15550100"));
        assertEquals("+15550100", r.value);
    }

    @Test public void phoneHintNull() {
        Answer[] r = new Answer[4];
        r[0] = hint(0);
        // Result code 0 gives null even with a number in the extras, where -1 delivers it.
        result(0, new Intent().putExtra("phoneNumber", "1"));
        r[1] = hint(0);
        // Result -1 without the phoneNumber extra also gives null.
        result(-1, new Intent());
        // When sending the hint intent throws, the call answers null at once.
        shadowOf(a).setThrowIntentSenderException(true);
        r[2] = hint(1);
        shadowOf(a).setThrowIntentSenderException(false);
        hint(0);
        // A null data intent answers the pending request; its reply is not checked here.
        result(-1, null);
        // With ActivityApiClient unavailable the call answers null at once.
        ActivityApiClient.available = false;
        r[3] = hint(1);
        ActivityApiClient.available = true;
        // After restoring, a new request waits for a result again.
        hint(0);
        // Every recorded call got exactly one reply, and it was null.
        for (Answer x : r) { assertEquals(1, x.count); assertNull(x.value); }
    }

    @Test public void sms() {
        // compose starts an ACTION_SENDTO intent with the number as smsto data and the text as
        // sms_body, and answers true.
        assertEquals(true, c("sms", "compose", Map.of("to", "+15550100", "body", "hi")).value);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto", i.getData().getScheme());
        assertEquals("+15550100", i.getData().getSchemeSpecificPart());
        assertEquals("hi", i.getStringExtra("sms_body"));
    }

    @Test public void smsRefused() {
        // A blank or missing to, or a missing body, is refused with false; an empty body is
        // accepted.
        assertEquals(false, c("sms", "compose", Map.of("to", " ", "body", "x")).value);
        assertEquals(false, c("sms", "compose", Map.of("body", "x")).value);
        assertEquals(false, c("sms", "compose", Map.of("to", "1")).value);
        assertEquals(true, c("sms", "compose", Map.of("to", "1", "body", "")).value);
        // With activity checking on, nothing resolves the intent, so compose answers false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals(false, c("sms", "compose", Map.of("to", "1", "body", "x")).value);
    }

    @Test public void sim() {
        SubscriptionManager sm = a.getApplicationContext().getSystemService(SubscriptionManager.class);
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(7)
                .setSimSlotIndex(1).setCarrierName("Orange").setDisplayName("Work").setCountryIso("fr")
                .buildSubscriptionInfo());
        // activeSims answers one map per active subscription, keyed by the names below.
        assertEquals(List.of(Map.of("subscriptionId", 7, "slotIndex", 1, "carrierName", "Orange",
                "displayName", "Work", "countryIso", "fr")), c("sim", "activeSims", null).value);
        // airplaneMode follows the global AIRPLANE_MODE_ON setting and reads true once it is 1.
        assertEquals(false, c("sim", "airplaneMode", null).value);
        Settings.Global.putInt(a.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(true, c("sim", "airplaneMode", null).value);
        // Without the phone state permission, activeSims replies with the error no_permission, not
        // a value.
        shadowOf(sm).setReadPhoneStatePermission(false);
        assertEquals("no_permission", c("sim", "activeSims", null).error);
    }

    String open(String target) {
        // Answers the started activity's data, or null when openUpdatePage answered false and
        // nothing was started.
        if (!(Boolean) c("app_info", "openUpdatePage", target).value) return null;
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test public void appInfo() {
        assertEquals("https://kestrel.example/get", open("website"));
        // version joins the version name and, in parentheses, the version code.
        assertEquals("1.0.0 (1)", c("app_info", "version", null).value);
        assertEquals(1, c("app_info", "versionCode", null).value);
        // deviceFacts reports these shadow settings: notifications off, and battery optimizations
        // ignored for this package.
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        Map<?, ?> f = (Map<?, ?>) c("app_info", "deviceFacts", null).value;
        assertEquals(35, f.get("sdkInt"));
        assertEquals(false, f.get("notificationsEnabled"));
        assertEquals(true, f.get("batteryUnrestricted"));
    }

    @Test public void updateTargets() {
        // security and play open fixed pages; beta is no known target, so it answers false.
        assertEquals("https://kestrel.example/security", open("security"));
        assertEquals("market://details?id=com.kestrel.messenger", open("play"));
        assertNull(open("beta"));
        String web = "https://play.google.com/store/apps/details?id=com.kestrel.messenger";
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "web";
        ri.activityInfo.name = "Web";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)).addCategory(Intent.CATEGORY_BROWSABLE), ri);
        // With activity checking on, only the browsable web page resolves, so play falls back to
        // it and website answers false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals(web, open("play"));
        assertNull(open("website"));
        // openSettings answers false too while nothing resolves its intent.
        assertEquals(false, c("permissions", "openSettings", null).value);
    }

    Answer ask(String n) { return c("permissions", "ask", Map.of("permission", n)); }

    String status(String n) { return (String) c("permissions", "status", Map.of("permission", n)).value; }

    @Test public void permissions() {
        Answer r = ask("notifications");
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        // The notifications ask requests POST_NOTIFICATIONS under its own request code and waits
        // for the result.
        assertEquals(4712, p.requestCode);
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, p.requestedPermissions);
        // A grant result of 0 answers granted.
        a.onRequestPermissionsResult(4712, p.requestedPermissions, new int[] {0});
        assertEquals("granted", r.value);
        // openSettings then starts an activity whose data names this app's package.
        assertEquals(true, c("permissions", "openSettings", null).value);
        assertEquals("package:com.galnovel.app", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test public void permissionOutcomes() {
        // Before any ask, notifications reads denied and phoneState blocked.
        assertEquals("denied", status("notifications"));
        assertEquals("blocked", status("phoneState"));
        Answer r = ask("phoneState");
        assertEquals(4713, shadowOf(a).getLastRequestedPermission().requestCode);
        // An ask made while the phoneState request is pending answers denied at once.
        assertEquals("denied", ask("notifications").value);
        // A refusal while the platform would show a rationale answers denied, and status agrees.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        a.onRequestPermissionsResult(4713, new String[] {READ_PHONE_STATE}, new int[] {-1});
        assertEquals("denied", r.value);
        assertEquals("denied", status("phoneState"));
        // A refusal with no rationale to show answers blocked, and status turns blocked too.
        r = ask("notifications");
        a.onRequestPermissionsResult(4712, new String[] {POST_NOTIFICATIONS}, new int[] {-1});
        assertEquals("blocked", r.value);
        assertEquals("blocked", status("notifications"));
        // Once the permission is granted, ask answers granted at once.
        shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertEquals("granted", ask("phoneState").value);
        assertEquals("granted", status("phoneState"));
        // camera and ignoreBatteryOptimizations cannot be asked for here, so ask answers
        // notApplicable, while the battery status follows PowerManager.
        assertEquals("notApplicable", status("camera"));
        assertEquals("notApplicable", ask("camera").value);
        assertEquals("notApplicable", ask("ignoreBatteryOptimizations").value);
        assertEquals("denied", status("ignoreBatteryOptimizations"));
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        assertEquals("granted", status("ignoreBatteryOptimizations"));
    }

    @Test public void device() {
        // With ANDROID_ID set, phoneMark answers this fixed 64-character hex string.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("caee02a5ce80c0a1250575d6e7ac3f28d2e8a412ceb4b048057d50e17130bf61",
                c("device", "phoneMark", null).value);
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With ANDROID_ID unset the call still replies once, with null.
        Answer m = c("device", "phoneMark", null);
        assertEquals(1, m.count);
        assertNull(m.value);
        assertEquals(true, c("device", "clearAll", null).value);
    }
}
