// Stand-in for Google Play services' API client (a sign-in service, not served here): it runs a
// request through the project's own app.task and hands back the task.
package api;

import android.app.Activity;

import app.task.Task;
import app.task.TaskCompletionSource;

import options.ClientOptions;

import requests.RequestBuilder;

public class ActivityApiClient {
   /** Whether the service answers; only a test sets it to false, which fails every request. */
   public static boolean available = true;

   public final Activity activity;
   public final ClientOptions options;

   public ActivityApiClient(Activity activity, ClientOptions options) {
      this.activity = activity;
      this.options = options;
   }

   public Task request(int method, RequestBuilder request) {
      TaskCompletionSource source = new TaskCompletionSource();
      request.runner.run(source, request.requestCode);
      return source.task;
   }
}
