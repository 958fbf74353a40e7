// Stand-in for Google Play services' client settings (a sign-in service, not served here).
package options;

public final class ClientSettings {
   public final int kind;

   public ClientSettings(int kind) {
      this.kind = kind;
   }
}
