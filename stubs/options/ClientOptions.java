// Stand-in for Google Play services' client options (a sign-in service, not served here): none are set.
package options;

public final class ClientOptions {
}
