package pl.dormezo.hyperon.runtime.matcher;

import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** The value is none of the comma-separated items of the cell (a null value matches). */
public class NotInMatcher extends InMatcher {

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        return !super.matches(value, pattern, level, type);
    }
}
