package pl.dormezo.hyperon.runtime.function.log;

/**
 * Receives each function log message, already formatted, that passed the function's level
 * threshold.
 */
public interface LogListener {

    void onLog(String functionName, FunctionLogLevel level, String message);
}
