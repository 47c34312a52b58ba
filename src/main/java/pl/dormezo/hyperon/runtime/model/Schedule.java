/*
 * Keeps the version timeline for one profile and region.
 */
package pl.dormezo.hyperon.runtime.model;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** One profile's region: from each date on, the version number in force. */
public class Schedule {

    private final String profile;
    private final String region;
    /**
     * Sorted by start date, so the entry in force for any date is the greatest start not after it.
     */
    private final TreeMap<Date, String> versions = new TreeMap<>();

    public Schedule(String profile, String region) {
        this.profile = profile;
        this.region = region;
    }

    public void add(Date from, String version) {
        // A second version with the same start date replaces the first.
        versions.put(from, version);
    }

    public String getProfile() {
        return profile;
    }

    public String getRegion() {
        return region;
    }

    public String getVersionAt(Date date) {
        // With starts d1 < d2 mapped to "1" and "2", any date from d1 up to but not including d2
        // gives "1", d2 and later give "2", and a date before d1 gives null.
        Map.Entry<Date, String> e = versions.floorEntry(date);
        return e == null ? null : e.getValue();
    }

    @Override
    public int hashCode() {
        // The hash covers the whole version map as well as profile and region.
        return Objects.hash(profile, region, versions);
    }
}
