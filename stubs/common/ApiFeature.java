// Stand-in for Google Play services' API feature (a sign-in service, not served here).
package common;

public final class ApiFeature {
   public final String name;

   public ApiFeature(String name) {
      this.name = name;
   }
}
