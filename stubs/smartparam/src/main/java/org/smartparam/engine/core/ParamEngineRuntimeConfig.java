// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core;

import org.smartparam.engine.core.prepared.ParamPreparer;

public class ParamEngineRuntimeConfig {

    private final ParamPreparer paramPreparer;

    public ParamEngineRuntimeConfig(ParamPreparer paramPreparer) {
        this.paramPreparer = paramPreparer;
    }

    public ParamPreparer getParamPreparer() {
        return paramPreparer;
    }
}
