/*
 * Base for the JDBC DAOs: each call gets a fresh JdbcTemplate over the shared DataSource and
 * connection interceptor, with a fetch size that defaults to 100.
 */
package pl.dormezo.hyperon.runtime.dao;

import java.util.List;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.dao.util.JdbcTemplate;
import pl.dormezo.hyperon.runtime.dao.util.RowMapper;
import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;

public abstract class BaseDao {

    private final DataSource dataSource;
    private final ConnectionInterceptor connectionInterceptor;
    private int defaultFetchSize = 100;

    protected BaseDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
        this.dataSource = dataSource;
        this.connectionInterceptor = connectionInterceptor;
    }

    protected JdbcTemplate jdbcTemplate() {
        return jdbcTemplate(defaultFetchSize);
    }

    protected JdbcTemplate jdbcTemplate(int fetchSize) {
        return new JdbcTemplate(dataSource, connectionInterceptor, fetchSize);
    }

    public void setDefaultFetchSize(int defaultFetchSize) {
        // Affects only templates created after this call.
        this.defaultFetchSize = defaultFetchSize;
    }

    protected <T> T getOne(JdbcTemplate template, String sql, RowMapper<T> mapper, Object... args) {
        // The whole result is read first; more than one row throws with the SQL in the message,
        // and no rows gives null.
        List<T> list = template.query(sql, mapper, args);
        if (list.size() > 1) {
            throw new HyperonRuntimeException("Too many records found for sql: \n" + sql);
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
