/*
 * Runs the real watcher threads against a live database and checks that a region-version stamp
 * reloads everything. It also checks that per-element stamps fire invalidation events, that
 * archiving a master breaks its slave, and that destroy stops all watcher threads. It further
 * checks prefetching and the stamp comparison rules of RuntimeWatcher.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.*;
import org.junit.jupiter.params.provider.*;
import pl.dormezo.hyperon.runtime.core.*;
import pl.dormezo.hyperon.runtime.sync.*;

class WatcherTest {

    static void await(Supplier<?> s, Object x) throws Exception {
        // Polls up to 50 times about 99 ms apart, roughly five seconds, then asserts once, so a
        // timeout shows the last value seen.
        for (int i = 0; i < 50 && !x.equals(s.get()); i++) Thread.sleep(99);
        assertEquals(x, s.get());
    }

    @Test
    void watchers() throws Exception {
        var db = new TestDb("INSERT INTO parameter (id, \"NAME\", slave, mastername) VALUES (9, 's', 1, 'demo.rate')",
            "INSERT INTO parameterlevel (id, parameter_id_out, leveltype, \"CODE\") VALUES (9, 9, 'output', 'rate')",
            "INSERT INTO functionimpl (id, \"TYPE\", body) VALUES (9, 'groovy', 'return 1')",
            "INSERT INTO function (id, \"NAME\", implementation_id) VALUES (9, 'g', 9)");
        var f = db.factory();
        f.setAutoStartWatchers(true);
        f.setWatcherStartDelaySeconds(2);
        f.setWatcherPauseSeconds(1);
        var ev = new java.util.concurrent.ConcurrentSkipListSet<>();
        f.setWatcherEventListener((t, x) -> ev.add(t + x.getCode()));
        // Taking a thread snapshot before create lets w hold exactly the threads the engine
        // started. Eight are expected, and all must stop after destroy.
        var t0 = Thread.getAllStackTraces().keySet();
        var e = f.create();
        var w = Thread.getAllStackTraces().keySet().stream().filter(t -> !t0.contains(t)).toList();
        var c = new HyperonContext();
        // Joins demo.rate, s, g and the event set, which starts as "2.01.51[]". The set is a
        // ConcurrentSkipListSet, so its string is sorted and stable.
        Supplier<?> s = () -> "" + e.get("demo.rate", c).get() + e.get("s", c).get() + e.call("g", c) + ev;
        assertEquals("2.01.51[]", s.get());
        // Only the region-version stamp moves here, and it is expected to reload the parameters
        // and the function together, which gives "332".
        db.exec("UPDATE parameterentry SET level3 = 3", "UPDATE functionimpl SET body = 'return 2'",
            "UPDATE regionversion SET lastupdate = NOW()");
        await(() -> ("" + s.get()).substring(0, 3), "332");
        // The per-element stamps are expected to fire events for g, demo.rate and its slave s, and
        // the new function body gives 3.
        db.exec("UPDATE functionimpl SET body = 'return 3'",
            "UPDATE parameter SET lastupdate = NOW() WHERE id = 1", "UPDATE function SET lastupdate = NOW()");
        await(s, "333[FUNCTIONg, PARAMETERdemo.rate, PARAMETERs]");
        assertEquals(8, w.size());
        db.exec("UPDATE parameter SET \"ARCHIVE\" = 1, lastupdate = NOW() WHERE id = 1");
        await(() -> {
            try {
                return e.get("s", c).get();
            } catch (RuntimeException x) {
                return x.getMessage();
            }
        }, "master not found for slave: s");
        f.destroy();
        await(() -> w.stream().anyMatch(Thread::isAlive), false);
    }

    @Test
    void prefetch() throws Exception {
        // No value is read explicitly. The prefetch lists and the DEMO/SALES region prefetch are
        // expected to fill both caches, including p on region version 1.
        var f = new TestDb("INSERT INTO parameter (id, \"NAME\", regionversion_id) VALUES (9, 'p', 1)").factory();
        f.setParamsToPrefetch(List.of("demo.rate"));
        f.setFunctionsToPrefetch(List.of("demo.greet"));
        f.addRegionForParametersPrefetch("DEMO", "SALES");
        f.create();
        var p = f.getPreparedParamCache();
        await(() -> Arrays.asList(p.get("demo.rate"), p.get("p"), f.getFunctionCache().get("demo.greet")).contains(null), false);
    }

    @ParameterizedTest
    @CsvSource({"1,5,6,[1]", "1,5,5,[]", "1,0,5,[1]", "1,5,0,[]", "1,5,-1,[1]", "0,5,-1,[]"})
    void rules(int id, long c, long n, String out) {
        var r = new ArrayList<>();
        LongFunction<List<Trackable>> t = d -> d < 0 ? List.of() : List.of(new Trackable(id, "", d == 0 ? null : new Date(d)));
        new RuntimeWatcher() {
            public Date getLastUpdate() { return new Date(); }
            public List<Trackable> getAllLastUpdates() { return t.apply(n); }
            public List<Trackable> getAllCached() { return t.apply(c); }
            public void invalidate(int i) { r.add(i); }
            public pl.dormezo.hyperon.runtime.sync.event.ElementType getElementType() { return null; }
            protected String getWatcherName() { return ""; }
            { runCycle(); }
        };
        assertEquals(out, "" + r);
    }
}
