/*
 * Reads parameter matrix rows from a parameter's external data source through JdbcTemplate,
 * turning each result row into a parameter entry. It can read every row to fill the parameter in
 * memory, or only the rows selected by lookup values.
 */
package pl.dormezo.hyperon.runtime.provider.external;

import java.util.ArrayList;
import java.util.List;

import org.smartparam.engine.core.parameter.ParameterEntry;

import pl.dormezo.hyperon.runtime.core.extdatasource.ExternalDataSourceProvider;
import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.dao.util.JdbcTemplate;
import pl.dormezo.hyperon.runtime.helper.MpHelper;
import pl.dormezo.hyperon.runtime.model.Parameter;

/** Reads a parameter's matrix from its external data source: result columns are the levels in order. */
public class ExtSqlExecutor {

    private final ExternalDataSourceProvider provider;
    private final ConnectionInterceptor interceptor;
    private final MpHelper helper = new MpHelper();

    public ExtSqlExecutor(ExternalDataSourceProvider provider, ConnectionInterceptor interceptor) {
        this.provider = provider;
        this.interceptor = interceptor;
    }

    public void fetchMatrixExt(Parameter p) {
        // Runs the in-memory query with no arguments and appends each row to the parameter itself
        // instead of returning the rows.
        run(p, p.getExternalInMemQuery(), new Object[0]).forEach(p::addEntry);
    }

    public List<ParameterEntry> findEntries(Parameter p, String[] values) {
        // The lookup values are passed as the query arguments, in their given order.
        return run(p, p.getExternalNonMemQuery(), values);
    }

    private List<ParameterEntry> run(Parameter p, String sql, Object[] args) {
        List<ParameterEntry> result = new ArrayList<>();
        // A template is made for each call, over the data source the provider returns for the
        // parameter's external source name.
        new JdbcTemplate(provider.getDataSource(p.getExternalDataSource()), interceptor, 500).query(sql, args, rs -> {
            // Sized from the result's column count, so each row yields one cell per returned
            // column, whatever the parameter's level count.
            String[] cells = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < cells.length; i++) {
                // JDBC columns are numbered from 1, hence i + 1; each raw string passes through
                // unify before it is stored.
                cells[i] = helper.unify(rs.getString(i + 1));
            }
            result.add(helper.createEntry(p, cells));
        });
        return result;
    }
}
