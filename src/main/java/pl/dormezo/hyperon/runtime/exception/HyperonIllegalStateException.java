/*
 * An unchecked HyperonRuntimeException carrying only a message, for example when no engine is
 * configured.
 */
package pl.dormezo.hyperon.runtime.exception;

public class HyperonIllegalStateException extends HyperonRuntimeException {

    public HyperonIllegalStateException(String message) {
        super(message);
    }
}
