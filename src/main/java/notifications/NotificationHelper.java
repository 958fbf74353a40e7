/*
 * Looks up the platform NotificationManager once, from the given Context, and keeps it for
 * callers.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
   public final NotificationManager manager;

   public NotificationHelper(Context context) {
      manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
   }
}
