package pl.dormezo.hyperon.runtime.function;

/**
 * The script languages; isEqualTo matches names case-insensitively, and null gives false.
 */
public enum FunctionType {
    RHINO, GROOVY, PYTHON;

    public boolean isEqualTo(String type) {
        return name().equalsIgnoreCase(type);
    }
}
