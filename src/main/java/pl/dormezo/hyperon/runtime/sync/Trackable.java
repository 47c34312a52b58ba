/*
 * Holds the id, code and last-update time of a stored element in final fields; RuntimeWatcher
 * compares these to find changed elements, and toString gives code#id@time.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.Date;

public class Trackable {

    private final int id;
    private final String code;
    private final Date lastUpdate;

    public Trackable(int id, String code, Date lastUpdate) {
        this.id = id;
        this.code = code;
        this.lastUpdate = lastUpdate;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String toString() {
        return code + "#" + id + "@" + lastUpdate;
    }
}
