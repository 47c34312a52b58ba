/*
 * Builds parameters from generated SQL and checks how engines are created, multi-row results for
 * cacheable and non-cacheable parameters, slave parameters that read a master's entries, and the
 * level matchers for each value type. Every level and entry row takes its id from one static
 * counter.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.*;
import java.time.*;
import java.util.*;
import java.util.Date;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.smartparam.engine.core.UnknownParameterException;

import pl.dormezo.hyperon.runtime.core.*;
import pl.dormezo.hyperon.runtime.dao.util.StdConnectionInterceptor;
import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;

class ParameterTest {

    /**
     * This counter is shared by lv and e and is never reset, so row ids stay unique across every
     * script built in this class.
     */
    static int id = 100;

    static String par(int pid, String name, String flags, String out, String... ins) {
        // flags supplies NULLABLE, slave and mastername. The output level has no input parameter,
        // uses code 'o' and takes the out type.
        String s = "INSERT INTO parameter (id,\"NAME\",\"NULLABLE\",slave,mastername) VALUES (" + pid + ",'" + name + "',"
                + flags + ");" + lv("NULL," + pid + ",'output',1,'o','" + out + "',NULL,0,NULL,NULL,0");
        for (int i = 0; i < ins.length; i++) {
            // Each input is "name type [matcher [x]]". "v integer between/ie" gives name v, type
            // integer and matcher between/ie, and the last column is l.length/4: 0 for up to three
            // tokens, and 1 for "k string in 1".
            String[] l = ins[i].split(" ");
            s += lv(pid + ",NULL,'input'," + (i + 1) + ",'" + l[0] + "','" + l[1] + "',"
                    + (l.length > 2 ? "'" + l[2] + "'" : "NULL") + ",0,'" + l[0] + "',NULL," + l.length / 4);
        }
        return s;
    }

    static String lv(String v) {
        return "INSERT INTO parameterlevel VALUES (" + id++ + "," + v + ",0,0);";
    }

    static String e(int pid, String... c) {
        // Pads to eight level columns: e(100,"A","1") gives 'A','1' followed by six NULLs.
        return "INSERT INTO parameterentry VALUES (" + id++ + "," + pid + ",'" + String.join("','", c) + "'"
                + ",NULL".repeat(8 - c.length) + ");";
    }

    static List<Object> get(HyperonEngine en, String code, Object... kv) {
        var v = en.get(code, new HyperonContext(kv));
        // Keeps the first value of each result row, in row order.
        return IntStream.range(0, v.size()).mapToObj(i -> v.row(i).get()).toList();
    }

    @Test
    void engine() {
        var db = new TestDb();
        int[] n = {0};
        var f0 = new HyperonEngineFactory();
        // A factory without a data source must refuse to create.
        assertThrows(HyperonRuntimeException.class, f0::create);
        f0.setDataSource(db.ds);
        // The same lookup goes through three factories: the test helper, one given its data source
        // by setter, and one with a connection interceptor whose counter proves the interceptor
        // was used.
        for (var f : List.of(db.factory(), f0, new HyperonEngineFactory(db.ds, new StdConnectionInterceptor() {
            public Connection getConnection(DataSource ds) throws SQLException {
                n[0]++;
                return super.getConnection(ds);
            }
        }))) {
            f.setAutoStartWatchers(false);
            assertEquals("[1.5]", "" + get(f.create(), "demo.rate", "product", "CAR", "age", 25));
        }
        assertTrue(n[0] > 0);
    }

    @Test
    void cacheable() {
        var en = new TestDb(par(100, "mu", "1,0,NULL", "integer", "k string") + e(100, "A", "1") + e(100, "A", "2")
                + e(100, "B", "3") + par(101, "un", "0,0,NULL", "integer", "k string in 1") + e(101, "A,B", "1")
                + e(101, "A", "2") + e(101, "*", "3") + e(101, "C", "4")).factory().create();
        assertEquals("[1.5][2.0]", "" + get(en, "demo.rate", "product", "CAR", "age", 25)
                + get(en, "demo.rate", "product", "BUS", "age", 25));
        // mu has two A rows, so A gives [1, 2], and Z matches nothing, so it gives [].
        assertEquals("[1, 2][]", "" + get(en, "mu", "k", "A") + get(en, "mu", "k", "Z"));
        // un uses the in matcher. Key A matches "A,B", "A" and "*" but not "C", which gives [1, 2,
        // 3].
        assertEquals("[1, 2, 3]", "" + get(en, "un", "k", "A"));
        assertThrows(UnknownParameterException.class, () -> get(en, "no"));
    }

    @Test
    void slave() {
        var en = new TestDb(par(100, "m", "0,0,NULL", "string", "a string", "b string") + e(100, "X", "Y", "xy")
                + e(100, "X", "*", "x*") + par(101, "s", "0,1,'m'", "string", "b string", "a string")).factory().create();
        // s is a slave of m and declares its levels in reverse order, yet a=X, b=Y still give xy,
        // and b=Q falls back to the * row, x*.
        assertEquals("[xy][x*]", "" + get(en, "s", "a", "X", "b", "Y") + get(en, "s", "a", "X", "b", "Q"));
    }

    @ParameterizedTest
    @CsvSource({"number,,1.5,1.50,1", "boolean,,1,true,1", "date,,2020-01-02,2020-01-02 00:00:00,1",
        "datetime,,2020-01-02 10:30:00,2020-01-02 10:30:00,1",
        "datetime,between/ie,2020-01-01 00:00:00 - 2020-07-01 00:00:00,2020-06-15 10:30:00,1",
        "localDateTime,between/ii,2020-01-01 08:00:00:2020-01-01 16:00:00,2020-01-01 16:00,1",
        "localDate,between/ii,2020-01-01:2020-12-31,2020-06-01,1",
        "localDateTime,,2020-01-02 10:30,2020-01-02 10:30,1", "integer,between/ie,18-30,18,1",
        "integer,between/ie,18-30,30,0", "integer,between/ei,18-30,18,0", "integer,between/ei,18-30,30,1",
        "integer,between/ii,*-30,30,1", "string,in,'A,B',B,1", "string,in,'A,B',C,0", "string,not-in,'A,B',C,1",
        "string,not-in,'A,B',A,0", "string,contains/any,'A,B','C,B',1", "string,contains/any,'A,B','C,D',0",
        "string,contains/all,'A,B','B,C,A',1", "string,contains/all,'A,B','A,C',0",
        "string,contains/none,'A,B','C,D',1", "string,contains/none,'A,B','C,A',0", "string,text/regex,A\\d+,A12,1",
        "string,text/regex,A\\d+,A1b,0", "string,text/like,A%_,ABC,1", "string,text/like,A_,ABC,0"})
    void rules(String type, String m, String cell, String val, int hit) {
        // Builds the lookup value in the Java type that matches the level type, so it compares
        // equal to what the engine returns.
        Object v = switch (type) {
            case "number" -> new BigDecimal(val);
            case "integer" -> Integer.valueOf(val);
            case "boolean" -> Boolean.valueOf(val);
            case "date", "datetime" -> new Date(Timestamp.valueOf(val).getTime());
            case "localDate" -> LocalDate.parse(val);
            case "localDateTime" -> LocalDateTime.parse(val.replace(' ', 'T'));
            default -> val;
        };
        // Each row is type, matcher, cell, value and hit. For "integer,between/ie,18-30", 18 hits
        // and 30 misses, while between/ei reverses that.
        var db = new TestDb(par(100, "m", "1,0,NULL", type, "v " + type + (m == null ? "" : " " + m)) + e(100, cell, val));
        assertEquals(hit > 0 ? List.of(v) : List.of(), get(db.factory().create(), "m", "v", v));
        // The same case is repeated with caching turned off, so the cacheable and the
        // non-cacheable paths must agree.
        db.exec("UPDATE parameter SET \"CACHEABLE\" = 0");
        assertEquals(hit > 0 ? List.of(v) : List.of(), get(db.factory().create(), "m", "v", v));
    }
}
