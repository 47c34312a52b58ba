/*
 * Mutable holder of a single boolean setting, false until set; the code here only stores it and
 * returns it.
 */
package pl.dormezo.hyperon.runtime.core;

public class Properties {

    private boolean throwOnNormalizeInputValueException;

    public boolean isThrowOnNormalizeInputValueException() {
        return throwOnNormalizeInputValueException;
    }

    public void setThrowOnNormalizeInputValueException(boolean throwOnNormalizeInputValueException) {
        this.throwOnNormalizeInputValueException = throwOnNormalizeInputValueException;
    }
}
