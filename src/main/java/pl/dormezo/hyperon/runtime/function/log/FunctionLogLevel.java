/*
 * Levels ordered from TRACE to ERROR. ofNullable maps blank text to null and parses the rest
 * case-insensitively, so " warn " gives WARN.
 */
package pl.dormezo.hyperon.runtime.function.log;

import org.apache.commons.lang3.StringUtils;

public enum FunctionLogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR;

    public static FunctionLogLevel ofNullable(String level) {
        return StringUtils.isBlank(level) ? null : valueOf(level.trim().toUpperCase());
    }
}
