/*
 * Stateless singleton: the private constructor makes INSTANCE the only instance.
 */
package pl.dormezo.hyperon.runtime.rhino;

public final class RhinoMath {

    public static final RhinoMath INSTANCE = new RhinoMath();

    private RhinoMath() {
    }
}
