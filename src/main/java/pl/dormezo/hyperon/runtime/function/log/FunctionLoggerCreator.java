/*
 * create builds one FunctionLogger per function. Each call on it drops levels below the function's
 * threshold and fills the {} placeholders. It then writes to an slf4j logger named after the
 * function and passes the same text to each listener in collection order.
 */
package pl.dormezo.hyperon.runtime.function.log;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.model.Function;

/** Gives each function invocation a `log` that writes to slf4j and to every LogListener. */
public class FunctionLoggerCreator {

    /**
     * Shared by every logger this creator makes; they are notified after the slf4j write.
     */
    private final Collection<LogListener> listeners;

    public FunctionLoggerCreator(Collection<LogListener> listeners) {
        this.listeners = listeners;
    }

    public void setHyperonEngine(HyperonEngine engine) {
    }

    public FunctionLogger create(Function f) {
        return new FunctionLogger(f);
    }

    public class FunctionLogger {

        private final String name;
        private final FunctionLogLevel threshold;
        private final Logger logger;

        FunctionLogger(Function f) {
            name = f.getName();
            // Without a level on the function the threshold is INFO, so trace and debug calls are
            // dropped.
            threshold = f.getLogLevel() == null ? FunctionLogLevel.INFO : f.getLogLevel();
            logger = LoggerFactory.getLogger(name);
        }

        public void trace(String msg, Object... args) {
            log(FunctionLogLevel.TRACE, msg, args);
        }

        public void debug(String msg, Object... args) {
            log(FunctionLogLevel.DEBUG, msg, args);
        }

        public void info(String msg, Object... args) {
            log(FunctionLogLevel.INFO, msg, args);
        }

        public void warn(String msg, Object... args) {
            log(FunctionLogLevel.WARN, msg, args);
        }

        public void error(String msg, Object... args) {
            log(FunctionLogLevel.ERROR, msg, args);
        }

        private void log(FunctionLogLevel level, String msg, Object[] args) {
            // Enum order is severity: with threshold WARN an INFO call (ordinal 2 < 3) returns
            // here. Once past this check, listeners get the message even when slf4j's own
            // configuration drops it.
            if (level.compareTo(threshold) < 0) {
                return;
            }
            // The text is formatted once for slf4j and listeners; "x={}" with [5] gives "x=5".
            String text = MessageFormatter.arrayFormat(msg, args).getMessage();
            switch (level) {
                case TRACE -> logger.trace(text);
                case DEBUG -> logger.debug(text);
                case INFO -> logger.info(text);
                case WARN -> logger.warn(text);
                // The default branch covers ERROR.
                default -> logger.error(text);
            }
            for (LogListener l : listeners) {
                l.onLog(name, level, text);
            }
        }
    }
}
