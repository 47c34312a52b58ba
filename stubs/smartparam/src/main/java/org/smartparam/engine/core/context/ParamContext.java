// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.context;

public interface ParamContext {

    /** Input values set by the caller, or null when the level creators are to supply them. */
    Object[] getLevelValues();

    void setLevelValues(Object... levelValues);

    /** The value the caller put under this name, or null. */
    Object get(String name);
}
