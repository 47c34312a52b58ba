// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.smartparam.engine.core.prepared.CacheEntry;

abstract class MapCache<T> {

    protected final Map<String, T> map = new ConcurrentHashMap<>();

    public T get(String key) {
        return map.get(key);
    }

    public void put(String key, T value) {
        map.put(key, value);
    }

    public void invalidate(String key) {
        map.remove(key);
    }

    public void invalidateAll() {
        map.clear();
    }

    public List<CacheEntry<T>> list() {
        return map.entrySet().stream().map(e -> new CacheEntry<>(e.getKey(), e.getValue())).toList();
    }
}
