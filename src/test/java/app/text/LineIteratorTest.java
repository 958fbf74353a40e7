/*
 * Checks how LineIterator splits text and that it keeps the Iterator contract, plus the name of
 * Charsets.UTF_8.
 */
package app.text;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class LineIteratorTest {
   static List<Object> lines(String s) {
      List<Object> l = new ArrayList<>();
      new LineIterator(s).forEachRemaining(l::add);
      return l;
   }

   @Test public void splits() {
      // \n, \r\n and a lone \r each end a line, so "c\r\rd" gives c, an empty line, then d; a
      // trailing break and empty input each yield one empty line.
      assertEquals(List.of("a", "b", "c", "", "d", ""), lines("a\nb\r\nc\r\rd\n"));
      assertEquals(List.of("x"), lines("x"));
      assertEquals(List.of(""), lines(""));
      assertEquals("UTF-8", Charsets.UTF_8.name());
   }

   @Test public void end() {
      LineIterator it = new LineIterator("a\r\n");
      assertTrue(it.hasNext());
      assertTrue(it.hasNext());
      assertEquals("a", it.next());
      assertEquals("", it.next());
      assertFalse(it.hasNext());
      assertThrows(NoSuchElementException.class, it::next);
      assertThrows(UnsupportedOperationException.class, it::remove);
   }
}
