package l4;

import static org.junit.Assert.*;

import org.junit.Test;
import q4.LockFreeLinkedListNode;
import q4.p_2;

public class JobNodeTest {
   static class N extends d0_2 {
      N(l0_2 j) { setJob(j); }
      public boolean k() { return true; }
      public void l(Throwable c) {}
   }

   static void link(LockFreeLinkedListNode a, LockFreeLinkedListNode b) {
      a.next = b;
      b.prev = a;
   }

   @Test public void single() {
      l0_2 job = new l0_2();
      N n = new N(job), o = new N(job);
      job.state = n;
      n.a();
      assertSame(z_2.j, job.state);
      n.a();
      assertSame(z_2.j, job.state);
      job.state = o;
      n.a();
      assertSame(o, job.state);
   }

   @Test public void list() {
      l0_2 job = new l0_2();
      o0_2 h = new o0_2();
      N a = new N(job), b = new N(job), c = new N(job);
      link(h, a); link(a, b); link(b, c); link(c, h);
      job.state = h;
      b.a();
      assertSame(c, a.next);
      assertSame(a, c.prev);
      assertSame(c, ((p_2) b.next).a);
      a.a();
      assertSame(c, h.next);
      assertSame(h, c.prev);
      a.a();
      assertSame(c, h.next);
      assertSame(c, ((p_2) a.next).a);
      c.a();
      assertSame(h, h.next);
      assertSame(h, h.prev);
      assertSame(h, job.state);
   }
}
