// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.util;

import java.util.regex.Pattern;

public final class EngineUtil {

    public static String[] split(String text, char separator) {
        if (text == null || text.isBlank()) {
            return new String[0];
        }
        String[] parts = text.split(Pattern.quote(String.valueOf(separator)), -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public static String trimAllWhitespace(String text) {
        return text == null ? null : text.replaceAll("\\s+", "");
    }
}
