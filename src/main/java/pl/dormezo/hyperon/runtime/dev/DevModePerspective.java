package pl.dormezo.hyperon.runtime.dev;

import pl.dormezo.hyperon.runtime.core.versioninterceptor.RuntimeVersionInterceptor;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.helper.uid.UidParser;
import pl.dormezo.hyperon.runtime.model.ElementType;

public class DevModePerspective {

    private final DevModeProvider provider;
    private final RuntimeVersionInterceptor runtimeInterceptor;

    public DevModePerspective(DevModeProvider provider, RuntimeVersionInterceptor runtimeInterceptor) {
        this.provider = provider;
        this.runtimeInterceptor = runtimeInterceptor;
    }

    /** The user's session copy of the code, in the runtime uid's version, when there is one, else the runtime uid. */
    public String decorate(String username, String code, ElementType type) {
        int sid = provider.getSessionId(username, code, type);
        String uid = runtimeInterceptor.decorate(code, type);
        return sid != 0 ? new Uid(code, UidParser.parseUid(uid).getVersion(), sid, 0).toString() : uid;
    }
}
