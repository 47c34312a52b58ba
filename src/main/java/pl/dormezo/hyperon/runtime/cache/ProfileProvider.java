/*
 * Answers a profile's effective date from the shared ProfileCache map, loading that map from the
 * version DAO when it was cleared or never loaded.
 */
package pl.dormezo.hyperon.runtime.cache;

import java.util.Date;
import java.util.Map;

import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;

public class ProfileProvider {

    private final ProfileCache cache;
    private final VersionJdbcDao versionDao;

    public ProfileProvider(ProfileCache cache, VersionJdbcDao versionDao) {
        this.cache = cache;
        this.versionDao = versionDao;
    }

    /** The profile's effective date; now when it has none. */
    public Date getEffectiveDate(String profile) {
        Map<String, Date> dates = cache.dates;
        if (dates == null) {
            // Two callers that both see null may each run the query; the later assignment is the
            // one kept.
            cache.dates = dates = versionDao.getProfileDates();
        }
        Date date = dates.get(profile);
        return date != null ? date : new Date();
    }
}
