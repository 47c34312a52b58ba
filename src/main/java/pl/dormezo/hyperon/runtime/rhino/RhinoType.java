/*
 * Empty class with no members, no state and no behaviour.
 */
package pl.dormezo.hyperon.runtime.rhino;

public class RhinoType {
}
