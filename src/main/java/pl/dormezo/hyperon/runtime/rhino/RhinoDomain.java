/*
 * Looks up domain objects by profile and path, passing each call straight to the engine with no
 * caching or checks of its own.
 */
package pl.dormezo.hyperon.runtime.rhino;

import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public class RhinoDomain {

    private final HyperonEngine engine;

    public RhinoDomain(HyperonEngine engine) {
        this.engine = engine;
    }

    public HyperonDomainObject getDomain(String profile, String path) {
        return engine.getDomain(profile, path);
    }
}
