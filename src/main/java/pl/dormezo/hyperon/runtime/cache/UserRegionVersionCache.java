package pl.dormezo.hyperon.runtime.cache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.dormezo.hyperon.runtime.model.RegionVersion;

/** Username to the region versions that user chose. */
public class UserRegionVersionCache extends ConcurrentHashMap<String, List<RegionVersion>> {
}
