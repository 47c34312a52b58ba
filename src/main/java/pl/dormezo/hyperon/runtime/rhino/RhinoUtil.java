/*
 * Stateless singleton: the private constructor makes INSTANCE the only instance.
 */
package pl.dormezo.hyperon.runtime.rhino;

public final class RhinoUtil {

    public static final RhinoUtil INSTANCE = new RhinoUtil();

    private RhinoUtil() {
    }
}
