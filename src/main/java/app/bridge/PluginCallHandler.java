/*
 * One handler class serves several method channels: the constructor's kind picks a branch in
 * onMethodCall, and each branch checks the method name and answers notImplemented for any name it
 * does not handle. Kinds 0 and 2 through 7 have their own branches, and any other kind falls to
 * the branch that hands over the activity's pending chat. Some branches keep a result open across
 * calls: the phone-hint result lives on the activity until a listener answers it, and the
 * permission result lives in a static holder until the prompt returns. Both block a second request
 * while set. The deep link and chat are handed over once. Platform reads that may throw are
 * wrapped so Dart gets false or null instead of an error, except the SIM list, which reports error
 * codes.
 */
package app.bridge;

import api.ActivityApiClient;

import callbacks.ActivityRunner;

import calls.ApiCallRunner;

import common.ApiFeature;

import format.ByteFormatter;

import host.ResultAdapter;

import identity.ClientFactory;

import identity.Features;

import options.ClientOptions;

import options.ClientSettings;

import requests.RequestBuilder;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import compat.PermissionUtils;
import compat.PendingPermissionRequest;
import compat.SimInfoReader;

import app.task.OnFailureListener;
import app.task.Task;
import app.task.TaskExecutors;

import com.galnovel.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import notifications.NotificationHelper;

import app.text.Charsets;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.util.List;

/**
 * Answers the app's native method channels; {@code kind} selects which channel an instance
 * serves. It also receives the failure of the phone-number hint request.
 */
public final class PluginCallHandler implements MethodChannel.MethodCallHandler, OnFailureListener
{
	/**
	 * Supplies the context for every platform call and holds the pending results and hand-over
	 * values that the branches read and clear.
	 */
	public final MainActivity activity;
	/**
	 * Fixed per instance; the phone-hint branch builds an instance with 1 only so it can act as
	 * the failure listener.
	 */
	public final int kind;

	public PluginCallHandler (MainActivity activity, int kind)
	{
		this.activity = activity;
		this.kind = kind;
	}

	/**
	 * Each path either answers the result once or stores it for a later callback, so no Dart call
	 * is left waiting.
	 */
	@Override
	public void onMethodCall (MethodCall call, MethodChannel.Result result)
	{
		switch (kind)
		{
			case 0:
			{
				if (!"requestPhoneNumber".equals (call.method))
				{
					result.notImplemented();

					return;
				}

				// One phone-number hint at a time: a second request while one is pending
				// answers null.
				if (activity.phoneHintResult != null)
				{
					result.success (null);

					return;
				}

				// Stored before the request goes out, so the listeners can find it and a second
				// request in the meantime answers null.
				activity.phoneHintResult = result;

				// Asks Play Services for a phone-number hint; the outcome arrives in the
				// listeners added below.
				ActivityApiClient client = new ClientFactory (activity, new ClientOptions());

				ClientSettings settings = new ClientSettings (0);

				RequestBuilder builder = RequestBuilder.create();

				builder.features	 = new ApiFeature[] { Features.PHONE_HINT };
				builder.runner		 = new ApiCallRunner (client, settings, 5, false);
				
				builder.requestCode	 = 1653;
				
				// The task completes asynchronously; this method returns right after attaching
				// listeners, leaving the Dart result open.
				Task task = client.request (0, builder.build());
				
				// Both listeners run on the main thread, so the activity's stored result is only
				// touched from that thread.
				task.addOnSuccessListener (TaskExecutors.MAIN_THREAD,
					new ResultAdapter (19,
					new ActivityRunner (4, activity)));
				// The new instance shares the activity, so its onFailure answers and clears the
				// same stored result.
				task.addOnFailureListener (TaskExecutors.MAIN_THREAD, new PluginCallHandler (activity, 1));
				
				return;
			}
			case 2:
			{
				if (!"compose".equals (call.method))
				{
					result.notImplemented();

					return;
				}

				String to = call.argument ("to");

				String msg	 = call.argument ("body");

				// A missing or blank recipient, or a missing body, answers false without opening
				// anything; an empty body is still accepted.
				if ((to == null) || StringsKt.isBlank (to) || (msg == null))
				{
					result.success (false);

					return;
				}

				// The smsto URI carries the recipient, and the sms_body extra pre-fills the text.
				Intent send	= new Intent (Intent.ACTION_SENDTO, Uri.fromParts ("smsto", to, null))
				.putExtra ("sms_body", msg);

				try
				{
					activity.startActivity (send);

					// True means an app opened the compose screen, not that a message was sent.
					result.success (true);
				}
				catch (ActivityNotFoundException e)
				{
					Log.w ("Kestrel", "sms: no app takes ACTION_SENDTO");

					result.success (false);
				}

				return;
			}
			case 3:
			{
				// The application context is enough for the SIM and settings reads.
				Context context	 = activity.getApplicationContext();

				switch (call.method)
				{
					case "activeSims":
					{
						try
						{
							result.success (SimInfoReader.readActiveSims (context));
						}
						catch (SecurityException denied)
						{
							result.error ("no_permission", "READ_PHONE_STATE is not granted", null);
						}
						catch (Exception e)
						{
							Log.w ("Kestrel", "sim: the active SIM list failed", e);

							result.error ("failed", e.getClass().getSimpleName(), null);
						}

						return;
					}

					case "airplaneMode":
					{

						// Ends up holding either a Boolean or a failure wrapper. For example, a
						// stored value of 1 gives true, while 0 or an absent setting gives false.
						// A failed read also answers false, so it looks the same as airplane mode
						// being off.
						Object on;

						try
						{
							on = Settings.Global.getInt (context.getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
						}
						catch (Throwable t)
						{
							on = ResultKt.createFailure (t);
						}

						result.success (!(on instanceof Result.Failure)
						? on
						:	false);

						return;
					}

					default:
						result.notImplemented();
				}

				return;
			}
			case 4:
			{
				// A null method name becomes the empty string, because a switch on a null string
				// would throw; it then reaches notImplemented.
				switch (call.method != null ? call.method : "")
				{
					case "openUpdatePage":
					{
						// The target arrives as the bare argument; any non-string argument becomes
						// null and opens nothing.
						Object value = call.arguments;

						String target = (value instanceof String)
						? (String) value
						:	null;

						List<String> urls = null;

						// An unknown target leaves urls null, so nothing is started and false is
						// answered.
						if ("website".equals (target))
						{
							urls = CollectionsKt.listOf ("https://kestrel.example/get");
						}
						else if ("security".equals (target))
						{
							urls = CollectionsKt.listOf ("https://kestrel.example/security");
						}
						else if ("play".equals (target))
						{
							// The store-app URI is tried first, with the web listing as the
							// fallback when no app takes it.
							urls = CollectionsKt.listOf (new String[] { "market://details?id=com.kestrel.messenger",
								"https://play.google.com/store/apps/details?id=com.kestrel.messenger" });
						}

						boolean opened = false;

						if (urls != null)
						{
							// The first target that some installed app opens wins.
							for (String url : urls)
							{
								// NEW_TASK opens the page in its own task, and BROWSABLE matches
								// only activities that accept links from a browser.
								Intent view = new Intent (Intent.ACTION_VIEW, Uri.parse (url))
									.addCategory (Intent.CATEGORY_BROWSABLE)
									.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

								try
								{
									activity.startActivity (view);

									opened = true;

									break;
								}
								catch (ActivityNotFoundException e)
								{
									// Only a missing handler moves on to the next URL; if every
									// URL fails, opened stays false.
									Log.w ("Kestrel", "update page: no app opens this target");
								}
							}
						}

						result.success (opened);

						return;
					}

					case "version":
						// These are fixed values, not read from the installed package.
						result.success ("1.0.0 (1)");

						return;

					case "versionCode":
						result.success (1);

						return;

					case "deviceFacts":
					{
						Object access;

						try
						{
							access = new NotificationHelper (activity).manager.areNotificationsEnabled();
						}
						catch (Throwable t)
						{
							access = ResultKt.createFailure (t);
						}

						// A failed check becomes null, so Dart sees a Boolean when the state is
						// known and null otherwise.
						Object notificationsEnabled	 = (access instanceof Result.Failure)
						? null
						:	access;

						Object battery;

						try
						{
							Object service = activity.getSystemService (Context.POWER_SERVICE);

							// A missing or unexpected power service gives null, the same as a
							// failure.
							PowerManager pm = (service instanceof PowerManager)
							? (PowerManager) service
							:	null;

							if (pm != null)
							{
								battery = pm.isIgnoringBatteryOptimizations (activity.getPackageName());
							}
							else
							{
								battery = null;
							}
						}
						catch (Throwable t)
						{
							battery = ResultKt.createFailure (t);
						}

						Object batteryUnrestricted = (battery instanceof Result.Failure)
						? null
						:	battery;

						// Entries may be null: abi when the device lists no ABIs (otherwise it is
						// the first, preferred one) and the two checks when they fail.
						result.success (MapsKt.mapOf
						(new Pair ("manufacturer", Build.MANUFACTURER),
							new Pair ("model", Build.MODEL),
							new Pair ("abi",
								Build.SUPPORTED_ABIS.length == 0
							? null
							:	Build.SUPPORTED_ABIS[0]),
							new Pair ("sdkInt", Build.VERSION.SDK_INT),
							new Pair ("release", Build.VERSION.RELEASE),
							new Pair ("notificationsEnabled", notificationsEnabled),
							new Pair ("batteryUnrestricted", batteryUnrestricted)));

						return;
					}
					default:
						result.notImplemented();
				}

				return;
			}
			case 5:
			{

				// Answers "granted", "denied", "blocked" or "notApplicable". Notifications keep a
				// persisted "asked" flag, so a permission the user refused for good reads as
				// blocked while one never asked for reads as denied.
				String permission	 = call.argument ("permission");

				// A null permission argument matches no name, so both status and ask answer
				// notApplicable for it.
				switch (call.method != null ? call.method : "")
				{
					case "openSettings":
					{
						boolean opened = false;

						try
						{
							// Opens this app's system details page; any exception answers false.
							activity.startActivity (new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts ("package", activity.getPackageName(), null))
								.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK));

							opened = true;
						}
						catch (Exception e)
						{
						}

						result.success (opened);

						return;
					}

					case "status":
					{
						// Stays notApplicable for unknown names, and for battery optimisation when
						// the power service is missing.
						String status = "notApplicable";

						if ("notifications".equals (permission))
						{
							// Before Android 13, notifications need no runtime grant.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
							{
								status = "notApplicable";
							}
							else if (PermissionUtils.check (activity, Manifest.permission.POST_NOTIFICATIONS)
								== PackageManager.PERMISSION_GRANTED)
							{
								status = "granted";
							}
							else if (!activity.getSharedPreferences ("galnovel_permission_asks", Context.MODE_PRIVATE)
								.getBoolean ("notifications", false)
								|| PermissionUtils.shouldShowRationale (activity, Manifest.permission.POST_NOTIFICATIONS))
							{
								status = "denied";
							}
							else
							{
								status = "blocked";
							}
						}
						else if ("phoneState".equals (permission))
						{
							if (PermissionUtils.check (activity, Manifest.permission.READ_PHONE_STATE)
								== PackageManager.PERMISSION_GRANTED)
							{
								status = "granted";
							}
							else if (PermissionUtils.shouldShowRationale (activity, Manifest.permission.READ_PHONE_STATE))
							{
								status = "denied";
							}
							else
							{
								status = "blocked";
							}
						}
						else if ("ignoreBatteryOptimizations".equals (permission))
						{
							Object service = activity.getSystemService (Context.POWER_SERVICE);

							PowerManager pm = (service instanceof PowerManager)
							? (PowerManager) service
							:	null;

							if (pm != null)
							{
								// Granted means the app is exempt from battery optimisation; it is
								// only read here, never requested.
								status = pm.isIgnoringBatteryOptimizations (activity.getPackageName())
								? "granted"
								:	"denied";
							}
						}

						result.success (status);

						return;
					}

					case "ask":
					{
						String noRequest	 = "notApplicable";

						// Battery optimisation and unknown names are never prompted for.
						if ("ignoreBatteryOptimizations".equals (permission)
							|| ((!"phoneState".equals (permission))
							&& (!"notifications".equals (permission))))
						{
							result.success (noRequest);

							return;
						}

						if ("notifications".equals (permission))
						{
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
							{
								result.success (noRequest);

								return;
							}
						}

						String current;

						// Repeats the status logic so that an already granted permission returns
						// without a prompt.
						if ("notifications".equals (permission))
						{
							if (PermissionUtils.check (activity, Manifest.permission.POST_NOTIFICATIONS)
								== PackageManager.PERMISSION_GRANTED)
							{
								current = "granted";
							}
							else if (!activity.getSharedPreferences ("galnovel_permission_asks", Context.MODE_PRIVATE)
								.getBoolean ("notifications", false)
								|| PermissionUtils.shouldShowRationale (activity, Manifest.permission.POST_NOTIFICATIONS))
							{
								current = "denied";
							}
							else
							{
								current = "blocked";
							}
						}
						else
						{
							current = (PermissionUtils.check (activity, Manifest.permission.READ_PHONE_STATE)
								== PackageManager.PERMISSION_GRANTED)
							? "granted"
							:	PermissionUtils.shouldShowRationale (activity, Manifest.permission.READ_PHONE_STATE)
							? "denied"
							:	"blocked";
						}

						if ("granted".equals (current))
						{
							result.success ("granted");

							return;
						}

						// Only one permission prompt may be pending at a time.
						if (PendingPermissionRequest.pending != null)
						{
							// The first pending result stays in place; this call is answered at
							// once.
							result.success ("denied");

							return;
						}

						final int requestCode = "notifications".equals (permission)
						? 4712
						:	4713;

						// Set before the prompt so the permission callback can answer it; until
						// then, further asks answer denied.
						PendingPermissionRequest.pending = result;

						// Persist the "asked" flag before the prompt opens.
						if ("notifications".equals (permission))
						{
							// commit writes synchronously, unlike apply, so the flag is stored
							// before the prompt can be refused.
							activity.getSharedPreferences ("galnovel_permission_asks", Context.MODE_PRIVATE)
								.edit()
								.putBoolean ("notifications", true)
								.commit();
						}

						String[] permissions;

						if ("phoneState".equals (permission))
						{
							permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
						}
						else
						{

							// From API 33.
							permissions = new String[] { Manifest.permission.POST_NOTIFICATIONS };
						}

						// Returns with the result still open; it is answered later through
						// PendingPermissionRequest.pending.
						PermissionUtils.request (activity, permissions, requestCode);

						return;
					}

					default:
						result.notImplemented();
				}

				return;
			}
			case 6:
			{

				String phoneMark;

				switch (call.method != null ? call.method : "")
				{
					case "clearAll":
					{
						Object service = activity.getSystemService (Context.ACTIVITY_SERVICE);

						ActivityManager am = (service instanceof ActivityManager)
						? (ActivityManager) service
						:	null;

						// False when the activity service is missing or the platform refuses to
						// clear the data.
						result.success ((am != null) && am.clearApplicationUserData());

						return;
					}

					case "phoneMark":
					{
						Object res;

						// A salted SHA-256 of the Android ID, as lowercase hex.
						try
						{
							phoneMark = Settings.Secure.getString (activity.getContentResolver(),
								Settings.Secure.ANDROID_ID);

							// A missing or empty ID answers null instead of hashing the prefix
							// alone.
							if ((phoneMark == null) || (phoneMark.length() == 0))
							{
								res = null;
							}
							else
							{
								MessageDigest digest = MessageDigest.getInstance ("SHA-256");

								// The fixed prefix goes in front of the ID before hashing, so the
								// mark is not a plain hash of the ID; changing the prefix changes
								// every device's mark.
								byte[] bytes = digest.digest ("kestrel-phone-mark-v1:".concat (phoneMark)
									.getBytes (Charsets.UTF_8));

								// Empty separator, prefix and postfix with limit -1 join all 32
								// digest bytes with no truncation.
								res = ArraysKt.joinToString (bytes, "", "", "", -1, "...", new ByteFormatter (3));
							}
						}
						catch (Throwable t)
						{
							res = ResultKt.createFailure (t);
						}
						// Any failure while reading or hashing answers null.
						result.success (!(res instanceof Result.Failure)
						? res
						:	null);

						return;
					}

					default:
						result.notImplemented();
				}

				return;
			}
			case 7:
			{
				// The deep-link channel handles only take; the next take answers null until the
				// activity stores a new link.
				if (!"take".equals (call.method))
				{
					result.notImplemented();

					return;
				}

				// Handed over once, then cleared.
				result.success (activity.pendingDeepLink);
				activity.pendingDeepLink = null;

				return;
			}
			default:
			{
				// Every other kind lands here and hands over the pending chat the same way, once,
				// then clears it.
				if (!"take".equals (call.method))
				{
					result.notImplemented();

					return;
				}

				result.success (activity.pendingChat);
				activity.pendingChat = null;

				return;
			}
		}
	}

	/**
	 * Answers the stored phone-hint result with null so Dart is not left waiting, then clears it
	 * so a new request can start.
	 */
	@Override
	public void onFailure (Exception e)
	{
		Log.w ("Kestrel", "phone hint: Play Services refused the request", e);

		if (activity.phoneHintResult != null)
		{
			activity.phoneHintResult.success (null);
		}

		activity.phoneHintResult = null;
	}
}
