/*
 * Keeps cached functions in step with their stored definitions. It reports every cached function
 * as a Trackable built from its id, cache key and last-update time, and takes the fresh update
 * times from MpFunctionProvider. When a function is invalidated, it is removed both from the
 * function cache and from the Groovy invoker's compiled cache.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionCache;
import org.smartparam.engine.core.prepared.CacheEntry;

import pl.dormezo.hyperon.runtime.invoker.GroovyFunctionInvoker;
import pl.dormezo.hyperon.runtime.provider.MpFunctionProvider;
import pl.dormezo.hyperon.runtime.sync.event.ElementType;

public class FunctionRuntimeWatcher extends RuntimeWatcher {

    private final MpFunctionProvider provider;
    private final FunctionCache cache;
    private final GroovyFunctionInvoker groovyFunctionInvoker;

    public FunctionRuntimeWatcher(MpFunctionProvider provider, FunctionCache cache, GroovyFunctionInvoker groovyFunctionInvoker) {
        this.provider = provider;
        this.cache = cache;
        this.groovyFunctionInvoker = groovyFunctionInvoker;
    }

    @Override
    protected String getWatcherName() {
        return "function-watcher";
    }

    @Override
    public List<Trackable> getAllCached() {
        // Every cached value is cast to the runtime model Function. A value of any other type
        // would throw ClassCastException.
        List<CacheEntry<Function>> all = cache.list();
        log.trace("fetched {} functions from cache", all.size());
        List<Trackable> result = new ArrayList<>(all.size());
        for (CacheEntry<Function> entry : all) {
            String key = entry.getKey();
            pl.dormezo.hyperon.runtime.model.Function f = (pl.dormezo.hyperon.runtime.model.Function) entry.getValue();
            // The cache key is kept alongside the id, so a cached entry can be matched with its
            // fresh counterpart.
            result.add(new Trackable(f.getId(), key, f.getLastupdate()));
        }
        return result;
    }

    @Override
    public void invalidate(int id) {
        // Both caches are cleared so that the next call reloads the definition and also recompiles
        // it. Clearing only one would leave stale code or stale metadata.
        RuntimeWatcherHelper.invalidateFunction(cache, id);
        this.invalidateCompileCache(id);
    }

    @Override
    public Date getLastUpdate() {
        return provider.getLastUpdate();
    }

    @Override
    public List<Trackable> getAllLastUpdates() {
        return provider.getAllLastUpdates();
    }

    @Override
    public ElementType getElementType() {
        return ElementType.FUNCTION;
    }

    private void invalidateCompileCache(int functionId) {
        groovyFunctionInvoker.invalidate(functionId);
    }
}
