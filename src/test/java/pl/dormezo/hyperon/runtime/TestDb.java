/*
 * Each instance gets its own in-memory H2 database, loads the schema and demo data from the
 * classpath, then runs any extra scripts. exec runs its statements in order on one connection and
 * rethrows any failure as IllegalStateException.
 */
package pl.dormezo.hyperon.runtime;

import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.jdbcx.JdbcDataSource;

import pl.dormezo.hyperon.runtime.core.HyperonEngineFactory;

/** A fresh in-memory H2 database loaded with schema.sql and data.sql. */
public class TestDb {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    public final JdbcDataSource ds = new JdbcDataSource();

    public TestDb(String... scripts) {
        // The counter keeps database names distinct, so instances never share tables.
        // DB_CLOSE_DELAY keeps each database alive between connections.
        ds.setURL("jdbc:h2:mem:t" + COUNTER.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        exec("RUNSCRIPT FROM 'classpath:schema.sql'", "RUNSCRIPT FROM 'classpath:data.sql'");
        exec(scripts);
    }

    public void exec(String... sqls) {
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            for (String sql : sqls) {
                s.execute(sql);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A factory on this database with watchers off. */
    public HyperonEngineFactory factory() {
        HyperonEngineFactory factory = new HyperonEngineFactory(ds);
        factory.setAutoStartWatchers(false);
        return factory;
    }
}
