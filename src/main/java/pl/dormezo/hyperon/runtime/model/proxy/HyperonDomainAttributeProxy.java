/*
 * Wraps an attribute so that it reports a different owner, while its code and value still come
 * from the wrapped attribute. getValue forwards ctx and args unchanged, so evaluation matches the
 * wrapped attribute and only getOwner differs.
 */
package pl.dormezo.hyperon.runtime.model.proxy;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.model.HyperonDomainAttribute;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public class HyperonDomainAttributeProxy implements HyperonDomainAttribute {

    private final HyperonDomainAttribute attr;
    private final HyperonDomainObject owner;

    public HyperonDomainAttributeProxy(HyperonDomainAttribute attr, HyperonDomainObject owner) {
        this.attr = attr;
        this.owner = owner;
    }

    @Override
    public String getCode() {
        return attr.getCode();
    }

    @Override
    public HyperonDomainObject getOwner() {
        return owner;
    }

    @Override
    public ParamValue getValue(ParamContext ctx, Object... args) {
        return attr.getValue(ctx, args);
    }
}
