package pl.dormezo.hyperon.runtime.function;

import org.smartparam.engine.core.function.Function;

/**
 * Given a function and its argument array; implementations throw to refuse the call.
 */
public interface FunctionInvocationInterceptor {

    void beforeInvoke(Function function, Object[] args);
}
