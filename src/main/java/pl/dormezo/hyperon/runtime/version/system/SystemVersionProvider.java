/*
 * Serves the active region versions from the shared cache. On a miss it loads every version
 * through the DAO, keeps only the active ones and stores the unmodifiable list back. The version
 * watcher clears that cache when the region stamp moves, which forces the next call to query
 * again.
 */
package pl.dormezo.hyperon.runtime.version.system;

import java.util.List;

import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;
import pl.dormezo.hyperon.runtime.model.RegionVersion;

/** The active region versions of all profiles, cached until the cache is cleared. */
public class SystemVersionProvider {

    private final SystemVersionCache cache;
    private final VersionJdbcDao versionDao;

    public SystemVersionProvider(SystemVersionCache cache, VersionJdbcDao versionDao) {
        this.cache = cache;
        this.versionDao = versionDao;
    }

    public List<RegionVersion> getActiveVersions() {
        // The volatile field is read once into a local, so the null check and the return use the
        // same list even if clear runs between them. Two threads that both see null will each
        // query the DAO, and the later write wins.
        List<RegionVersion> active = cache.active;
        if (active == null) {
            cache.active = active = versionDao.getRegionVersions().stream().filter(RegionVersion::isActive).toList();
        }
        return active;
    }
}
