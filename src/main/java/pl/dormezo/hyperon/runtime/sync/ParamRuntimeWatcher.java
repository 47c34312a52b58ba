/*
 * Keeps prepared parameters in the cache in step with their stored versions. Cached entries are
 * reported as Trackables taken from each prepared parameter's metadata. A cached parameter also
 * counts as changed when it is a slave whose master was updated at or after the slave was loaded,
 * or when its own cache entry has gone. The master is read from the cache when present; otherwise
 * ParamPreparer prepares it.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.smartparam.engine.core.UnknownParameterException;
import org.smartparam.engine.core.prepared.CacheEntry;
import org.smartparam.engine.core.prepared.ParamPreparer;
import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.core.prepared.PreparedParameter;

import pl.dormezo.hyperon.runtime.core.versioninterceptor.VersionInterceptor;
import pl.dormezo.hyperon.runtime.exception.HyperonIllegalStateException;
import pl.dormezo.hyperon.runtime.model.Parameter;
import pl.dormezo.hyperon.runtime.provider.MpParameterProvider;
import pl.dormezo.hyperon.runtime.sync.event.ElementType;

public class ParamRuntimeWatcher extends RuntimeWatcher {

    private final MpParameterProvider provider;
    private final VersionInterceptor versionInterceptor;
    private final PreparedParamCache indexCache;
    private final ParamPreparer paramPreparer;

    public ParamRuntimeWatcher(MpParameterProvider provider, PreparedParamCache indexCache, VersionInterceptor versionInterceptor, ParamPreparer paramPreparer) {
        this.provider = provider;
        this.indexCache = indexCache;
        this.versionInterceptor = versionInterceptor;
        this.paramPreparer = paramPreparer;
    }

    @Override
    protected String getWatcherName() {
        return "param-watcher";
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
    public List<Trackable> getAllCached() {
        // Entries whose prepared parameter is null produce an empty Optional and are skipped.
        List<CacheEntry<PreparedParameter>> all = indexCache.list();
        log.trace("fetched {} parameters from cache", all.size());
        List<Trackable> result = new ArrayList<>(all.size());
        for (CacheEntry<PreparedParameter> entry : all) {
            String key = entry.getKey();
            getMetadata(entry.getValue())
                    .map(metadata -> new Trackable(metadata.getId(), key, metadata.getLastUpdate()))
                    .ifPresent(result::add);
        }
        return result;
    }

    @Override
    boolean isChanged(Trackable cached, Trackable fresh) {
        // A parameter counts as changed when the base rule says so, or when it fails the master
        // check below.
        return super.isChanged(cached, fresh) || isMasterChanged(cached);
    }

    private boolean isMasterChanged(Trackable cached) {
        // A missing cache entry counts as changed because of orElse(true). A cached non-slave
        // parameter gives false, and a slave gives the result of the master timing check.
        return getCachedParameter(cached)
                .map(cachedParam -> cachedParam.isSlave() && isMasterUpdatedAfterSlaveLoad(cachedParam))
                .orElse(true);
    }

    private Optional<Parameter> getCachedParameter(Trackable cached) {
        // The Trackable code is the cache key recorded by getAllCached.
        return getMetadata(indexCache.get(cached.getCode()));
    }

    private boolean isMasterUpdatedAfterSlaveLoad(Parameter slaveParameter) {
        try {
            // Any UnknownParameterException raised while fetching the master is caught here.
            return isMasterUpdatedAfterSlaveLoad(getMasterParameter(slaveParameter), slaveParameter);
        } catch (UnknownParameterException e) {
            // a master that is gone leaves the slave stale too, rather than failing every cycle
            return true;
        }
    }

    private Parameter getMasterParameter(Parameter slaveParameter) {
        // The master's name is decorated by the version interceptor into the uid that serves as
        // its cache key.
        String masterUid = versionInterceptor.decorateParameterUid(slaveParameter.getMasterName());
        PreparedParameter masterFromCache = indexCache.get(masterUid);
        // A cached master whose metadata is null throws HyperonIllegalStateException. A master
        // missing from the cache is prepared on demand.
        return Objects.isNull(masterFromCache) ?
                (Parameter) paramPreparer.getPreparedParameter(masterUid).getMetadata() :
                getMetadata(masterFromCache)
                        .orElseThrow(() -> new HyperonIllegalStateException("metadata cannot be null from not null prepared parameter"));
    }

    private boolean isMasterUpdatedAfterSlaveLoad(Parameter masterParameter, Parameter slaveParameter) {
        // The test !before() means equal times count as updated. For example, a master last
        // updated at 100 and a slave loaded at 100 gives true, so the slave is invalidated.
        boolean masterUpdatedAfterSlaveLoad = !masterParameter.getLastUpdate().before(slaveParameter.getLoadedAt());
        if (masterUpdatedAfterSlaveLoad) {
            log.debug("cached slave parameter:{} must be invalidated, its master:{} was updated after slave load time", slaveParameter, masterParameter);
        }
        return masterUpdatedAfterSlaveLoad;
    }

    private Optional<Parameter> getMetadata(PreparedParameter preparedParameter) {
        // A null prepared parameter gives an empty Optional instead of throwing.
        return Optional.ofNullable(preparedParameter).map(pp -> (Parameter) pp.getMetadata());
    }

    @Override
    public void invalidate(int id) {
        // The cache is invalidated by numeric id only.
        indexCache.invalidate(id);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.PARAMETER;
    }

}
