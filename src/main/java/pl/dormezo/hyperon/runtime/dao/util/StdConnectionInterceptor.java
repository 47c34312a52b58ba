/*
 * Default connection handling: each query takes a connection from the data source and closes it
 * once the rows are read.
 */
package pl.dormezo.hyperon.runtime.dao.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class StdConnectionInterceptor implements ConnectionInterceptor {

    @Override
    public Connection getConnection(DataSource ds) throws SQLException {
        return ds.getConnection();
    }

    @Override
    public void releaseConnection(Connection c) throws SQLException {
        c.close();
    }
}
