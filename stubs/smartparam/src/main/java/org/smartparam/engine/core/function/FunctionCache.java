// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.function;

import java.util.List;

import org.smartparam.engine.core.prepared.CacheEntry;

public interface FunctionCache {

    Function get(String name);

    void put(String name, Function function);

    void invalidate(String name);

    void invalidateAll();

    List<CacheEntry<Function>> list();
}
