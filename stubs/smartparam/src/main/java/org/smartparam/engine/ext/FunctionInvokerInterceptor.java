// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.ext;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionInvoker;
import org.smartparam.engine.core.type.Type;

/** Invokes a level creator and gives the input value of its level (type: that level's type). */
public interface FunctionInvokerInterceptor {

    Object invoke(FunctionInvoker invoker, Function function, Type type, ParamContext ctx);
}
