/*
 * Checks registry classes on the plain JVM. Loading each registrar adds its entries to
 * Registry.REGISTERED. The config wrappers keep builder objects and reject wrong types, and
 * KeyWrapper compares by the key it copied. MapStorage's views and iterators act like a HashMap's,
 * both in its plain layout and once it moves to a delegate.
 */
package app.registry;

import static org.junit.Assert.*;

import app.config.Builder;
import app.core.Registry;
import app.hooks.Handler;
import app.hooks.Request;
import app.keys.KeyBuilder;
import app.store.StoreBuilder;
import java.util.*;
import org.junit.Test;

public class RegistryTest {
    /**
     * Every C hashes to 7, so distinct keys always collide while equals still tells them apart by
     * v.
     */
    record C(int v) { public int hashCode() { return 7; } }

    @Test public void registers() throws Exception {
        Class<?>[] ks = {SingleEntryRegistrar.class, SingleEntryRegistrarB.class, SingleEntryRegistrarC.class,
            FourEntryRegistrar.class, FourEntryRegistrarB.class, FiveEntryRegistrar.class, FiveEntryRegistrarB.class};
        int[] n = {1, 1, 1, 4, 4, 5, 5};
        for (int k = 0; k < ks.length; k++) {
            int from = Registry.REGISTERED.size();
            // A class literal does not initialize its class but reading INSTANCE does, so a
            // registrar's entries appear between the two size reads.
            Handler h = (Handler) ks[k].getField("INSTANCE").get(null);
            List<Map.Entry<Class<?>, Binding>> got = Registry.REGISTERED.subList(from, Registry.REGISTERED.size());
            assertEquals(n[k], got.size());
            for (int i = 0; i < got.size(); i++) {
                assertEquals(Service.class, got.get(i).getKey());
                // ids run from 1 upward within each registrar, in registration order.
                assertEquals(i + 1, got.get(i).getValue().id);
                assertEquals(Scope.DEFAULT, got.get(i).getValue().scope);
            }
            Request q = new Request() {};
            // With a null first argument, handle throws NullPointerException for a Request or null
            // and ClassCastException for a String; passing the handler itself first throws
            // ClassCastException.
            assertThrows(NullPointerException.class, () -> h.handle(null, q));
            assertThrows(NullPointerException.class, () -> h.handle(null, null));
            assertThrows(ClassCastException.class, () -> h.handle(null, "x"));
            assertThrows(ClassCastException.class, () -> h.handle(h, q));
        }
    }

    @Test public void configs() throws Exception {
        Builder b = new Builder();
        Header hd = new Header();
        KeyBuilder kb = new KeyBuilder();
        Token t1 = new Token(), t2 = new Token();
        Limits l = new Limits();
        b.header = hd; b.session = new KeyWrapper(kb); b.first = t1; b.second = t2; b.limits = l;
        ConfigBundle c = new ConfigBundle(b);
        // ConfigBundle keeps the very objects the builder held.
        assertSame(hd, c.header); assertSame(b.session, c.session);
        assertSame(t1, c.first); assertSame(t2, c.second); assertSame(l, c.limits);
        // For each field a null stays null, and an object of the wrong type (Limits in header,
        // Header elsewhere) makes the constructor throw ClassCastException.
        for (String f : new String[] {"header", "session", "first", "second", "limits"}) {
            Builder w = new Builder();
            assertNull(ConfigBundle.class.getField(f).get(new ConfigBundle(w)));
            Builder.class.getField(f).set(w, f.equals("header") ? l : hd);
            assertThrows(ClassCastException.class, () -> new ConfigBundle(w));
        }
        StoreBuilder sb = new StoreBuilder();
        // ConfigHolder keeps the same rule for store: null stays null, a Store is kept, and a
        // Token throws.
        assertNull(new ConfigHolder(sb).store);
        sb.store = new Store();
        assertSame(sb.store, new ConfigHolder(sb).store);
        sb.store = t1;
        assertThrows(ClassCastException.class, () -> new ConfigHolder(sb));

        KeyWrapper none = new KeyWrapper(kb);
        assertNull(none.key);
        kb.key = t1;
        // KeyWrapper reads kb.key when built, so a and a2 stay equal after kb.key moves to t2,
        // while other differs from them.
        KeyWrapper a = new KeyWrapper(kb), a2 = new KeyWrapper(kb);
        kb.key = t2;
        KeyWrapper other = new KeyWrapper(kb);
        assertEquals(a, a2); assertEquals(a.hashCode(), a2.hashCode());
        // Two wrappers with no key are equal; one with a key never equals one without, null, or
        // another type.
        assertEquals(none, new KeyWrapper(new KeyBuilder()));
        assertNotEquals(a, other); assertNotEquals(a, none); assertNotEquals(none, a);
        assertNotEquals(a, null); assertNotEquals(a, t1);
        kb.key = hd;
        assertThrows(ClassCastException.class, () -> new KeyWrapper(kb));
    }

    /**
     * A plain entry, so contains and remove get an entry MapStorage did not make.
     */
    static Map.Entry<Object, Object> e(Object k, Object v) { return new AbstractMap.SimpleEntry<>(k, v); }

    @Test public void views() {
        // Pass 0 puts five Integer keys; pass 1 puts MAX_CHAIN + 1 colliding keys, enough that
        // delegate() is no longer null.
        for (int chained = 0; chained < 2; chained++) {
            MapStorage m = new MapStorage();
            Set es = m.entrySet(), ks = m.keySet();
            assertFalse(es.remove(e("a", 1)));
            assertFalse(ks.remove("a"));
            int n = chained == 1 ? MapStorage.MAX_CHAIN + 1 : 5;
            for (int i = 0; i < n; i++) m.put(chained == 1 ? new C(i) : i, "v" + i);
            assertEquals(chained == 1, m.delegate() != null);
            Object a = chained == 1 ? new C(1) : 1, b = chained == 1 ? new C(2) : 2;
            assertEquals(n, es.size()); assertEquals(n, ks.size());
            assertTrue(es.contains(e(a, "v1")));
            assertFalse(es.contains(e(a, "v2")));
            assertFalse(es.contains(a));
            assertTrue(ks.contains(a)); assertFalse(ks.contains("v1"));
            Set seen = new HashSet();
            for (Object o : es) seen.add(o);
            // Every key, paired with its value, appeared while iterating entries, and n distinct
            // entries were seen.
            for (Object k : ks) assertTrue(seen.contains(e(k, m.get(k))));
            assertEquals(n, seen.size());
            // The bits above the lowest five stay put on failed removals. In the plain layout they
            // rise by one per successful removal: ch + 2 after two.
            int ch = m.metadata >>> 5;
            assertFalse(es.remove(e(a, "v2")));
            assertFalse(ks.remove("zz"));
            assertEquals(ch, m.metadata >>> 5);
            assertTrue(es.remove(e(a, "v1")));
            assertTrue(ks.remove(b));
            assertFalse(m.containsKey(a) || m.containsKey(b));
            assertEquals(n - 2, m.size()); assertEquals(n - 2, es.size());
            // Removing two of five keys leaves count at 3.
            if (chained == 0) { assertEquals(3, m.count); assertEquals(ch + 2, m.metadata >>> 5); }
            Iterator it = ks.iterator();
            it.next();
            // remove works once per next, and a second remove throws IllegalStateException.
            it.remove();
            assertThrows(IllegalStateException.class, it::remove);
            assertEquals(n - 3, m.size());
            m.put("new", 0);
            assertThrows(ConcurrentModificationException.class, it::next);
            ks.clear();
            assertTrue(m.isEmpty()); assertFalse(es.iterator().hasNext());
            assertNull(m.get(chained == 1 ? new C(3) : 3));
        }
    }

    @Test(timeout = 60000) public void staysAMap() {
        Random r = new Random(1);
        for (int round = 0; round < 30; round++) {
            MapStorage m = new MapStorage();
            Map<Object, Object> ref = new HashMap<>();
            // range runs from 2 to 61, small enough that keys repeat and removals hit.
            int range = 2 + r.nextInt(60);
            for (int step = 0; step < 200; step++) {
                int v = r.nextInt(range);
                // Rounds cycle through multiples of 8, plain small Integers and colliding C
                // records.
                Object k = round % 3 == 0 ? v * 8 : round % 3 == 1 ? v : new C(v);
                int op = r.nextInt(8);
                // Each operation must answer exactly what HashMap answers for the same call.
                if (op < 4) assertEquals(ref.put(k, step % 5), m.put(k, step % 5));
                else if (op == 4) assertEquals(ref.remove(k), m.remove(k));
                else if (op == 5) assertEquals(ref.entrySet().remove(e(k, 2)), m.entrySet().remove(e(k, 2)));
                else if (op == 6) assertEquals(ref.keySet().remove(k), m.keySet().remove(k));
                else {
                    Set seen = new HashSet(ref.entrySet());
                    for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry x = (Map.Entry) it.next();
                        assertTrue(seen.remove(x));
                        // About one entry in three is removed, through the iterator and from ref
                        // alike.
                        if (r.nextInt(3) == 0) { it.remove(); ref.remove(x.getKey()); }
                    }
                    // Every ref entry was met once, and no entry outside ref.
                    assertTrue(seen.isEmpty());
                }
                assertEquals(ref.size(), m.size());
                // Equality is checked both ways, so both equals methods must agree.
                assertEquals(ref, m);
                assertEquals(m, ref);
            }
        }
    }
}
