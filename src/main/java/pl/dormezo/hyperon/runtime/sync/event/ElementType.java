/*
 * The kinds of cached element a watcher reports when it invalidates one.
 */
package pl.dormezo.hyperon.runtime.sync.event;

public enum ElementType {
    PARAMETER,
    FUNCTION
}
