/*
 * Checks which region version an engine picks for parameters, functions and domain objects. The
 * seed data gives profile P two versions, '1' active and '2' inactive, a work-session copy of p
 * and f for user u, a slave s of p, and a version-2 preference for u. It also checks the schedule
 * lookup rule and Uid text round trips.
 */
package pl.dormezo.hyperon.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pl.dormezo.hyperon.runtime.core.*;
import pl.dormezo.hyperon.runtime.helper.uid.*;
import pl.dormezo.hyperon.runtime.model.Schedule;

class VersionTest {

    final TestDb db = new TestDb("""
    INSERT INTO regionversion (id,profile,region,versionnumber,active) VALUES (100,'P','R','1',1),(101,'P','R','2',0);
    INSERT INTO parameter (id,"NAME",regionversion_id,head,worksessionid,slave,mastername)
    VALUES (100,'p',100,1,NULL,0,NULL),(101,'p',101,1,NULL,0,NULL),(102,'p',100,0,100,0,NULL),(103,'s',NULL,1,NULL,1,'p');
    INSERT INTO parameterlevel (id,parameter_id_out,leveltype,"CODE") VALUES (100,100,'output','v'),(101,101,'output','v'),(102,102,'output','v'),(103,103,'output','v');
    INSERT INTO parameterentry (id,parameter_id,level1) VALUES (100,100,'A'),(101,101,'B'),(102,102,'S');
    INSERT INTO functionimpl (id,"TYPE",body) VALUES (100,'rhino','return ''A'''),(101,'rhino','return ''B'''),(102,'rhino','return ''S''');
    INSERT INTO function (id,"NAME",implementation_id,regionversion_id,head,worksessionid) VALUES (100,'f',100,100,1,NULL),(101,'f',101,101,1,NULL),(102,'f',102,100,0,100);
    INSERT INTO domainobject (id,profile,"CODE","NAME",regionversion_id) VALUES (100,'P','R','A',100),(101,'P','R','B',101);
    INSERT INTO worksession (id,username) VALUES (100,'u');
    INSERT INTO userregionversion (id,username,profile,region,versionnumber) VALUES (100,'u','P','R','2')""");

    String read(String user, String... params) {
        // A new factory and engine are built on every call, so each read sees the current rows.
        // Developer mode is on only when a user is given.
        var f = db.factory();
        f.setDeveloperMode(user != null);
        f.setUsername(user);
        var e = f.create();
        var c = new HyperonContext();
        String s = "";
        for (String p : params) {
            s += e.get(p, c).getString();
        }
        // The result is each parameter's string, then f's result, then the name of the root domain
        // object, for example "AAA" for p alone.
        s += e.call("f", c) + e.getDomain("P", "").getName();
        f.destroy();
        return s;
    }

    @Test
    void versions() {
        // With no schedule, the active version '1' gives A everywhere.
        assertEquals("AAA", read(null, "p"));
        // After these schedules, the latest start that is not in the future points at version row
        // 101, so B is expected. The third start, for version row 100, has not been reached.
        db.exec("INSERT INTO schedule (id,regionversion_id,datefrom) VALUES (100,100,'2000-01-01'),(101,101,'2001-01-01'),(102,100,'2999-01-01')");
        assertEquals("BBB", read(null, "p"));
        // The profile's effective date is expected to be used as the lookup date. It falls between
        // the first two starts, so version '1' and A return.
        db.exec("INSERT INTO profile (id,\"CODE\",effectivedate) VALUES (100,'P','2000-06-01')");
        assertEquals("AAA", read(null, "p"));
    }

    @Test
    void developerMode() {
        // u sees the work-session copies, so p, s through its master and f give S, while the
        // domain object follows u's version '2' and gives B. w has no session and gets the
        // defaults.
        assertEquals("SSSB", read("u", "p", "s"));
        assertEquals("AAAA", read("w", "p", "s"));
        assertEquals("AAAA", read(null, "p", "s"));
        // Moving the active schedule and the session copies to version row 101 must not change
        // what u sees.
        db.exec("INSERT INTO schedule (id,regionversion_id,datefrom) VALUES (100,101,'2000-01-01')",
            "UPDATE parameter SET regionversion_id = 101 WHERE id = 102", "UPDATE function SET regionversion_id = 101 WHERE id = 102");
        assertEquals("SSSB", read("u", "p", "s"));
    }

    @ParameterizedTest
    @CsvSource({"1999-12-31,", "2000-01-01,1", "2001-01-01,2"})
    void scheduleRule(String at, String version) {
        Schedule s = new Schedule("P", "R");
        s.add(Date.valueOf("2001-01-01"), "2");
        s.add(Date.valueOf("2000-01-01"), "1");
        assertEquals(version, s.getVersionAt(Date.valueOf(at)));
    }

    @ParameterizedTest
    @CsvSource({"c,,0,0,c", "c,2,0,0,c;2;0;0", "c,,5,0,c;;5;0", "c,2,5,7,c;2;5;7"})
    void uidRoundTrip(String code, String ver, int sid, int mid, String text) {
        assertEquals(text, new Uid(code, ver, sid, mid).toString());
        Uid u = UidParser.parseUid(text);
        assertEquals(code + ver + sid + mid, u.getCode() + u.getVersion() + u.getSid() + u.getMid());
    }
}
