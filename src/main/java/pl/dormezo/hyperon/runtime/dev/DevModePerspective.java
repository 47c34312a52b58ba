package pl.dormezo.hyperon.runtime.dev;

import pl.dormezo.hyperon.runtime.core.versioninterceptor.RuntimeVersionInterceptor;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.model.ElementType;

public class DevModePerspective {

    private final DevModeProvider provider;
    private final RuntimeVersionInterceptor runtimeInterceptor;

    public DevModePerspective(DevModeProvider provider, RuntimeVersionInterceptor runtimeInterceptor) {
        this.provider = provider;
        this.runtimeInterceptor = runtimeInterceptor;
    }

    /** The user's session copy of the code when there is one, else the runtime uid. */
    public String decorate(String username, String code, ElementType type) {
        int sid = provider.getSessionId(username, code, type);
        return sid != 0 ? new Uid(code, null, sid, 0).toString() : runtimeInterceptor.decorate(code, type);
    }
}
