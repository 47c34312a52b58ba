/*
 * Parses the text form of Uid back into a Uid; text without ';', or null, becomes a bare code.
 */
package pl.dormezo.hyperon.runtime.helper.uid;

public final class UidParser {

    private UidParser() {
    }

    public static Uid parseUid(String uid) {
        if (uid == null || uid.indexOf(Uid.SEP) < 0) {
            return new Uid(uid, null, 0, 0);
        }
        // Limit -1 keeps empty trailing fields, so "A;;7;0" gives [A, "", 7, 0]; an empty version
        // becomes null and missing numbers become 0.
        String[] p = uid.split(String.valueOf(Uid.SEP), -1);
        return new Uid(p[0], p[1].isEmpty() ? null : p[1], num(p, 2), num(p, 3));
    }

    private static int num(String[] p, int i) {
        return i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) : 0;
    }
}
