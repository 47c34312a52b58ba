/*
 * Checks each actual argument by trying to convert it with the type declared for its formal name.
 * The converted value is discarded; only a failure matters, and it is rethrown with the function,
 * argument and type named.
 */
package pl.dormezo.hyperon.runtime.function.argument;

import java.util.Map;

import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.type.Type;
import org.smartparam.engine.util.EngineUtil;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.function.FunctionInvocationInterceptor;

/** Rejects a call whose argument cannot be converted by the type its formal argument declares. */
public class FunctionArgumentDataTypeValidator implements FunctionInvocationInterceptor {

    @Override
    public void beforeInvoke(Function function, Object[] args) {
        // Functions that are not runtime model functions pass unchecked.
        if (!(function instanceof pl.dormezo.hyperon.runtime.model.Function f)) {
            return;
        }
        Map<String, String> types = f.getArgumentToType();
        if (types == null || types.isEmpty()) {
            return;
        }
        // The args string is stripped of whitespace and split on commas, so " a, b " gives [a, b].
        String[] names = EngineUtil.split(EngineUtil.trimAllWhitespace(f.getArgs()), ',');
        // args[0] holds the context, so formal i maps to args[i + 1]. The loop stops at the
        // shorter side, so names [a, b] with args [ctx, 5] checks only a.
        for (int i = 0; i < names.length && i + 1 < args.length; i++) {
            String datatype = types.get(names[i]);
            Type type = HyperonContext.getType(datatype);
            // Null arguments are not checked, and neither are names whose type lookup gives null.
            if (type != null && args[i + 1] != null) {
                try {
                    type.convert(args[i + 1]);
                } catch (RuntimeException e) {
                    throw new HyperonRuntimeException("function " + f.getName() + ": argument " + names[i]
                            + " = " + args[i + 1] + " is not a valid " + datatype, e);
                }
            }
        }
    }
}
