/*
 * Implements the engine facade on top of a ParamEngine. Parameter and function codes pass through
 * the VersionInterceptor before lookup, so the engine resolves whichever version the interceptor
 * picks. Domain objects come from the DomainCache, wrapped in a proxy that keeps this engine, the
 * profile and the normalised path.
 */
package pl.dormezo.hyperon.runtime.core;

import org.smartparam.engine.core.ParamEngine;
import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.domain.DomainCache;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.VersionInterceptor;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;
import pl.dormezo.hyperon.runtime.model.proxy.HyperonDomainObjectProxy;

public class HyperonEngineImpl implements HyperonEngine {

    private final ParamEngine paramEngine;
    private final DomainCache domainCache;
    private final VersionInterceptor versionInterceptor;
    private final boolean valueNeverNull;

    public HyperonEngineImpl(ParamEngine paramEngine, DomainCache domainCache, VersionInterceptor versionInterceptor,
                             boolean valueNeverNull) {
        this.paramEngine = paramEngine;
        this.domainCache = domainCache;
        this.versionInterceptor = versionInterceptor;
        this.valueNeverNull = valueNeverNull;
    }

    @Override
    public ParamValue get(String code, ParamContext ctx) {
        ParamValue value = paramEngine.get(versionInterceptor.decorateParameterUid(code), ctx);
        // With valueNeverNull set, a missing value becomes ParamValue.empty(), so callers need not
        // check for null.
        return value == null && valueNeverNull ? ParamValue.empty() : value;
    }

    @Override
    public Object call(String code, ParamContext ctx, Object... args) {
        int n = args == null ? 0 : args.length;
        // The context always goes first: call("f", ctx, 1, 2) passes [ctx, 1, 2], and a null or
        // empty args array passes just [ctx].
        Object[] all = new Object[n + 1];
        all[0] = ctx;
        if (n > 0) {
            System.arraycopy(args, 0, all, 1, n);
        }
        return paramEngine.callFunction(versionInterceptor.decorateFunctionUid(code), all);
    }

    @Override
    public HyperonDomainObject getDomain(String profile, String path) {
        // The same normalised path serves both the lookup and the proxy; a missing object returns
        // null rather than a proxy.
        String p = HyperonDomainObjectProxy.toPath(path);
        HyperonDomainObject obj = domainCache.getDomain(profile, p);
        return obj == null ? null : new HyperonDomainObjectProxy(obj, this, profile, p);
    }
}
