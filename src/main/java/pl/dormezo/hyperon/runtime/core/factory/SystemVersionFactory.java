/*
 * Creates one SystemVersionCache and one SystemVersionProvider built over that cache and the
 * version DAO, and hands out those same instances, so whoever holds the cache works on the one
 * given to the provider.
 */
package pl.dormezo.hyperon.runtime.core.factory;

import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionCache;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionProvider;

public class SystemVersionFactory {

    private final SystemVersionCache cache = new SystemVersionCache();
    private final SystemVersionProvider provider;

    public SystemVersionFactory(VersionJdbcDao versionDao) {
        provider = new SystemVersionProvider(cache, versionDao);
    }

    public SystemVersionCache getSystemVersionCache() {
        return cache;
    }

    public SystemVersionProvider getSystemVersionProvider() {
        return provider;
    }
}
