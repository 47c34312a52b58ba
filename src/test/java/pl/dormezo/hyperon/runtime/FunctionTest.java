/*
 * Exercises functions written in rhino, groovy and python against one database. It covers
 * invocation interceptors, custom plugins, python module registration, a function used as a
 * parameter level creator, argument type validation and log-level filtering. fn inserts the
 * implementation row and the function row under a single shared id.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import pl.dormezo.hyperon.runtime.core.*;

class FunctionTest {

    static void fn(TestDb d, int id, String... v) {
        // v holds the name, the implementation type, the argument list, the body and an optional
        // log level, which defaults to INFO. Values are placed between single quotes, so none of
        // them may contain one.
        d.exec("INSERT INTO functionimpl VALUES(" + id + ",'" + v[1] + "','" + v[2] + "','" + v[3] + "')",
            "INSERT INTO function (id,\"NAME\",log_level,implementation_id) VALUES(" + id + ",'" + v[0] + "','"
            + (v.length > 4 ? v[4] : "INFO") + "'," + id + ")");
    }

    @Test
    void call() {
        var d = new TestDb("INSERT INTO parameter (id,\"NAME\") VALUES (100,'p.lc')",
            "INSERT INTO parameterlevel (id,parameter_id_in,parameter_id_out,leveltype,orderno,levelcreator)"
            + " VALUES (100,100,NULL,'input',1,'lc'),(101,NULL,100,'output',1,NULL)",
            "INSERT INTO parameterentry (id,parameter_id,level1,level2) VALUES (100,100,'XB','ok')");
        // With x=X, argument A and a demo.rate of 2, this expression gives "XA2" in rhino, while
        // groovy and python render the rate as 2.0.
        String b = "ctx.get(\"x\") + a + hyperon.get(\"demo.rate\", ctx).get()";
        fn(d, 100, "r", "rhino", "a", "return " + b + " + plug.get(\"k\");");
        fn(d, 101, "g", "groovy", "a", "return " + b + " + plug.k");
        // The replace turns "hyperon.get(...).get()" into "str(hyperon.get(...).get()" and the
        // appended ")" closes it. Python then concatenates strings and adds string.upper("m"),
        // which is "M".
        fn(d, 102, "p", "python", "a", "return " + b.replace("hy", "str(hy") + ") + string.upper(\"m\")");
        // Returns ctx x + "B", which is "XB". As the level creator of p.lc, this matches entry XB,
        // and the lookup returns "ok".
        fn(d, 103, "lc", "rhino", "", "return ctx.get(\"x\") + \"B\";");
        var c = new HyperonContext("x", "X");
        var f = d.factory();
        // The first engine is built before python support and the string module are enabled, so
        // calling p must fail.
        assertThrows(RuntimeException.class, () -> f.create().call("p", c, "A"));
        var s = new ArrayList<String>();
        // The interceptor records the function name with index 1 of the argument array, and the
        // expected "rA" shows the caller's first argument is found there.
        f.addFunctionInvocationInterceptor((fu, a) -> s.add(fu.getName() + a[1]));
        f.setCustomPlugins(Map.of("plug", Map.of("k", "P")));
        f.setSupportedPython(true);
        f.setExternalModulesForPython(List.of("string"));
        var e = f.create();
        assertEquals("XA2P", e.call("r", c, "A"));
        assertEquals("XA2.0P", e.call("g", c, "A"));
        assertEquals("XA2.0M", e.call("p", c, "A"));
        assertEquals(List.of("rA", "gA", "pA"), s);
        assertEquals("ok", e.get("p.lc", c).get());
        // An unknown function name must fail with a message that contains that name.
        assertTrue(assertThrows(RuntimeException.class, () -> e.call("nope", c)).getMessage().contains("nope"));
    }

    @ParameterizedTest
    @CsvSource({"integer,5,true", "integer,x,false", "date,2024-01-31,true", "date,31.01,false"})
    void validate(String type, String v, boolean ok) throws Throwable {
        // Declares one formal argument n of the given type. With validation on, "x" for integer
        // and "31.01" for date are expected to fail.
        var d = new TestDb("INSERT INTO functionformalargument VALUES(100,100,'n','" + type + "',1)");
        fn(d, 100, "v", "rhino", "n", "return n;");
        var f = d.factory();
        f.setValidateFunctionArgumentsDataTypes(true);
        var e = f.create();
        Executable x = () -> e.call("v", new HyperonContext(), v);
        if (ok) x.execute(); else assertThrows(RuntimeException.class, x);
    }

    @ParameterizedTest
    @CsvSource({"DEBUG,DEBUG WARN ERROR", "WARN,WARN ERROR", "ERROR,ERROR"})
    void log(String lvl, String want) {
        var d = new TestDb();
        // The body logs once each at debug, warn and error. Only messages at or above the
        // function's level should reach the listener, so WARN yields "WARN ERROR".
        fn(d, 100, "l", "rhino", "", "[\"debug\",\"warn\",\"error\"].forEach(l => log[l](l));", lvl);
        var f = d.factory();
        var g = new ArrayList<String>();
        f.attachLogListener((n, l, m) -> g.add(l + ""));
        f.create().call("l", new HyperonContext());
        assertEquals(want, String.join(" ", g));
    }
}
