/*
 * A runnable demonstration. It fills a named in-memory H2 database from schema.sql and data.sql on
 * the classpath and builds an engine with the watchers off. It then prints one parameter value,
 * one function result and one domain attribute for a CAR, age 25 context, and finally destroys the
 * factory.
 */
package pl.dormezo.hyperon.runtime;

import java.sql.Connection;
import java.sql.Statement;

import org.h2.jdbcx.JdbcDataSource;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.core.HyperonEngineFactory;

public class Example {

    public static void main(String[] args) throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes.
        // Without it the factory would open an empty database.
        ds.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
            s.execute("RUNSCRIPT FROM 'classpath:data.sql'");
        }
        HyperonEngineFactory factory = new HyperonEngineFactory(ds);
        // With the watchers off, no background threads are started, so main can finish after
        // destroy.
        factory.setAutoStartWatchers(false);
        HyperonEngine engine = factory.create();
        HyperonContext ctx = new HyperonContext("product", "CAR", "age", 25);
        System.out.println("parameter demo.rate: " + engine.get("demo.rate", ctx).getBigDecimal());
        System.out.println("function demo.greet: " + engine.call("demo.greet", ctx, "Ann"));
        System.out.println("domain PLAN[GOLD].limit: " + engine.getDomain("DEMO", "/PLAN[GOLD]").getAttrString("limit", ctx));
        factory.destroy();
    }
}
