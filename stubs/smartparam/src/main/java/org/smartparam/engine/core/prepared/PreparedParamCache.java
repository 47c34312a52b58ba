// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.prepared;

import java.util.List;

public interface PreparedParamCache {

    PreparedParameter get(String key);

    void put(String key, PreparedParameter parameter);

    void invalidate(String key);

    /** Drops every entry whose metadata has this id. */
    void invalidate(int id);

    void invalidateAll();

    List<CacheEntry<PreparedParameter>> list();
}
