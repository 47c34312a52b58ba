/*
 * Rewrites SQL templates for the configured dialect and schema, and reads typed values from JDBC
 * result sets.
 */
package pl.dormezo.hyperon.runtime.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialectTemplate {

    /**
     * A marker @, $ or # followed by one or more word characters.
     */
    private static final Pattern TOKEN = Pattern.compile("([@$#])(\\w+)");

    public String parse(String sql) {
        String schema = DialectRegistry.getSchema();
        boolean pg = "postgresql".equalsIgnoreCase(DialectRegistry.getDialect());
        Matcher m = TOKEN.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String w = m.group(2);
            String r = switch (m.group(1)) {
                // @name gets the schema prefix when one is set; for example, @param with schema
                // app becomes app.param. It stays bare when the schema is null or empty.
                case "@" -> schema == null || schema.isEmpty() ? w : schema + "." + w;
                // $name becomes a quoted identifier, lower case on postgresql and upper case on
                // any other or unset dialect; for example, $code becomes "CODE".
                case "$" -> '"' + (pg ? w.toLowerCase() : w.toUpperCase()) + '"';
                // #name is removed entirely.
                default -> "";
            };
            // quoteReplacement keeps any $ or backslash in the replacement literal instead of
            // reading it as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String getString(ResultSet rs, String col) throws SQLException {
        return rs.getString(col);
    }

    public boolean getBoolean(ResultSet rs, String col) throws SQLException {
        // Booleans are read as integers: any non-zero value is true, and SQL NULL reads as 0 and
        // so as false.
        return rs.getInt(col) != 0;
    }

    public Date getTimestamp(ResultSet rs, String col) throws SQLException {
        Timestamp t = rs.getTimestamp(col);
        // Copied into a plain Date; SQL NULL stays null.
        return t == null ? null : new Date(t.getTime());
    }
}
