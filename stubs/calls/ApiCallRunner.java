// Stand-in for Google Play services' call runner (a sign-in service, not served here): it answers a
// phone-number hint request with a PendingIntent for the hint picker, or fails when the service is
// unavailable.
package calls;

import android.app.PendingIntent;
import android.content.Intent;

import api.ActivityApiClient;

import app.task.TaskCompletionSource;

import options.ClientSettings;

public final class ApiCallRunner {
   public static final String ACTION_PHONE_HINT = "identity.action.PHONE_HINT";

   public final ActivityApiClient client;
   public final ClientSettings settings;
   public final int kind;
   public final boolean autoResolve;

   public ApiCallRunner(ActivityApiClient client, ClientSettings settings, int kind, boolean autoResolve) {
      this.client = client;
      this.settings = settings;
      this.kind = kind;
      this.autoResolve = autoResolve;
   }

   public void run(TaskCompletionSource source, int requestCode) {
      if (!ActivityApiClient.available) {
         source.setException(new IllegalStateException("the phone-number hint service is unavailable"));
         return;
      }
      Intent picker = new Intent(ACTION_PHONE_HINT).setPackage(client.activity.getPackageName());
      source.setResult(PendingIntent.getActivity(client.activity, requestCode, picker, PendingIntent.FLAG_IMMUTABLE));
   }
}
