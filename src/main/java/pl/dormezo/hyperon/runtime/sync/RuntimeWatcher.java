/*
 * Base for watchers that keep one kind of cached element in step with the database. Each cycle
 * compares a global last-update value with the last fully processed one and stops if they are
 * equal. Otherwise it loads per-element update times and invalidates each cached element that has
 * vanished or has a later update, notifying the listener each time. Subclasses supply the
 * readings, the cached list and the invalidation.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dormezo.hyperon.runtime.sync.event.ElementType;
import pl.dormezo.hyperon.runtime.sync.event.WatcherEventListener;

public abstract class RuntimeWatcher extends BaseWatcher {

    protected static final Logger log = LoggerFactory.getLogger(RuntimeWatcher.class);

    private WatcherEventListener eventListener;
    /**
     * Global value seen by the last cycle that ran to the end; null before that, so a first null
     * reading skips the comparison.
     */
    private Date previous;

    public abstract Date getLastUpdate();

    public abstract List<Trackable> getAllLastUpdates();

    public abstract List<Trackable> getAllCached();

    public abstract void invalidate(int id);

    public abstract ElementType getElementType();

    public void setEventListener(WatcherEventListener eventListener) {
        this.eventListener = eventListener;
    }

    boolean isChanged(Trackable cached, Trackable fresh) {
        Date freshUpdate = fresh.getLastUpdate();
        Date cachedUpdate = cached.getLastUpdate();
        // For example, cached 10:00 with fresh 10:00 is unchanged, cached null with fresh 10:00 is
        // changed, and a fresh null is never changed.
        return freshUpdate != null && (cachedUpdate == null || freshUpdate.after(cachedUpdate));
    }

    @Override
    protected void runCycle() {
        Date last = getLastUpdate();
        if (Objects.equals(last, previous)) {
            return;
        }
        log.debug("{}: last update moved {} -> {}", getWatcherName(), previous, last);
        Map<Integer, Trackable> fresh = new HashMap<>();
        for (Trackable t : getAllLastUpdates()) {
            fresh.put(t.getId(), t);
        }
        // repeated while something goes: a dropped master makes its cached slaves stale on the next pass
        List<Trackable> cachedAll = getAllCached();
        Set<Integer> done = new HashSet<>();
        boolean again = true;
        // The loop ends after a pass that invalidates nothing, and each id is invalidated at most
        // once.
        while (again) {
            again = false;
            for (Trackable cached : cachedAll) {
                int id = cached.getId();
                Trackable f = fresh.get(id);
                // An element missing from the fresh map counts as gone unless its id is 0; done
                // keeps each id from being invalidated or reported twice.
                if (!done.contains(id) && (f == null ? id != 0 : isChanged(cached, f))) {
                    log.info("{}: invalidating {}", getWatcherName(), cached);
                    done.add(id);
                    invalidate(id);
                    again = true;
                    if (eventListener != null) {
                        eventListener.onInvalidate(getElementType(), cached);
                    }
                }
            }
        }
        // Recorded only after the loop, so if a step above throws, the next cycle repeats the full
        // comparison.
        previous = last;
    }
}
