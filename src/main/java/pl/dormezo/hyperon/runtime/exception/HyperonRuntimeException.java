package pl.dormezo.hyperon.runtime.exception;

/**
 * The unchecked base exception of the runtime, with or without a cause; JdbcTemplate wraps SQL
 * failures in it.
 */
public class HyperonRuntimeException extends RuntimeException {

    public HyperonRuntimeException(String message) {
        super(message);
    }

    public HyperonRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
