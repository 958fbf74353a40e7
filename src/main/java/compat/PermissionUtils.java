/*
 * Thin static wrappers over the Activity and Context permission methods.
 */
package compat;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission calls, on the framework's own methods (API 23 and later).
 */
public final class PermissionUtils {
   private PermissionUtils() {
   }

   public static int check(Context context, String permission) {
      // Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
      return context.checkSelfPermission(permission);
   }

   public static boolean shouldShowRationale(Activity activity, String permission) {
      return activity.shouldShowRequestPermissionRationale(permission);
   }

   public static void request(Activity activity, String[] permissions, int requestCode) {
      // The outcome arrives later in the activity's onRequestPermissionsResult, along with this
      // requestCode.
      activity.requestPermissions(permissions, requestCode);
   }
}
