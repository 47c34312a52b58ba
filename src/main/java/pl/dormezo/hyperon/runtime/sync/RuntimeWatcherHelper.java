/*
 * Evicts every cached function whose runtime Function id matches, scanning the whole cache.
 * Entries of other function types are left alone, and all keys sharing the id are evicted.
 */
package pl.dormezo.hyperon.runtime.sync;

import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionCache;
import org.smartparam.engine.core.prepared.CacheEntry;

public final class RuntimeWatcherHelper {

    private RuntimeWatcherHelper() {
    }

    public static void invalidateFunction(FunctionCache cache, int id) {
        for (CacheEntry<Function> e : cache.list()) {
            if (e.getValue() instanceof pl.dormezo.hyperon.runtime.model.Function f && f.getId() == id) {
                cache.invalidate(e.getKey());
            }
        }
    }
}
