/*
 * Warms one parameter or function, given by its code.
 */
package pl.dormezo.hyperon.runtime.prefetch;

public interface Initializer {

    void initialize(String code);
}
