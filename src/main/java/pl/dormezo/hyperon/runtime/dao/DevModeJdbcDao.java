/*
 * Reads developer-mode data: a user's latest work session and the names of elements edited in it,
 * using SQL passed through the dialect template.
 */
package pl.dormezo.hyperon.runtime.dao;

import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sql.DialectTemplate;

public class DevModeJdbcDao extends BaseDao {

    private final DialectTemplate dialect = DialectRegistry.getDialectTemplate();

    public DevModeJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
        super(dataSource, connectionInterceptor);
    }

    /** The user's open work session id, 0 when none. */
    public int getSessionId(String username) {
        // max(id) always yields exactly one row, and getInt reads SQL NULL as 0, so a user without
        // a session gets 0.
        return getOne(jdbcTemplate(), dialect.parse("select max(id) from @worksession where username = ?"),
                (rs, i) -> rs.getInt(1), username);
    }

    /** Names of the rows of table (parameter or function) edited in the work session. */
    public Set<String> getEditedNames(String table, int sessionId) {
        // Only rows with head 0 and archive 0 in that session count; the table name goes into the
        // SQL text, and the set drops repeated names.
        return new HashSet<>(jdbcTemplate().query(
                dialect.parse("select $name from @" + table + " where head = 0 and worksessionid = ? and $archive = 0"),
                (rs, i) -> dialect.getString(rs, "name"), sessionId));
    }
}
