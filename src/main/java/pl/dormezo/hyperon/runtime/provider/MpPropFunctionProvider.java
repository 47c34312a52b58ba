/*
 * Builds a new function object for any name starting with the case-sensitive prefix prop:, and
 * returns null for null or any other name.
 */
package pl.dormezo.hyperon.runtime.provider;

import org.smartparam.engine.core.function.FunctionRepository;

import pl.dormezo.hyperon.runtime.model.Function;

/** Functions prop:x, which read the context value x. */
public class MpPropFunctionProvider implements FunctionRepository {

    @Override
    public Function loadFunction(String name) {
        return name != null && name.startsWith("prop:") ? new Function(0, 0, name, "prop", null, 0) : null;
    }
}
