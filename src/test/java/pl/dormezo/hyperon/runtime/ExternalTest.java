/*
 * Covers parameters that read from external data sources, parameters whose entries refer to other
 * parameters, and engines built on a non-default schema or dialect. db() seeds five parameters
 * keyed on context key k, and ds() creates a named H2 database for the external table or the full
 * scripts. The dialect registry is global state, so sql() restores it to h2 in finally.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import pl.dormezo.hyperon.runtime.core.*;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;

class ExternalTest {
    /**
     * The shared column prefix for the parameterentry inserts: id, parameter, then the input and
     * output levels.
     */
    static String E = "INSERT INTO parameterentry (id,parameter_id,level1,level2) VALUES ";

    static JdbcDataSource ds(String u, String... q) throws Exception {
        var d = new JdbcDataSource();
        // Because the database name comes from u, a second ds call with the same name reaches the
        // same database. external() relies on this to add row C after the engine exists.
        // NON_KEYWORDS lets ARRAY and VALUE be used as identifiers.
        d.setURL("jdbc:h2:mem:" + u + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=ARRAY,VALUE");
        try (var c = d.getConnection()) { c.createStatement().execute(String.join(";", q)); }
        return d;
    }

    static TestDb db() {
        String l = "";
        // For i from 100 to 104, this adds input level i on key k for parameter i and output level
        // -i for parameter i. For i=100 it appends
        // ",(100,100,0,'input','k'),(-100,0,100,'output',NULL)", and substring(1) later drops the
        // leading comma.
        for (int i = 100; i < 105; i++) l += ",(" + i + "," + i + ",0,'input','k'),(" + -i + ",0," + i + ",'output',NULL)";
        // nc is plain and not cacheable. ext is cacheable and reads TABLE t from source E in
        // memory. xnc is not cacheable and queries source F once per key. ref's entries point at
        // $p:nc and $p:miss. miss has no entries and is made nullable.
        return new TestDb("INSERT INTO parameter (id,\"NAME\",\"CACHEABLE\",external_source,external_datasource,external_inmem_query,external_nonmem_query) VALUES"
                + "(100,'nc',0,0,0,0,0),(101,'ext',1,1,'E','TABLE t',0),(102,'xnc',0,1,'F',0,'SELECT * FROM t WHERE k=?'),(103,'ref',1,0,0,0,0),(104,'miss',1,0,0,0,0)",
                "INSERT INTO parameterlevel (id,parameter_id_in,parameter_id_out,leveltype,\"PROPERTY\") VALUES" + l.substring(1),
                E + "(100,100,'A','x'),(101,103,'A','$p:nc'),(103,103,'B','$p:miss')", "UPDATE parameter SET \"NULLABLE\" = 1 WHERE id = 104");
    }

    static String v(HyperonEngine e, String p, String k) {
        return e.get(p, new HyperonContext("k", k)).getString();
    }

    @Test
    void external() throws Exception {
        var db = db();
        var x = ds("e7", "CREATE TABLE t(k CHAR,v CHAR(2))", "INSERT INTO t VALUES ('A','e1'),('B','e2')");
        var f = db.factory();
        f.addExternalDataSource("E", x);
        // Both registration paths are used, the single add and the map setter, and both point at
        // the same database.
        f.setExternalDataSources(Map.of("F", x));
        var e = f.create();
        assertEquals("x", v(e, "nc", "A"));
        // Entry B and external row C are added only after the engine is built. The nc and xnc
        // lookups must still see them, because neither parameter is cacheable.
        db.exec(E + "(102,100,'B','y')");
        ds("e7", "INSERT INTO t VALUES ('C','e3')");
        assertEquals("y", v(e, "nc", "B"));
        assertEquals("e2", v(e, "ext", "B"));
        assertEquals("e3", v(e, "xnc", "C"));
    }

    @Test
    void cascade() {
        var e = db().factory().create();
        assertEquals("x", v(e, "ref", "A"));
        // Key B resolves through $p:miss, which has no entries but is nullable, so the expected
        // string is null.
        assertNull(v(e, "ref", "B"));
    }

    static void check(HyperonEngineFactory f) {
        f.setAutoStartWatchers(false);
        // Expects the demo.greet function from data.sql to build its greeting from the argument
        // and the demo rate.
        assertEquals("Hello Ann, rate 2", f.create().call("demo.greet", new HyperonContext(), "Ann"));
        f.destroy();
    }

    String s(String r) throws Exception {
        // Double quotes are stripped, so the identifiers in the scripts follow each database's own
        // case folding, including the lower-casing of the PostgreSQL-mode run.
        return new String(getClass().getResourceAsStream(r).readAllBytes()).replace("\"", "");
    }

    static void reg(String d) {
        DialectRegistry.set(d);
        // The schema is reset along with the dialect, so the next factory starts from the database
        // defaults.
        DialectRegistry.setSchema(null);
    }

    @Test
    void sql() throws Exception {
        try {
            // Schema X is created and selected before the scripts run, so the tables land in X,
            // which the factory is then told to use.
            var f = new HyperonEngineFactory(ds("s7", "CREATE SCHEMA X;SET SCHEMA X", s("/schema.sql"), s("/data.sql")));
            f.setDbSchema("X");
            check(f);
            reg(null);
            // The second database runs in PostgreSQL mode with lower-cased names, and the dialect
            // is named explicitly.
            f = new HyperonEngineFactory(ds("p7;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE", s("/schema.sql"), s("/data.sql")));
            f.setDialect("postgresql");
            check(f);
        } finally {
            reg("h2");
        }
    }
}
