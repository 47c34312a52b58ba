// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.config;

import org.smartparam.engine.core.ParamEngine;
import org.smartparam.engine.core.SmartParamEngine;

public class ParamEngineFactory {

    public ParamEngine createParamEngine(ParamEngineConfig conf) {
        return new SmartParamEngine(conf);
    }
}
