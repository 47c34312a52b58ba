/*
 * Runs parameterized select statements and hands each result row to a callback or a mapper. Every
 * overload ends in query(String, Object[], RowCallback). That method takes a connection through
 * the interceptor, sets the fetch size, binds the arguments, walks the rows and returns the
 * connection in a finally block. A SQLException is wrapped in HyperonRuntimeException together
 * with the SQL text. The mapper overloads collect the rows into a list, and queryForObject keeps a
 * single value.
 */
package pl.dormezo.hyperon.runtime.dao.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;

public class JdbcTemplate {

    public interface RowCallback {
        void processRow(ResultSet rs) throws SQLException;
    }

    private final DataSource dataSource;
    private final ConnectionInterceptor interceptor;
    private final int fetchSize;

    public JdbcTemplate(DataSource dataSource, ConnectionInterceptor interceptor, int fetchSize) {
        this.dataSource = dataSource;
        this.interceptor = interceptor;
        this.fetchSize = fetchSize;
    }

    public <T> List<T> query(String sql, RowMapper<T> mapper, Object... args) {
        List<T> list = new ArrayList<>();
        // The row number passed is the list size before the add, so rows are numbered from 0.
        query(sql, args, rs -> list.add(mapper.mapRow(rs, list.size())));
        return list;
    }

    public <T> List<T> query(String sql, Object[] args, RowMapper<T> mapper) {
        return query(sql, mapper, args);
    }

    public void query(String sql, RowCallback cb, Object... args) {
        query(sql, args, cb);
    }

    public void query(String sql, Object[] args, RowCallback cb) {
        try {
            // This method never closes the connection; the finally block hands it back through the
            // interceptor, and the interceptor decides what releasing means.
            Connection c = interceptor.getConnection(dataSource);
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setFetchSize(fetchSize);
                int i = 1;
                for (Object a : args) {
                    // An Object[] argument is spread over consecutive placeholders, so args ("A",
                    // new Object[]{1, 2}) bind positions 1, 2 and 3.
                    if (a instanceof Object[] arr) {
                        for (Object e : arr) {
                            ps.setObject(i++, e);
                        }
                    } else {
                        // Only values whose class is exactly java.util.Date become Timestamps,
                        // which keeps the time part; subclasses such as java.sql.Date are bound as
                        // they are.
                        ps.setObject(i++, a != null && a.getClass() == Date.class ? new Timestamp(((Date) a).getTime()) : a);
                    }
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cb.processRow(rs);
                    }
                }
            } finally {
                interceptor.releaseConnection(c);
            }
        } catch (SQLException e) {
            // The message carries the SQL but not the bound arguments.
            throw new HyperonRuntimeException("SQL failed: " + sql, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T queryForObject(String sql, Class<T> type) {
        Object[] r = new Object[1];
        // No arguments are bound, and each row overwrites r[0], so the result is the first column
        // of the last row, or null when there are no rows; Date.class is read as a timestamp and
        // turned into a plain Date.
        query(sql, new Object[0], rs -> r[0] = type == Date.class ? date(rs.getTimestamp(1)) : rs.getObject(1, type));
        return (T) r[0];
    }

    private static Date date(Timestamp t) {
        return t == null ? null : new Date(t.getTime());
    }
}
