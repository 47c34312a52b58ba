/*
 * Stateless singleton: the private constructor makes INSTANCE the only instance.
 */
package pl.dormezo.hyperon.runtime.rhino;

public final class RhinoDate {

    public static final RhinoDate INSTANCE = new RhinoDate();

    private RhinoDate() {
    }
}
