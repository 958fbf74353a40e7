/*
 * Checks under Robolectric that AndroidApiCompat's helpers produce platform objects as asked: the
 * task description keeps its label and color, the decoder ends on the software allocator, and the
 * params builder keeps its paint.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.graphics.*;
import android.text.*;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiCompatTest {
   @Test public void wraps() throws Exception {
      ActivityManager.TaskDescription d = AndroidApiCompat.newTaskDescription("Chats", 0xFF336699);
      assertEquals("Chats", d.getLabel());
      assertEquals(0xFF336699, d.getPrimaryColor());

      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // A 2x2 bitmap compressed to PNG gives decodeBitmap real image bytes, so its header callback
      // runs.
      Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
      // A one-element array lets the lambda store the allocator it saw, as a lambda can only
      // capture effectively final locals.
      int[] alloc = {-1};
      ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), (dec, info, src) -> {
         AndroidApiCompat.setSoftwareAllocator(dec);
         alloc[0] = dec.getAllocator();
      });
      assertEquals(ImageDecoder.ALLOCATOR_SOFTWARE, alloc[0]);

      TextPaint paint = new TextPaint();
      PrecomputedText.Params.Builder b = AndroidApiCompat.newParamsBuilder(paint);
      assertSame(paint, b.build().getTextPaint());
      // buildParams is only called, so the test checks just that it does not throw.
      AndroidApiCompat.buildParams(b);
   }
}
