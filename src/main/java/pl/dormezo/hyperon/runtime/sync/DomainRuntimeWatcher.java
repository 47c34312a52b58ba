/*
 * Watcher that on each cycle asks the domain cache manager to reload if something changed, then
 * evicts entries older than the lifespan.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.time.Duration;

import pl.dormezo.hyperon.runtime.core.domain.WatcherDomainCacheManager;

public class DomainRuntimeWatcher extends BaseWatcher {

    private final WatcherDomainCacheManager manager;
    /**
     * Stays 24 hours unless setConfig receives a DomainWatcherConfig; a plain WatcherConfig leaves
     * it unchanged.
     */
    private Duration lifespan = Duration.ofHours(24);

    public DomainRuntimeWatcher(WatcherDomainCacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void setConfig(WatcherConfig config) {
        super.setConfig(config);
        if (config instanceof DomainWatcherConfig domainConfig) {
            lifespan = domainConfig.getLifespan();
        }
    }

    @Override
    protected String getWatcherName() {
        return "domain-watcher";
    }

    @Override
    protected void runCycle() {
        manager.reloadIfChanged();
        manager.invalidateOlderThan(lifespan);
    }
}
