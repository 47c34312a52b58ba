/*
 * An immutable value with text form CODE;VERSION;SID;MID, which UidParser reads back.
 */
package pl.dormezo.hyperon.runtime.helper.uid;

/** A code with an optional version number, work-session id and master id; written as CODE;VERSION;SID;MID. */
public class Uid {

    /**
     * Package-private so UidParser splits on the same character.
     */
    static final char SEP = ';';

    private final String code;
    private final String version;
    private final int sid;
    private final int mid;

    public Uid(String code, String version, int sid, int mid) {
        this.code = code;
        this.version = version;
        this.sid = sid;
        this.mid = mid;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public int getSid() {
        return sid;
    }

    public int getMid() {
        return mid;
    }

    @Override
    public String toString() {
        if (version == null && sid == 0 && mid == 0) {
            return code;
        }
        // Nothing set gives the bare code; otherwise all four fields appear, so code A, no
        // version, sid 7 and mid 0 give "A;;7;0".
        return code + SEP + (version == null ? "" : version) + SEP + sid + SEP + mid;
    }
}
