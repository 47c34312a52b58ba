// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.cache;

import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.core.prepared.PreparedParameter;

public class MapPreparedParamCache extends MapCache<PreparedParameter> implements PreparedParamCache {

    @Override
    public void invalidate(int id) {
        map.values().removeIf(p -> p.getMetadata() != null && p.getMetadata().getId() == id);
    }
}
