/*
 * Checks that GeneratorSequence yields the seed first, then the function applied to each previous
 * value, and stops at null.
 */
package sequences;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class SequenceTest {
   @Test public void generates() {
      int[] calls = {0};
      Iterator<Object> it = new GeneratorSequence(() -> 1, x -> { calls[0]++; return (int) x < 3 ? (int) x + 1 : null; }).iterator();
      assertTrue(it.hasNext());
      assertTrue(it.hasNext());
      assertEquals(1, it.next());
      assertEquals(2, it.next());
      assertEquals(3, it.next());
      assertFalse(it.hasNext());
      assertFalse(it.hasNext());
      assertThrows(NoSuchElementException.class, it::next);
      // The function ran three times, 1 to 2, 2 to 3 and 3 to null; repeated hasNext calls did not
      // call it again.
      assertEquals(3, calls[0]);
      assertFalse(new GeneratorSequence(() -> null, x -> x).iterator().hasNext());
   }
}
