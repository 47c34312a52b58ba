// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.matchers;

import java.util.Objects;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** Cell {@code from:to} or {@code from-to}, split at the first separator place whose two ends read through the type; either end {@code *}. */
public class BetweenMatcher implements Matcher {

    private final boolean lowerInclusive;
    private final boolean upperInclusive;
    private final char[] separators;

    public BetweenMatcher(boolean lowerInclusive, boolean upperInclusive, char[] separators) {
        this.lowerInclusive = lowerInclusive;
        this.upperInclusive = upperInclusive;
        this.separators = separators != null ? separators : new char[] {':', '-'};
    }

    @Override
    public boolean matches(String value, String pattern, Level level, Type type) {
        Comparable<Object> v;
        try {
            v = read(value, type);
        } catch (RuntimeException e) {
            return false;
        }
        for (char sep : separators) {
            for (int i = pattern.indexOf(sep); i >= 0; i = pattern.indexOf(sep, i + 1)) {
                try {
                    Comparable<Object> from = end(pattern.substring(0, i), type);
                    Comparable<Object> to = end(pattern.substring(i + 1), type);
                    return (from == null || below(from.compareTo(v), lowerInclusive))
                            && (to == null || below(v.compareTo(to), upperInclusive));
                } catch (RuntimeException e) {
                    // an end does not read through the type: try the next place of a separator
                }
            }
        }
        return false;
    }

    /** null for an open end {@code *}; throws when the end does not read through the type. */
    private static Comparable<Object> end(String text, Type type) {
        return text.trim().equals("*") ? null : Objects.requireNonNull(read(text, type));
    }

    private static boolean below(int cmp, boolean inclusive) {
        return cmp < 0 || inclusive && cmp == 0;
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> read(String text, Type type) {
        return (Comparable<Object>) (type != null ? type.decode(text.trim()) : text.trim());
    }
}
