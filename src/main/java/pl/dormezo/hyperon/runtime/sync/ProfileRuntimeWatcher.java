/*
 * Clears the profile cache whenever the stored profile last-update value differs from the previous
 * reading.
 */
package pl.dormezo.hyperon.runtime.sync;

import pl.dormezo.hyperon.runtime.cache.ProfileCache;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;

public class ProfileRuntimeWatcher extends BaseWatcher {

    private final VersionJdbcDao versionDao;
    private final ProfileCache cache;

    public ProfileRuntimeWatcher(VersionJdbcDao versionDao, ProfileCache cache) {
        this.versionDao = versionDao;
        this.cache = cache;
    }

    @Override
    protected String getWatcherName() {
        return "profile-watcher";
    }

    @Override
    protected void prime() {
        // Takes the first reading at start, so the first loop cycle can already detect a change;
        // moved returns false here, so nothing is cleared.
        runCycle();
    }

    @Override
    protected void runCycle() {
        if (moved(versionDao.getLastUpdate(VersionJdbcDao.PROFILE))) {
            cache.clear();
        }
    }
}
