/*
 * Checks the app.task library: one-time completion, delivery of each outcome to its own listeners,
 * continuations that copy or follow an outcome, and cancellation through a TaskSource. MAIN_THREAD
 * work waits on Robolectric's main looper until idle runs it, while the tests expect BACKGROUND
 * work to be done before the completing call returns.
 */
package app.task;

import static app.task.TaskExecutors.BACKGROUND;
import static app.task.TaskExecutors.MAIN_THREAD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * MAIN_THREAD listeners and dispatchers run only when this drains the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records "s" plus the result, the exception itself, "x" for cancel and "c" for any
     * completion, in firing order; the cancel listener always uses BACKGROUND.
     */
    static List<Object> watch(Task t, Executor ex) {
        List<Object> l = new ArrayList<>();
        t.addOnSuccessListener(ex, r -> l.add("s" + r));
        t.addOnFailureListener(ex, l::add);
        t.addOnCanceledListener(BACKGROUND, () -> l.add("x"));
        t.addListener(ex, k -> l.add("c"));
        return l;
    }

    static Object out(Task t) {
        // Null while pending; cancel is checked before the exception.
        return !t.complete ? null : t.canceled ? "x" : t.exception != null ? t.exception : t.result;
    }

    @Test
    public void completesOnceOnMainThread() {
        TaskCompletionSource s = new TaskCompletionSource();
        List<Object> l = watch(s.task, MAIN_THREAD);
        s.setResult(1);
        assertTrue(l.isEmpty());
        idle();
        assertEquals(List.of("s1", "c"), l);
        // Once the task is complete, its setters throw, the try forms return false, and
        // trySetResult(3) leaves the result at 1.
        assertThrows(IllegalStateTaskException.class, () -> s.task.setResult(2));
        assertThrows(IllegalStateTaskException.class, () -> s.task.setException(new Exception()));
        assertThrows(IllegalStateTaskException.class, () -> s.task.setCanceled());
        assertFalse(s.task.trySetResult(2));
        assertFalse(s.trySetException(new Exception()));
        s.trySetResult(3);
        assertEquals(1, s.task.getResult());
        assertTrue(s.task.isSuccessful());
        // Listeners added after completion fire at once with the stored outcome; the earlier list
        // gets no repeat.
        assertEquals(List.of("s1", "c"), watch(s.task, BACKGROUND));
        assertEquals(List.of("s1", "c"), l);
    }

    @Test
    public void outcomesReachOnlyTheirListeners() {
        Exception e = new Exception();
        TaskCompletionSource f = new TaskCompletionSource();
        List<Object> l = watch(f.task, BACKGROUND);
        assertTrue(f.trySetException(e));
        assertEquals(List.of(e, "c"), l);
        assertFalse(f.task.isSuccessful());
        // getResult on a failed task throws IllegalStateTaskException with the original exception
        // as its cause.
        assertSame(e, assertThrows(IllegalStateTaskException.class, f.task::getResult).getCause());
        Task c = new Task();
        l = watch(c, BACKGROUND);
        c.setCanceled();
        assertEquals(List.of("x", "c"), l);
        assertFalse(c.isSuccessful());
        assertEquals(List.of("x", "c"), watch(c, BACKGROUND));
        assertFalse(c.trySetResult(1));
    }

    static Task chain(Task src, TaskListener d) {
        // Puts the dispatcher straight on src's queue, so it fires when src completes; src must
        // still be pending.
        src.listenerQueue.add(d);
        return src;
    }

    @Test
    public void continuationCopiesOutcome() {
        Exception e = new Exception();
        Continuation read = t -> t.getResult() + "b";
        Task[] d = new Task[3];
        for (int i = 0; i < 3; i++) {
            Task src = chain(new Task(), new ContinuationDispatcher(MAIN_THREAD, read, d[i] = new Task(), 0));
            if (i == 0) src.setResult("a");
            if (i == 1) src.setException(e);
            if (i == 2) src.setCanceled();
        }
        // d[0] stays pending until idle runs the continuation; then "a" becomes "ab", while the
        // failure and the cancel reach d[1] and d[2] unchanged.
        assertNull(out(d[0]));
        idle();
        assertEquals("ab", out(d[0]));
        assertSame(e, out(d[1]));
        assertEquals("x", out(d[2]));
    }

    @Test
    public void continuationFollowsReturnedTask() {
        Task inner = new Task(), d = new Task(), n = new Task();
        // With 1 as the last argument, the returned task is followed: d completes only when inner
        // does, with inner's outcome; a null return fails with NullPointerException.
        chain(new Task(), new ContinuationDispatcher(BACKGROUND, t -> inner, d, 1)).setResult(0);
        assertNull(out(d));
        inner.setResult("z");
        assertEquals("z", out(d));
        chain(new Task(), new ContinuationDispatcher(BACKGROUND, t -> null, n, 1)).setResult(0);
        assertTrue(out(n) instanceof NullPointerException);
        Task c = new Task(), dc = new Task();
        chain(new Task(), new ContinuationDispatcher(BACKGROUND, t -> c, dc, 1)).setResult(0);
        c.setCanceled();
        assertEquals("x", out(dc));
    }

    @Test
    public void successContinuation() {
        Exception e = new Exception();
        List<Object> seen = new ArrayList<>();
        Task inner = new Task();
        SuccessContinuation sc = r -> {
            seen.add(r);
            if (r == null) throw e;
            return inner;
        };
        Task ok = new Task(), thrown = new Task(), failed = new Task(), canceled = new Task();
        // sc runs on success, even when the result is null; a task it returns, or an exception it
        // throws, decides the destination's failure.
        chain(new Task(), new TaskListenerDispatcher(BACKGROUND, sc, ok)).setResult(1);
        inner.setException(e);
        assertSame(e, out(ok));
        chain(new Task(), new TaskListenerDispatcher(BACKGROUND, sc, thrown)).setResult(null);
        assertSame(e, out(thrown));
        chain(new Task(), new TaskListenerDispatcher(BACKGROUND, sc, failed)).setException(e);
        assertSame(e, out(failed));
        chain(new Task(), new TaskListenerDispatcher(BACKGROUND, sc, canceled)).setCanceled();
        assertEquals("x", out(canceled));
        // A source failure and a source cancel passed through without calling sc.
        assertEquals(java.util.Arrays.asList(1, null), seen);
    }

    @Test
    public void sourceCancels() {
        TaskSource ts = new TaskSource();
        TaskCompletionSource a = new TaskCompletionSource(ts), b = new TaskCompletionSource(ts);
        ts.cancel();
        // Cancelling the source completes nothing at once; the cancel arrives through the main
        // looper.
        assertNull(out(a.task));
        b.setResult(1);
        idle();
        assertEquals("x", out(a.task));
        // b completed before the looper ran, so it keeps its result of 1.
        assertEquals(1, out(b.task));
        // A completion source made after cancel() is canceled as well, once the looper runs.
        TaskCompletionSource late = new TaskCompletionSource(ts);
        idle();
        assertEquals("x", out(late.task));
    }
}
