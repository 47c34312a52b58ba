// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.parameter;

public enum MatchMode {
    STANDARD, UNION
}
