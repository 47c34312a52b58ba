// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.prepared;

public interface ParamPreparer {

    /** Loads through the repositories and caches; throws UnknownParameterException when no repository knows the name. */
    PreparedParameter getPreparedParameter(String name);
}
