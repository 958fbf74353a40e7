/*
 * Negative bytes print as unsigned, because %x adds 256 to a negative Byte: 10 gives 0a, and -1
 * gives ff.
 */
package format;

import kotlin.jvm.functions.Function1;

/**
 * A byte as two lowercase hex digits.
 */
public final class ByteFormatter implements Function1<Byte, CharSequence> {
   public final int kind;

   public ByteFormatter(int kind) {
      this.kind = kind;
   }

   @Override
   public CharSequence invoke(Byte value) {
      return String.format("%02x", value);
   }
}
