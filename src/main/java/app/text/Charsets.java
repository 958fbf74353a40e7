/*
 * Holds a shared UTF-8 charset that is resolved once, when the class loads.
 */
package app.text;

import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;

public abstract class Charsets {
   public static final Charset UTF_8;

   static {
      // Charset.forName throws if a name is unsupported, so the class fails to load rather than
      // keep a null.
      Charset charset = Charset.forName("UTF-8");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
      UTF_8 = charset;
      // The remaining lookups reuse one local and are thrown away; only their success is checked,
      // and only UTF-8 is kept.
      charset = Charset.forName("UTF-16");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
      charset = Charset.forName("UTF-16BE");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
      charset = Charset.forName("UTF-16LE");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
      charset = Charset.forName("US-ASCII");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
      charset = Charset.forName("ISO-8859-1");
      Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
   }
}
