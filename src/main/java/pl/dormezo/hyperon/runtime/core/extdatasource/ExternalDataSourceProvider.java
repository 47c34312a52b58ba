/*
 * Looks up a DataSource by code. A null code falls back to the one given at construction, and
 * HyperonRuntimeException is thrown when nothing is found.
 */
package pl.dormezo.hyperon.runtime.core.extdatasource;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;

/** Named external DataSources; a null code stands for the default one. */
public class ExternalDataSourceProvider {

    private final DataSource defaultDataSource;
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

    public ExternalDataSourceProvider(DataSource defaultDataSource) {
        this.defaultDataSource = defaultDataSource;
    }

    public void withExternalDataSource(String code, DataSource ds) {
        // Registering a code again replaces its DataSource; ConcurrentHashMap rejects a null code
        // or a null DataSource with NullPointerException.
        dataSources.put(code, ds);
    }

    public boolean hasExternalDataSources() {
        return !dataSources.isEmpty();
    }

    public Collection<String> listExternalDataSources() {
        // A live view of the registered codes.
        return dataSources.keySet();
    }

    public DataSource getDataSource(String code) {
        DataSource ds = code == null ? defaultDataSource : dataSources.get(code);
        if (ds == null) {
            throw new HyperonRuntimeException("unknown external datasource: " + code);
        }
        return ds;
    }
}
