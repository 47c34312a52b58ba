/*
 * Tests whether the whole value matches the cell read as a regular expression. Compiled patterns
 * are cached by cell text, and subclasses change only how that text becomes a Pattern.
 */
package pl.dormezo.hyperon.runtime.matcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** The whole value matches the cell as a regular expression. */
public class RegexMatcher implements Matcher {

    /**
     * Keyed by raw cell text, and it grows with each distinct cell seen.
     */
    private final Map<String, Pattern> cache = new ConcurrentHashMap<>();

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        // A null value or cell never matches, and matches() requires the entire value, not a
        // substring.
        return value != null && pattern != null && cache.computeIfAbsent(pattern, this::compile).matcher(value).matches();
    }

    protected Pattern compile(String pattern) {
        return Pattern.compile(pattern);
    }
}
