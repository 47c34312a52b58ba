/*
 * Snapshot of an object's type: its code, its name and the attributes it defines.
 */
package pl.dormezo.hyperon.runtime.model;

import java.util.List;

public record HyperonDomainObjectType(String code, String name, List<HyperonDomainAttribute> attributes) {
}
