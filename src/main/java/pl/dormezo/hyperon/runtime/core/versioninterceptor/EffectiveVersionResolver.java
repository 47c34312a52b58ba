/*
 * Works out, per region, which version of a profile is in force. It starts from the active
 * versions and lets the profile's schedules override them.
 */
package pl.dormezo.hyperon.runtime.core.versioninterceptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.dormezo.hyperon.runtime.model.RegionVersion;
import pl.dormezo.hyperon.runtime.model.Schedule;
import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;
import pl.dormezo.hyperon.runtime.sync.ScheduleCache;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionProvider;

public class EffectiveVersionResolver {

    private final SystemVersionProvider systemVersionProvider;
    private final MpScheduleProvider scheduleProvider;

    public EffectiveVersionResolver(SystemVersionProvider systemVersionProvider, MpScheduleProvider scheduleProvider) {
        this.systemVersionProvider = systemVersionProvider;
        this.scheduleProvider = scheduleProvider;
    }

    /** Region to the version in force: scheduled at the profile's effective date, else the active one. */
    public Map<String, RegionVersion> getEffectiveVersions(String profile) {
        Map<String, RegionVersion> result = new HashMap<>();
        // Only versions of this profile count; if two active versions share a region, the later
        // one in the list stays.
        for (RegionVersion v : systemVersionProvider.getActiveVersions()) {
            if (profile.equals(v.getProfileCode())) {
                result.put(v.getRegion(), v);
            }
        }
        ScheduleCache cache = scheduleProvider.getScheduleCache();
        cache.getSchedules(profile).ifPresent(c -> {
            // Schedules are read at the cached effective date, or at the current time when there
            // is none.
            Date date = c.effectiveDate() != null ? c.effectiveDate() : new Date();
            for (Schedule s : c.schedules().values()) {
                String number = s.getVersionAt(date);
                if (number != null) {
                    // A region keeps its active version when its schedule names no version for
                    // that date or the cache has no data for that number. For example, active
                    // version 2 with a schedule giving 3 yields 3 only if version 3's data is
                    // cached.
                    cache.getVersionData(profile, s.getRegion(), number).ifPresent(v -> result.put(s.getRegion(), v));
                }
            }
        });
        return result;
    }
}
