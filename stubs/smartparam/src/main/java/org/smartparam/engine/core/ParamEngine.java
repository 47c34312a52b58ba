// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

public interface ParamEngine {

    ParamValue get(String name, ParamContext ctx);

    Object callFunction(String name, Object... args);

    ParamEngineRuntimeConfig runtimeConfiguration();
}
