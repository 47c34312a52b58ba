/*
 * Returns the context value named by the function name after the "prop:" prefix, so "prop:age"
 * reads "age"; a name without the prefix is used whole, and args[0] must be a ParamContext.
 */
package pl.dormezo.hyperon.runtime.invoker;

import org.apache.commons.lang3.StringUtils;
import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionInvoker;

/** A `prop:x` function gives the context value named x. */
public class PropFunctionInvoker implements FunctionInvoker {

    @Override
    public Object invoke(Function function, Object... args) {
        return ((ParamContext) args[0]).get(StringUtils.removeStart(function.getName(), "prop:"));
    }
}
