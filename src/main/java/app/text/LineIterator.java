/*
 * Splits a string into lines lazily, treating \n, \r and \r\n each as one terminator and returning
 * each line without it. hasNext scans ahead and caches the answer in state: 0 for unknown, 1 for a
 * line ready, 2 for done. next takes the cached line and resets state to 0.
 */
package app.text;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator, KMappedMarker {   
   public final String text;
   public int state;
   /**
    * Length of the terminator after the cached line: 1 or 2, or -1 when the line ran to the end of
    * the text.
    */
   public int delimiterLength;
   public int position;
   public int lineEnd;

   public LineIterator(String text) {
      super();
      this.text = text;
   }

   @Override
   public final boolean hasNext() {
      int state;
      int end;
      int newDelimiterLength;
      // Finds the next line terminator; "\r\n" counts as one two-character terminator
      updateState: {
         state = this.state;
         if (state != 0) {
            return state == 1;
         }

         state = this.delimiterLength;
         // A -1 left by the previous line means the text is used up, so iteration ends for good.
         if (state < 0) {
            this.state = 2;
            return false;
         }

         String string = this.text;
         int length;
         int index;
         end = length = string.length();
         for (index = this.position, length = string.length(); index < length;
               ++index) {
            char ch = string.charAt(index);
            if (ch == '\n' || ch == '\r') {
               end = index;
               // Example: in "a\r\nb" the scan stops at index 1 and sees \n next, so the length is
               // 2 and next moves position to 3.
               newDelimiterLength = (ch != '\r'
                     || !((index = index + 1) < string.length())
                     || string.charAt(index) != '\n') ? 1 : 2;
               break updateState;
            }
         }

         // With no terminator, the line runs to the end of the text; "a\n" therefore yields "a"
         // and then an empty line, and "" yields one empty line.
         end = index;
         newDelimiterLength = -1;
      }

      this.state = 1;
      this.delimiterLength = newDelimiterLength;
      this.lineEnd = end;
      return true;
   }

   @Override
   public final Object next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         this.state = 0;
         int start = this.position;
         // This skips past the terminator; after the last line it lands one short of the end, but
         // the -1 length stops hasNext first.
         this.position = this.delimiterLength + this.lineEnd;
         return text.subSequence(start, lineEnd).toString();
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
