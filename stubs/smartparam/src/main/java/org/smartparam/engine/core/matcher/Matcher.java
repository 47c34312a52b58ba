// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.matcher;

import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

public interface Matcher {

    /** value: the normalised input value; pattern: the entry cell. */
    boolean matches(String value, String pattern, Level level, Type type);
}
