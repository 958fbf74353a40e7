/*
 * Checks how JobNode.dispose detaches a node from its JobSupport, whether the job's state is that
 * node alone or a NodeList ring.
 */
package jobs;

import static org.junit.Assert.*;

import org.junit.Test;
import lockfree.LockFreeLinkedListNode;
import lockfree.Removed;

public class JobNodeTest {
   static class N extends JobNode {
      N(JobSupport j) { setJob(j); }
      public boolean k() { return true; }
      public void l(Throwable c) {}
   }

   static void link(LockFreeLinkedListNode a, LockFreeLinkedListNode b) {
      a.next = b;
      b.prev = a;
   }

   @Test public void single() {
      JobSupport job = new JobSupport();
      N n = new N(job), o = new N(job);
      job.state = n;
      // Disposing the node that is the whole state resets the state to EmptyState.ACTIVE; a second
      // dispose, or a different current node, leaves the state alone.
      n.dispose();
      assertSame(EmptyState.ACTIVE, job.state);
      n.dispose();
      assertSame(EmptyState.ACTIVE, job.state);
      job.state = o;
      n.dispose();
      assertSame(o, job.state);
   }

   @Test public void list() {
      JobSupport job = new JobSupport();
      NodeList h = new NodeList();
      N a = new N(job), b = new N(job), c = new N(job);
      link(h, a); link(a, b); link(b, c); link(c, h);
      job.state = h;
      b.dispose();
      assertSame(c, a.next);
      assertSame(a, c.prev);
      // A disposed node's next becomes a Removed marker that holds the successor it had.
      assertSame(c, ((Removed) b.next).ref);
      a.dispose();
      assertSame(c, h.next);
      assertSame(h, c.prev);
      a.dispose();
      assertSame(c, h.next);
      assertSame(c, ((Removed) a.next).ref);
      c.dispose();
      // Removing the last node leaves h linked to itself and still the job's state.
      assertSame(h, h.next);
      assertSame(h, h.prev);
      assertSame(h, job.state);
   }
}
