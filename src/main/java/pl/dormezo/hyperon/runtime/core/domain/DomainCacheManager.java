package pl.dormezo.hyperon.runtime.core.domain;

import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public interface DomainCacheManager {

    /** The root of the profile's tree as the user (null: none) sees it, or null when the profile has none. */
    HyperonDomainObject getRoot(String profile, String username);
}
