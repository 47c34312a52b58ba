/*
 * Holds a snapshot of schedules and region versions. Parameter and function schedules are keyed by
 * element code, and schedule containers are keyed by profile code. A hash identifies the snapshot.
 * Version lookups scan allVersions linearly each time, returning the first match in iteration
 * order.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.model.ElementType;
import pl.dormezo.hyperon.runtime.model.RegionVersion;
import pl.dormezo.hyperon.runtime.model.Schedule;
import pl.dormezo.hyperon.runtime.model.region.ScheduleContainer;

/** hyperon's schedule cache */
public class ScheduleCache {

	private final Map<String, Schedule> parSchedules;
	private final Map<String, Schedule> funSchedules;
	private final Map<String, ScheduleContainer> profileToSchedulesMapping;
	/**
	 * The hash is returned as the cache identifier and appears in toString.
	 */
	private final int hash;

	private final Collection<RegionVersion> allVersions;
	private final Set<String> regionCodes;


	public ScheduleCache(Map<String, Schedule> parSchedules, Map<String, Schedule> funSchedules, Map<String, ScheduleContainer> profileToSchedulesMapping,
						 int hash, Collection<RegionVersion> allVersions) {
		this.parSchedules = parSchedules;
		this.funSchedules = funSchedules;
		this.profileToSchedulesMapping = profileToSchedulesMapping;
		this.hash = hash;
		this.allVersions = allVersions;

		// pomoc cache
		this.regionCodes = new TreeSet<>();
		// regionCodes removes duplicate regions and sorts them. In this class it is used only for
		// the count in toString.
		for (RegionVersion rv : allVersions) {
			regionCodes.add(rv.getRegion());
		}
	}

	/** aktywna wersja dla podanego regionu */
	public RegionVersion getActiveVersion(String regionCode) {
		// Profiles are ignored here, and the first active version of the region is returned. The
		// result is null when there is none, and each version's region must not be null.
		for (RegionVersion rv : allVersions) {
			if (rv.getRegion().equals(regionCode) && rv.isActive()) {
				return rv;
			}
		}
		return null;
	}

    /** get active version of region */
    public Optional<RegionVersion> getActiveVersion(String profileCode, String regionCode) {
        // This is the profile-aware variant of the lookup above. It gives an empty Optional in
        // place of null.
        return allVersions.stream().filter(rv -> rv.getProfileCode().equals(profileCode) && rv.getRegion().equals(regionCode) && rv.isActive()).findFirst();
    }

	/** get mpRegionVersion */
	public RegionVersion getVersionData(String region, String version) {
		// The match is on region and version number, whether the version is active or not and
		// whatever its profile. The result is null when nothing matches.
		return allVersions.stream().filter(rv -> rv.getRegion().equals(region) && rv.getNumber().equals(version)).findFirst().orElse(null);
	}

    /** get mpRegionVersion */
    public Optional<RegionVersion> getVersionData(String profileCode, String regionCode, String version) {
        for (RegionVersion rv : allVersions) {
            if (rv.getProfileCode().equals(profileCode) && rv.getRegion().equals(regionCode) && rv.getNumber().equals(version)) {
                return Optional.of(rv);
            }
        }
        return Optional.empty();
    }

	/** identyfikator cache */
	public int getHash() {
		return hash;
	}

	public Schedule getParameterSchedule(String parameterCode) {
		// An unknown code gives null from the map.
		return parSchedules.get(parameterCode);
	}

	public Schedule getFunctionSchedule(String functionCode) {
		return funSchedules.get(functionCode);
	}

	public Schedule getSchedule(String elementCode, ElementType type) {
		switch (type) {
			case PARAMETER:
				return getParameterSchedule(elementCode);
			case FUNCTION:
				return getFunctionSchedule(elementCode);
			default:
				// Any ElementType other than PARAMETER or FUNCTION is rejected.
				throw new HyperonRuntimeException("unexpected MpSchedule.ElementType: " + type);
		}
	}

	/** get profileMpSchedule with schedules */
	public Optional<ScheduleContainer> getSchedules(String profileCode) {
		// A profile without a container gives an empty Optional.
		return Optional.ofNullable(profileToSchedulesMapping.get(profileCode));
	}

	@Override
	public String toString() {
		return "ScheduleCache[hash=" + hash + ", #par=" + parSchedules.size() + ", #fun=" + funSchedules.size() +
				", #sch=" + profileToSchedulesMapping.size() + ", #reg=" + regionCodes.size() + ", #ver=" + allVersions.size() + "]";
	}
}
