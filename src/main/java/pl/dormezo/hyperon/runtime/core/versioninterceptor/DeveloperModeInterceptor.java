/*
 * Decorates both parameter and function codes through the dev-mode perspective alone. It passes
 * the username fixed at construction along with the element type, so each instance serves one
 * user.
 */
package pl.dormezo.hyperon.runtime.core.versioninterceptor;

import pl.dormezo.hyperon.runtime.dev.DevModePerspective;
import pl.dormezo.hyperon.runtime.model.ElementType;

/** The user's work-session copies win; other codes are decorated as at runtime. */
public class DeveloperModeInterceptor implements VersionInterceptor {

    private final DevModePerspective perspective;
    private final String username;

    public DeveloperModeInterceptor(RuntimeVersionInterceptor runtimeInterceptor, DevModePerspective perspective, String username) {
        this.perspective = perspective;
        this.username = username;
    }

    @Override
    public String decorateParameterUid(String code) {
        // The perspective alone decides the resulting identifier for this user and code.
        return perspective.decorate(username, code, ElementType.PARAMETER);
    }

    @Override
    public String decorateFunctionUid(String code) {
        return perspective.decorate(username, code, ElementType.FUNCTION);
    }
}
