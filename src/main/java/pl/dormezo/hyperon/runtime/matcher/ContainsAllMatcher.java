package pl.dormezo.hyperon.runtime.matcher;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** Comma lists in value and cell: the value list holds every item of the cell list. */
public class ContainsAllMatcher implements Matcher {

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        return value != null && InMatcher.items(value, type).containsAll(InMatcher.items(pattern, type));
    }
}
