/*
 * Keeps built domain trees in a concurrent map. A tree is loaded through the provider on the first
 * request for a given profile and version set. Trees are evicted all at once when the refresh
 * controller reports a change, or one by one by load time.
 */
package pl.dormezo.hyperon.runtime.core.domain;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.dormezo.hyperon.runtime.core.versioninterceptor.EffectiveVersionResolver;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

/** Caches a profile's tree per set of region versions in force for the user (users seeing the same versions share it). */
public class MpDomainCacheManager implements DomainCacheManager, WatcherDomainCacheManager {

    private record Entry(HyperonDomainObject root, long loadedAt) {
    }

    private final MpDomainCacheProvider provider;
    private final MpDomainRefreshController refreshController;
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public MpDomainCacheManager(MpDomainCacheProvider provider, EffectiveVersionResolver versionResolver,
                                MpDomainRefreshController refreshController) {
        this.provider = provider;
        this.refreshController = refreshController;
    }

    @Override
    public HyperonDomainObject getRoot(String profile, String username) {
        Set<Integer> ids = provider.getVersionIds(profile, username);
        // The key is the profile followed by the sorted id set, for example "motor[3, 7]", so
        // users who see the same versions share one tree. A null root is cached as well.
        return cache.computeIfAbsent(profile + ids,
                k -> new Entry(provider.load(profile, ids), System.currentTimeMillis())).root();
    }

    @Override
    public void reloadIfChanged() {
        if (refreshController.isChanged()) {
            cache.clear();
        }
    }

    @Override
    public void invalidateOlderThan(Duration lifespan) {
        long min = System.currentTimeMillis() - lifespan.toMillis();
        // Entries whose loadedAt equals the cutoff exactly are kept.
        cache.values().removeIf(e -> e.loadedAt() < min);
    }
}
