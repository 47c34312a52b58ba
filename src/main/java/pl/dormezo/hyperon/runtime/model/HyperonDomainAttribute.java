/*
 * Contract for a named attribute of a domain object that evaluates to a ParamValue for a context
 * and extra arguments.
 */
package pl.dormezo.hyperon.runtime.model;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

public interface HyperonDomainAttribute {

    String getCode();

    HyperonDomainObject getOwner();

    ParamValue getValue(ParamContext ctx, Object... args);
}
