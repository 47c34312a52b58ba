package pl.dormezo.hyperon.runtime.core.domain;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.model.HyperonDomainAttribute;

public interface AttributeInterceptor {

    /** Returns the value to use for the attribute instead of the resolved one (or that one). */
    ParamValue intercept(HyperonDomainAttribute attr, ParamContext ctx, ParamValue value);
}
