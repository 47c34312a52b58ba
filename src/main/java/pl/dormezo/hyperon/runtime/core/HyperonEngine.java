/*
 * Reads a parameter's value, calls a function with a context and arguments, and fetches a domain
 * object of a profile by its path.
 */
package pl.dormezo.hyperon.runtime.core;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;

public interface HyperonEngine {

    ParamValue get(String code, ParamContext ctx);

    Object call(String code, ParamContext ctx, Object... args);

    HyperonDomainObject getDomain(String profile, String path);
}
