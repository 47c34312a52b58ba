/*
 * Holds the process-wide SQL dialect and schema names in static volatile fields, together with one
 * shared DialectTemplate. The template reads these fields on every parse, so a later set or
 * setSchema changes every parse that follows.
 */
package pl.dormezo.hyperon.runtime.sql;

public final class DialectRegistry {

    public static final String DEFAULT_DIALECT = "h2";

    private static volatile String dialect;
    private static volatile String schema;
    private static final DialectTemplate TEMPLATE = new DialectTemplate();

    private DialectRegistry() {
    }

    public static void set(String d) {
        dialect = d;
    }

    public static String getDialect() {
        return dialect;
    }

    public static void setSchema(String s) {
        schema = s;
    }

    static String getSchema() {
        return schema;
    }

    public static DialectTemplate getDialectTemplate() {
        return TEMPLATE;
    }
}
