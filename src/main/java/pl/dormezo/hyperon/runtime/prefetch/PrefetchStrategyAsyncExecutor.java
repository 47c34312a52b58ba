/*
 * Starts a strategy once on a new thread named prefetch and returns at once. The thread logs the
 * elapsed time on success, or the exception on a runtime failure.
 */
package pl.dormezo.hyperon.runtime.prefetch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrefetchStrategyAsyncExecutor {

    private static final Logger log = LoggerFactory.getLogger(PrefetchStrategyAsyncExecutor.class);

    private PrefetchStrategyAsyncExecutor() {
    }

    public static void execute(PrefetchStrategy strategy) {
        Thread t = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                strategy.prefetch();
                log.info("prefetch done in {} ms", System.currentTimeMillis() - start);
            } catch (RuntimeException e) {
                log.error("prefetch failed", e);
            }
        }, "prefetch");
        // A daemon thread does not keep the JVM alive, so shutdown need not wait for an unfinished
        // prefetch.
        t.setDaemon(true);
        t.start();
    }
}
