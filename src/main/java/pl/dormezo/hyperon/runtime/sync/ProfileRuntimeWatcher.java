package pl.dormezo.hyperon.runtime.sync;

import java.util.Optional;

import pl.dormezo.hyperon.runtime.cache.ProfileCache;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;

/** Clears the profiles' effective dates when the profile table changes. */
public class ProfileRuntimeWatcher extends BaseWatcher {

    private final VersionJdbcDao versionDao;
    private final ProfileCache cache;
    private Optional<?> last;

    public ProfileRuntimeWatcher(VersionJdbcDao versionDao, ProfileCache cache) {
        this.versionDao = versionDao;
        this.cache = cache;
    }

    @Override
    protected String getWatcherName() {
        return "profile-watcher";
    }

    @Override
    protected void runCycle() {
        Optional<?> now = Optional.ofNullable(versionDao.getLastUpdate(VersionJdbcDao.PROFILE));
        if (last != null && !last.equals(now)) {
            cache.clear();
        }
        last = now;
    }
}
