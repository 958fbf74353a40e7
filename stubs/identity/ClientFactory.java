// Stand-in for Google Play services' sign-in client (a sign-in service, not served here).
package identity;

import android.app.Activity;
import android.content.Intent;

import api.ActivityApiClient;

import options.ClientOptions;

public final class ClientFactory extends ActivityApiClient {
   public ClientFactory(Activity activity, ClientOptions options) {
      super(activity, options);
   }

   /** The number that the picker returned under "phoneNumber"; throws when there is none. */
   public String resolve(Intent data) {
      String number = data.getStringExtra("phoneNumber");
      // Play services' sign-in client throws ApiException here; this stub throws
      // IllegalArgumentException.
      if (number == null) {
         throw new IllegalArgumentException("the picker returned no phone number");
      }
      return number;
   }
}
