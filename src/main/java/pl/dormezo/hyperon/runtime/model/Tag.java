/*
 * A single tag name; DomainObject creates tags only from trimmed, non-empty comma items.
 */
package pl.dormezo.hyperon.runtime.model;

public record Tag(String name) {
}
