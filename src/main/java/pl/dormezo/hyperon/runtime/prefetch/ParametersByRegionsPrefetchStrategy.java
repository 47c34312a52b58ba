/*
 * Prefetches the parameters whose names the DAO finds for the given profile-to-regions map. Each
 * name goes to the initializer, one after another, on the calling thread.
 */
package pl.dormezo.hyperon.runtime.prefetch;

import java.util.List;
import java.util.Map;

import pl.dormezo.hyperon.runtime.dao.parameter.ParameterJdbcDao;

public class ParametersByRegionsPrefetchStrategy implements PrefetchStrategy {

    private final Initializer initializer;
    private final ParameterJdbcDao paramDao;
    private final Map<String, List<String>> profileToRegions;

    public ParametersByRegionsPrefetchStrategy(Initializer initializer, ParameterJdbcDao paramDao,
                                               Map<String, List<String>> profileToRegions) {
        this.initializer = initializer;
        this.paramDao = paramDao;
        this.profileToRegions = profileToRegions;
    }

    @Override
    public void prefetch() {
        // The whole name list is read before any name is initialized, so an exception from the DAO
        // ends the run with nothing warmed.
        paramDao.getNamesByRegionsInProfiles(profileToRegions).forEach(initializer::initialize);
    }
}
