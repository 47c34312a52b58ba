/*
 * Holds the shared list of active region versions; null means it is not loaded, and clear returns
 * it to that state.
 */
package pl.dormezo.hyperon.runtime.version.system;

import java.util.List;

import pl.dormezo.hyperon.runtime.model.RegionVersion;

public class SystemVersionCache {

    volatile List<RegionVersion> active;

    public void clear() {
        active = null;
    }
}
