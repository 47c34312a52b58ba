package pl.dormezo.hyperon.runtime.core.domain;

import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public interface DomainCache {

    void setup(DomainCacheManager manager);

    void setUserSessionProvider(MpUserSessionProvider sessionProvider);

    /** The object at the normalised path in the profile's tree seen by the current user, or null. */
    HyperonDomainObject getDomain(String profile, String path);
}
