/*
 * Distinguishes the two element kinds, a parameter or a function.
 */
package pl.dormezo.hyperon.runtime.model;

public enum ElementType {
    PARAMETER, FUNCTION
}
