// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.prepared;

import org.smartparam.engine.core.parameter.ParamRepository;
import org.smartparam.engine.core.parameter.Parameter;

public class PreparedParameter {

    private final Parameter metadata;
    private final ParamRepository repository;

    public PreparedParameter(Parameter metadata, ParamRepository repository) {
        this.metadata = metadata;
        this.repository = repository;
    }

    public Parameter getMetadata() {
        return metadata;
    }

    public ParamRepository getRepository() {
        return repository;
    }
}
