/*
 * Tests a level value against a comma-separated cell list, normalising both sides through the
 * level's type so that equal values written differently can compare equal. The items helper is
 * also used by the contains matchers in this package.
 */
package pl.dormezo.hyperon.runtime.matcher;

import java.util.HashSet;
import java.util.Set;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;
import org.smartparam.engine.util.EngineUtil;

/** The value is one of the comma-separated items of the cell. */
public class InMatcher implements Matcher {

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        // A null value never matches, and the value is trimmed before it is normalised.
        return value != null && items(pattern, type).contains(norm(value.trim(), type));
    }

    static Set<String> items(String list, Type type) {
        Set<String> set = new HashSet<>();
        for (String item : EngineUtil.split(list, ',')) {
            set.add(norm(item, type));
        }
        return set;
    }

    private static String norm(String s, Type type) {
        try {
            // Decoding and then encoding gives the type's own text form. With a null type, or when
            // either step throws, the raw string is kept, so an item that cannot be parsed still
            // compares literally.
            return type == null ? s : type.encode(type.decode(s));
        } catch (RuntimeException e) {
            return s;
        }
    }
}
