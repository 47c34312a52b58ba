/*
 * Picks out the region versions a user chose for one profile, keyed by region, from a per-user
 * cached list.
 */
package pl.dormezo.hyperon.runtime.cache;

import java.util.HashMap;
import java.util.Map;

import pl.dormezo.hyperon.runtime.dao.DomainCacheJdbcDao;
import pl.dormezo.hyperon.runtime.model.RegionVersion;

public class UserRegionVersionProvider {

    private final DomainCacheJdbcDao dao;
    private final UserRegionVersionCache cache;

    public UserRegionVersionProvider(DomainCacheJdbcDao dao, UserRegionVersionCache cache) {
        this.dao = dao;
        this.cache = cache;
    }

    /** Region to the version the user chose in the profile; empty when none. */
    public Map<String, RegionVersion> getUserRegionVersions(String profile, String username) {
        Map<String, RegionVersion> result = new HashMap<>();
        if (username != null) {
            // The user's whole list is fetched once and cached across all profiles. A null
            // username skips both the cache and the DAO and gives an empty map.
            for (RegionVersion v : cache.computeIfAbsent(username, dao::getUserRegionVersions)) {
                if (profile.equals(v.getProfileCode())) {
                    // If the list holds two choices for the same region, the later one stays.
                    result.put(v.getRegion(), v);
                }
            }
        }
        return result;
    }
}
