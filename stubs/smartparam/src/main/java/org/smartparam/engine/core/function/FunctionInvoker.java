// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.function;

public interface FunctionInvoker {

    Object invoke(Function function, Object... args);
}
