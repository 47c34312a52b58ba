package pl.dormezo.hyperon.runtime.matcher;

import java.util.Collections;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** Comma lists in value and cell: any item of the value list is in the cell list. */
public class ContainsAnyMatcher implements Matcher {

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        return value != null && !Collections.disjoint(InMatcher.items(value, type), InMatcher.items(pattern, type));
    }
}
