/*
 * Produces an attribute's value by resolving it through AttributeValueResolver. When an
 * interceptor was supplied, it returns whatever the interceptor makes of that value; with a null
 * interceptor, the resolved value passes straight through.
 */
package pl.dormezo.hyperon.runtime.core.domain;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.model.DomainAttribute;

public class AttributeValueProvider {

    private final AttributeValueResolver resolver;
    private final AttributeInterceptor interceptor;

    public AttributeValueProvider(AttributeValueResolver resolver, AttributeInterceptor interceptor) {
        this.resolver = resolver;
        this.interceptor = interceptor;
    }

    public ParamValue getValue(DomainAttribute attr, ParamContext ctx, Object... args) {
        ParamValue value = resolver.resolve(attr, ctx, args);
        return interceptor == null ? value : interceptor.intercept(attr, ctx, value);
    }
}
