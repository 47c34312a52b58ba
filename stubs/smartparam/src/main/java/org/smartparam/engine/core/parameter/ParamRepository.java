// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.parameter;

import java.util.Collection;

public interface ParamRepository {

    Parameter load(String name);

    /** Rows of a parameter that is not cacheable, for the normalised input values of one call. */
    Collection<ParameterEntry> findEntries(Parameter parameter, String[] levelValues);
}
