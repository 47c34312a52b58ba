// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.parameter;

import java.util.Collection;
import java.util.List;

public interface Parameter {

    int getId();

    /** Input levels first, then output levels; entry cells follow the same order. */
    List<? extends Level> getLevels();

    int getInputLevels();

    Collection<ParameterEntry> getEntries();

    boolean isCacheable();

    boolean isNullable();

    boolean isDistinct();
}
