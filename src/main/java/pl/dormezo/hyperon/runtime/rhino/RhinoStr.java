/*
 * Stateless singleton: the private constructor makes INSTANCE the only instance.
 */
package pl.dormezo.hyperon.runtime.rhino;

public final class RhinoStr {

    public static final RhinoStr INSTANCE = new RhinoStr();

    private RhinoStr() {
    }
}
