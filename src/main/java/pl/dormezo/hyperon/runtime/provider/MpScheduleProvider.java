/*
 * Builds and holds a schedule cache from region versions, schedules, profile dates and the head
 * rows of parameters and functions. refresh reads all of them and folds them into an
 * order-independent hash, rebuilding only when that hash differs from the cached one's. A name
 * gets a schedule through its region version id, whose profile and region select the schedule. The
 * cache field is swapped whole, so readers see either the old cache or the new one.
 */
package pl.dormezo.hyperon.runtime.provider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dormezo.hyperon.runtime.dao.FunctionJdbcDao;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;
import pl.dormezo.hyperon.runtime.dao.parameter.ParameterJdbcDao;
import pl.dormezo.hyperon.runtime.model.Function;
import pl.dormezo.hyperon.runtime.model.Parameter;
import pl.dormezo.hyperon.runtime.model.RegionVersion;
import pl.dormezo.hyperon.runtime.model.Schedule;
import pl.dormezo.hyperon.runtime.model.region.ScheduleContainer;
import pl.dormezo.hyperon.runtime.sync.ScheduleCache;

public class MpScheduleProvider {

    private static final Logger log = LoggerFactory.getLogger(MpScheduleProvider.class);

    private final VersionJdbcDao versionDao;
    private final ParameterJdbcDao paramDao;
    private final FunctionJdbcDao functionDao;
    /**
     * Volatile so that a cache published by refresh under the lock is seen by readers calling
     * getScheduleCache without it.
     */
    private volatile ScheduleCache cache;

    public MpScheduleProvider(VersionJdbcDao versionDao, ParameterJdbcDao paramDao, FunctionJdbcDao functionDao) {
        this.versionDao = versionDao;
        this.paramDao = paramDao;
        this.functionDao = functionDao;
    }

    /** Built on first use: the tables and the dialect may not be ready when this is constructed. */
    public ScheduleCache getScheduleCache() {
        // Two threads may both see null; refresh is synchronized, so the second one waits, finds
        // an equal hash and returns without rebuilding.
        if (cache == null) {
            refresh();
        }
        return cache;
    }

    public synchronized void refresh() {
        List<RegionVersion> versions = versionDao.getRegionVersions();
        List<Schedule> schedules = versionDao.getSchedules();
        Map<String, Date> dates = versionDao.getProfileDates();
        List<Parameter> params = paramDao.getAllHeads();
        List<Function> functions = functionDao.getAllHeads();

        // sums, so that the row order does not matter
        int hash = dates.hashCode();
        for (RegionVersion v : versions) {
            // Only these version fields enter the hash, so a change to any other field of a region
            // version does not trigger a rebuild.
            hash += Objects.hash(v.getId(), v.getProfileCode(), v.getRegion(), v.getNumber(), v.isActive());
        }
        for (Schedule s : schedules) {
            hash += s.hashCode();
        }
        for (Parameter p : params) {
            // The p and f tags make a parameter and a function with the same name and version id
            // add different terms.
            hash += Objects.hash('p', p.getName(), p.getRegionVersionId());
        }
        for (Function f : functions) {
            hash += Objects.hash('f', f.getName(), f.getRegionVersionId());
        }
        // An equal hash keeps the current cache untouched, including its containers and version
        // list.
        if (cache != null && cache.getHash() == hash) {
            return;
        }

        Map<String, ScheduleContainer> containers = new HashMap<>();
        for (Schedule s : schedules) {
            // One container per profile, carrying that profile's date from the dates map (null if
            // absent). A later schedule for the same profile and region replaces an earlier one.
            containers.computeIfAbsent(s.getProfile(), p -> new ScheduleContainer(dates.get(p), new HashMap<>()))
                    .schedules().put(s.getRegion(), s);
        }
        Map<Integer, Schedule> byVersionId = new HashMap<>();
        for (RegionVersion v : versions) {
            ScheduleContainer c = containers.get(v.getProfileCode());
            // A version whose profile or region has no schedule is left out, so its parameters and
            // functions get no schedule.
            Schedule s = c == null ? null : c.schedules().get(v.getRegion());
            if (s != null) {
                byVersionId.put(v.getId(), s);
            }
        }
        Map<String, Schedule> parSchedules = new HashMap<>();
        for (Parameter p : params) {
            putScheduled(parSchedules, byVersionId, p.getName(), p.getRegionVersionId());
        }
        Map<String, Schedule> funSchedules = new HashMap<>();
        for (Function f : functions) {
            putScheduled(funSchedules, byVersionId, f.getName(), f.getRegionVersionId());
        }
        // Published only after all maps are complete, so a reader never sees a half-built cache.
        cache = new ScheduleCache(parSchedules, funSchedules, containers, hash, versions);
        log.info("schedule cache built: {}", cache);
    }

    /**
     * Adds an entry only when the version has a schedule. For duplicate names a later scheduled
     * head wins, and an unscheduled one leaves any earlier entry in place.
     */
    private static void putScheduled(Map<String, Schedule> map, Map<Integer, Schedule> byVersionId, String name, int versionId) {
        Schedule s = byVersionId.get(versionId);
        if (s != null) {
            map.put(name, s);
        }
    }
}
