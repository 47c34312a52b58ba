/*
 * Enumerates separator characters, each exposing its char through getSeparator; COMMA with ',' is
 * the only constant.
 */
package pl.dormezo.hyperon.runtime.level;

public enum OutputLevelArraySeparator {
    COMMA(',');

    private final char separator;

    OutputLevelArraySeparator(char separator) {
        this.separator = separator;
    }

    public char getSeparator() {
        return separator;
    }
}
