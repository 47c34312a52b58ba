// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.prepared;

public class CacheEntry<T> {

    private final String key;
    private final T value;

    public CacheEntry(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
