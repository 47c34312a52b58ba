// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.parameter;

import org.smartparam.engine.core.context.ParamContext;

public class ParameterEntry {

    protected String[] levels;

    public ParameterEntry(String[] levels) {
        this.levels = levels;
    }

    public String[] getLevels() {
        return levels;
    }

    /** Whether the output cell at this index is a reference, whose resolved value, null included, stands for it. */
    public boolean isReference(int index) {
        return false;
    }

    public Object resolveReference(int index, ParamContext ctx) {
        return null;
    }
}
