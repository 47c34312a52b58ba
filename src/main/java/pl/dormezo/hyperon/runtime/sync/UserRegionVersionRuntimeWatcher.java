package pl.dormezo.hyperon.runtime.sync;

import java.util.Optional;

import pl.dormezo.hyperon.runtime.cache.UserRegionVersionCache;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;

/** Clears the users' region versions when the userregionversion table changes. */
public class UserRegionVersionRuntimeWatcher extends BaseWatcher {

    private final VersionJdbcDao versionDao;
    private final UserRegionVersionCache cache;
    private Optional<?> last;

    public UserRegionVersionRuntimeWatcher(VersionJdbcDao versionDao, UserRegionVersionCache cache) {
        this.versionDao = versionDao;
        this.cache = cache;
    }

    @Override
    protected String getWatcherName() {
        return "user-region-version-watcher";
    }

    @Override
    protected void runCycle() {
        Optional<?> now = Optional.ofNullable(versionDao.getLastUpdate(VersionJdbcDao.USER_REGION_VERSION));
        if (last != null && !last.equals(now)) {
            cache.clear();
        }
        last = now;
    }
}
