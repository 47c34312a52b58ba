package pl.dormezo.hyperon.runtime.core.domain;

import java.time.Duration;

public interface WatcherDomainCacheManager {

    /** Drops the cached trees when the domain tables changed since the last check. */
    void reloadIfChanged();

    /** Drops the trees loaded longer ago than the lifespan. */
    void invalidateOlderThan(Duration lifespan);
}
