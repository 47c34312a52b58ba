// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.function;

public interface FunctionRepository {

    /** Null when this repository does not know the name. */
    Function loadFunction(String name);
}
