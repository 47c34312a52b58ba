/*
 * Supplies one fixed username, set at construction, to whatever asks this MpUserSessionProvider
 * for the current user.
 */
package pl.dormezo.hyperon.runtime.dev;

import pl.dormezo.hyperon.runtime.core.domain.MpUserSessionProvider;

public class DevModeUserProvider implements MpUserSessionProvider {

    private final String username;

    public DevModeUserProvider(String username) {
        this.username = username;
    }

    @Override
    public String getUsername() {
        return username;
    }
}
