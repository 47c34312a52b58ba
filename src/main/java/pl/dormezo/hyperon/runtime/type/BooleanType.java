/*
 * Turns loose input into a Boolean: the text is trimmed and lower-cased, so " Yes " gives TRUE.
 * "false", "0" and "no" give FALSE, and any other text throws IllegalArgumentException. Formatting
 * uses toString.
 */
package pl.dormezo.hyperon.runtime.type;

import org.smartparam.engine.types.BaseType;

public class BooleanType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return switch (obj.toString().trim().toLowerCase()) {
            case "true", "1", "yes" -> Boolean.TRUE;
            case "false", "0", "no" -> Boolean.FALSE;
            default -> throw new IllegalArgumentException("not a boolean: " + obj);
        };
    }

    @Override
    protected String format(Object value) {
        return value.toString();
    }
}
