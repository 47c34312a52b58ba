// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.matchers;

import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.Level;
import org.smartparam.engine.core.type.Type;

/** Cell {@code from:to} or {@code from-to} (the first separator found exactly once), either end {@code *}. */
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
        for (char sep : separators) {
            int i = pattern.indexOf(sep);
            if (i >= 0 && i == pattern.lastIndexOf(sep)) {
                try {
                    Comparable<Object> v = read(value, type);
                    String from = pattern.substring(0, i).trim();
                    String to = pattern.substring(i + 1).trim();
                    return (from.equals("*") || below(read(from, type).compareTo(v), lowerInclusive))
                            && (to.equals("*") || below(v.compareTo(read(to, type)), upperInclusive));
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static boolean below(int cmp, boolean inclusive) {
        return cmp < 0 || inclusive && cmp == 0;
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> read(String text, Type type) {
        return (Comparable<Object>) (type != null ? type.decode(text.trim()) : text.trim());
    }
}
