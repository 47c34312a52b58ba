/*
 * Decides how JdbcTemplate takes a connection from a data source and gives it back after each
 * query.
 */
package pl.dormezo.hyperon.runtime.dao.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface ConnectionInterceptor {

    Connection getConnection(DataSource ds) throws SQLException;

    void releaseConnection(Connection c) throws SQLException;
}
