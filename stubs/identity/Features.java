// Stand-in for Google Play services' feature list (a sign-in service, not served here).
package identity;

import common.ApiFeature;

public final class Features {
   public static final ApiFeature PHONE_HINT = new ApiFeature("phone_hint");

   private Features() {
   }
}
