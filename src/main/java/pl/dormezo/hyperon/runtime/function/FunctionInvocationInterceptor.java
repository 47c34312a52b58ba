package pl.dormezo.hyperon.runtime.function;

import org.smartparam.engine.core.function.Function;

public interface FunctionInvocationInterceptor {

    /** Called before each function call with the function and the arguments it is called with. */
    void beforeInvoke(Function function, Object[] args);
}
