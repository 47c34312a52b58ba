/*
 * Builds one engine over a fresh database that holds two DEMO region versions, a version-2
 * override for user ann, domain objects, attributes and a rhino function. The session provider
 * hands out the static user name. The attribute interceptor replaces attribute s with the
 * demo.rate parameter. The tests cover domain paths, typed attribute getters, how an attribute is
 * defined, and which version each user sees.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.*;
import org.junit.jupiter.params.provider.*;
import pl.dormezo.hyperon.runtime.core.*;
import pl.dormezo.hyperon.runtime.model.*;

class DomainTest {

    /**
     * The session provider lambda returns whatever u holds at that moment, so session() switches
     * the user for the lookups that follow.
     */
    static String u;
    static HyperonEngine e;
    static HyperonDomainObject g;
    static HyperonContext c = new HyperonContext();

    @BeforeAll
    static void up() {
        var f = new TestDb("""
INSERT INTO regionversion VALUES (100,'DEMO','R','1',1,NULL),(101,'DEMO','R','2',0,NULL);
INSERT INTO userregionversion VALUES (100,'ann','DEMO','R','2',NULL);
INSERT INTO domainobject (id,parent_id,profile,collection,"CODE",regionversion_id) VALUES
(102,2,'DEMO','O','X',1),(103,1,'DEMO','V','A',100),(104,1,'DEMO','V','B',101);
INSERT INTO domainattribute VALUES (100,2,NULL,'d','value','2024-01-31',NULL),
(102,2,NULL,'f','function','fn',NULL),(103,2,NULL,'s','value','x',NULL);
INSERT INTO functionimpl VALUES (100,'rhino','','return domain.getDomain(''DEMO'','''').getName()');
INSERT INTO function VALUES (100,'fn','rhino',NULL,NULL,100,1,1,NULL,0)""").factory();
        f.setSessionProvider(() -> u);
        // For the attribute whose code is s, the stored value is replaced by the result of
        // demo.rate in the same context. That is why the s row expects "2.0" and
        // getAttrBoolean("s") expects true. Every other attribute keeps its own value.
        f.setAttributeInterceptor((a, x, v) -> a.getCode().equals("s") ? e.get("demo.rate", x) : v);
        e = f.create();
        // g is resolved once before any test and then shared by all of them.
        g = d("PLAN[GOLD]");
    }

    static HyperonDomainObject d(String p) {
        return e.getDomain("DEMO", p);
    }

    @Test
    void job() {
        assertEquals("Root", e.call("fn", c));
        assertEquals("1000", d("").getAttributeValue("PLAN[GOLD]", "limit", c).get());
        assertEquals(2.0, g.getAttrNumber("rate", c));
        assertEquals("1000 1000", g.getAttrDecimal("limit", c) + " " + g.getAttrInteger("limit", c));
        assertEquals("2024-01-31", String.format("%tF", g.getAttrDate("d", c)));
        assertTrue(g.getAttrBoolean("s", c));
    }

    @Test
    void paths() {
        // The surrounding spaces and the trailing slash are expected to normalise away to
        // "/PLAN[GOLD]".
        assertEquals("/PLAN[GOLD]", d(" /PLAN[GOLD]/ ").getCallPath());
        // O[X] is reachable only as a child of PLAN[GOLD], as the next line shows, so looking it
        // up as a root path must give null.
        assertNull(d("O[X]"));
        assertEquals("/PLAN[GOLD]/O[X]", g.getChild("O", "X").getCallPath());
        assertEquals("/PLAN[GOLD]", g.getDomain("O[X]").getParent().getCallPath());
        assertNull(d("").getParent());
        assertEquals("/PLAN[GOLD]", d("").getAttribute("PLAN[GOLD]", "limit").getOwner().getCallPath());
        assertEquals("/V[A]", d("").getChildren("V").get(0).getCallPath());
    }

    @ParameterizedTest
    @CsvSource({"limit,1000,2", "rate,2.0,1", "f,Root,2", "s,2.0,2", "zz,,0"})
    void attrs(String a, String v, int k) {
        // k encodes three states: 0 means undefined, 1 means defined but not set locally, and 2
        // means set on g itself. For "rate,2.0,1": own is false and def is true, so a dynamic
        // attribute must exist and isAttrSet with isLocalAttr is false.
        boolean own = k > 1, def = k > 0;
        assertEquals(v, g.getAttrString(a, c));
        assertEquals(own, g.isAttrSet(a) && g.isLocalAttr(a));
        assertEquals(def, g.isAttrDefined(a));
        assertEquals(def && !own, g.getDynamicAttribute(a) != null);
        assertEquals(def, g.getFromAllAttributes(a).isPresent());
    }

    @ParameterizedTest
    @CsvSource({"ann,V[B],V[A]", "bob,V[A],V[B]"})
    void session(String n, String y, String x) {
        u = n;
        assertNotNull(d(y));
        assertNull(d(x));
    }
}
