// Stand-in for Google Play services' request builder (a sign-in service, not served here).
package requests;

import calls.ApiCallRunner;

import common.ApiFeature;

import java.util.Objects;

public final class RequestBuilder {
   public ApiFeature[] features;
   public ApiCallRunner runner;
   public int requestCode;

   public static RequestBuilder create() {
      return new RequestBuilder();
   }

   /** The request, once it has a runner. */
   public RequestBuilder build() {
      Objects.requireNonNull(runner, "a request needs a runner");
      return this;
   }
}
