/*
 * Evicts prepared parameters whose auto refresh period has passed since they were loaded, checking
 * the whole cache on each cycle.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartparam.engine.core.prepared.CacheEntry;
import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.core.prepared.PreparedParameter;

import pl.dormezo.hyperon.runtime.model.Parameter;

public class RefreshRuntimeWatcher extends BaseWatcher {

    private static final Logger log = LoggerFactory.getLogger(RefreshRuntimeWatcher.class);

    private final PreparedParamCache cache;

    public RefreshRuntimeWatcher(PreparedParamCache cache) {
        this.cache = cache;
    }

    @Override
    protected String getWatcherName() {
        return "refresh-watcher";
    }

    @Override
    protected void runCycle() {
        long now = System.currentTimeMillis();
        for (CacheEntry<PreparedParameter> e : cache.list()) {
            // Only entries whose metadata is this runtime's Parameter, with auto refresh on and a
            // period set, are checked.
            if (e.getValue().getMetadata() instanceof Parameter p && p.isAutoRefresh() && p.getAutoRefreshPeriod() != null) {
                try {
                    // The period is an ISO-8601 duration text. For example, with PT10M, a
                    // parameter loaded at 12:00:00 is evicted by the first cycle at or after
                    // 12:10:00.
                    if (p.getLoadedAt().getTime() + Duration.parse(p.getAutoRefreshPeriod()).toMillis() <= now) {
                        log.debug("refreshing parameter {}", e.getKey());
                        cache.invalidate(e.getKey());
                    }
                } catch (RuntimeException ex) {
                    log.warn("bad auto refresh period {} of {}", p.getAutoRefreshPeriod(), e.getKey());
                }
            }
        }
    }
}
