/*
 * Watches the region-version last-update stamp read through the version DAO and, whenever the
 * inherited moved check accepts a new stamp, empties the function cache, the prepared-parameter
 * cache and both cached region-version lists. Later lookups then reload from the database under
 * the current version set. Priming runs one ordinary cycle, so the start-up stamp comes from the
 * same query as every later cycle.
 */
package pl.dormezo.hyperon.runtime.sync;

import org.smartparam.engine.core.function.FunctionCache;
import org.smartparam.engine.core.prepared.PreparedParamCache;

import pl.dormezo.hyperon.runtime.cache.UserRegionVersionCache;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionCache;

public class VersionRuntimeWatcher extends BaseWatcher {

    private final VersionJdbcDao versionDao;
    private final FunctionCache functionCache;
    private final PreparedParamCache paramCache;
    private final SystemVersionCache systemVersionCache;
    private final UserRegionVersionCache userRegionVersionCache;

    public VersionRuntimeWatcher(VersionJdbcDao versionDao, FunctionCache functionCache, PreparedParamCache paramCache,
                                 SystemVersionCache systemVersionCache, UserRegionVersionCache userRegionVersionCache) {
        this.versionDao = versionDao;
        this.functionCache = functionCache;
        this.paramCache = paramCache;
        this.systemVersionCache = systemVersionCache;
        this.userRegionVersionCache = userRegionVersionCache;
    }

    @Override
    protected String getWatcherName() {
        return "version-watcher";
    }

    @Override
    protected void prime() {
        runCycle();
    }

    @Override
    protected void runCycle() {
        // All four caches are cleared in one step, so none keeps entries chosen under the previous
        // version set while the others reload.
        if (moved(versionDao.getLastUpdate(VersionJdbcDao.REGION_VERSION))) {
            functionCache.invalidateAll();
            paramCache.invalidateAll();
            systemVersionCache.clear();
            userRegionVersionCache.clear();
        }
    }
}
