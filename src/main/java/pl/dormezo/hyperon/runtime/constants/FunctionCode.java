/*
 * Holds the fixed names under which function scripts reach their global helper objects; the
 * private constructor stops the class from being instantiated.
 */
package pl.dormezo.hyperon.runtime.constants;

/** Names of the global objects in function scripts. */
public final class FunctionCode {

    public static final String STR = "str";
    public static final String UTIL = "util";
    public static final String MATH = "math";
    public static final String DATE = "date";
    public static final String TYPE = "type";
    public static final String MPP = "mpp";
    public static final String HYPERON = "hyperon";
    public static final String DOMAIN = "domain";

    private FunctionCode() {
    }
}
