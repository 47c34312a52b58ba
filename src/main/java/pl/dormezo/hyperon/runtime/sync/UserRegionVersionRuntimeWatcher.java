/*
 * Clears the user region version cache whenever the stored last-update value for user region
 * versions differs from the previous reading.
 */
package pl.dormezo.hyperon.runtime.sync;

import pl.dormezo.hyperon.runtime.cache.UserRegionVersionCache;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;

public class UserRegionVersionRuntimeWatcher extends BaseWatcher {

    private final VersionJdbcDao versionDao;
    private final UserRegionVersionCache cache;

    public UserRegionVersionRuntimeWatcher(VersionJdbcDao versionDao, UserRegionVersionCache cache) {
        this.versionDao = versionDao;
        this.cache = cache;
    }

    @Override
    protected String getWatcherName() {
        return "user-region-version-watcher";
    }

    @Override
    protected void prime() {
        // Takes the first reading at start; moved returns false for it, so nothing is cleared, and
        // the first loop cycle compares against this reading.
        runCycle();
    }

    @Override
    protected void runCycle() {
        if (moved(versionDao.getLastUpdate(VersionJdbcDao.USER_REGION_VERSION))) {
            cache.clear();
        }
    }
}
