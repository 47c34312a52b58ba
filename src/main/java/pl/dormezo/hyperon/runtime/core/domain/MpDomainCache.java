/*
 * Finds a domain object by asking the manager for the profile's root as the current session user
 * sees it, then following the path from that root.
 */
package pl.dormezo.hyperon.runtime.core.domain;

import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public class MpDomainCache implements DomainCache {

    private DomainCacheManager manager;
    private MpUserSessionProvider sessionProvider;

    @Override
    public void setup(DomainCacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void setUserSessionProvider(MpUserSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @Override
    public HyperonDomainObject getDomain(String profile, String path) {
        // setup must run first; without a session provider, the root is requested with a null
        // user.
        HyperonDomainObject root = manager.getRoot(profile, sessionProvider == null ? null : sessionProvider.getUsername());
        return root == null ? null : root.getDomain(path);
    }
}
