/*
 * A DAO with no queries of its own; its constructor only passes the data source and connection
 * interceptor to BaseDao.
 */
package pl.dormezo.hyperon.runtime.dao.external;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.dao.BaseDao;
import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;

public class ExternalStorageDao extends BaseDao {

    public ExternalStorageDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
        super(dataSource, connectionInterceptor);
    }
}
