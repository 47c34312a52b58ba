/*
 * Immutable record of one numbered version of a region within a profile, together with a flag
 * telling whether it is active. Its id is the integer key, while the version number is kept as
 * text.
 */
package pl.dormezo.hyperon.runtime.model;

public class RegionVersion {

    private final int id;
    private final String profileCode;
    private final String region;
    private final String number;
    private final boolean active;

    public RegionVersion(int id, String profileCode, String region, String number, boolean active) {
        this.id = id;
        this.profileCode = profileCode;
        this.region = region;
        this.number = number;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public String getProfileCode() {
        return profileCode;
    }

    public String getRegion() {
        return region;
    }

    public String getNumber() {
        return number;
    }

    public boolean isActive() {
        return active;
    }
}
