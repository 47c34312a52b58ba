// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.util;

import java.util.Collection;

public final class Printer {

    public static String print(Collection<?> items, String title) {
        StringBuilder sb = new StringBuilder("\n").append(title).append(" (").append(items.size()).append("):\n");
        int i = 0;
        for (Object item : items) {
            sb.append("  ").append(++i).append(". ").append(item).append('\n');
        }
        return sb.toString();
    }
}
