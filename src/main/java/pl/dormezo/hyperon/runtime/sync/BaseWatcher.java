/*
 * Runs a subclass's cycle repeatedly on a daemon thread: after the configured delay it calls
 * runCycle, then sleeps pause seconds, or error seconds after a failed cycle. The thread field
 * marks the live run; stop clears it and interrupts the thread, and the loop ends once its own
 * thread is no longer the recorded one. moved lets subclasses compare successive readings.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWatcher {

    private static final Logger LOG = LoggerFactory.getLogger(BaseWatcher.class);

    private WatcherConfig config;
    private volatile Thread thread;
    /**
     * Starts as this, a sentinel meaning no reading yet, so a first reading of null still counts
     * as a real reading.
     */
    private Object lastReading = this;

    public void setConfig(WatcherConfig config) {
        this.config = config;
    }

    protected abstract String getWatcherName();

    protected abstract void runCycle() throws Exception;

    /** Whether the reading differs from the one of the previous call; false on the first call. */
    protected boolean moved(Object now) {
        boolean moved = lastReading != this && !Objects.equals(lastReading, now);
        lastReading = now;
        return moved;
    }

    /** Runs in start(), before the thread; a watcher that uses moved() takes its first reading here. */
    protected void prime() {
    }

    public synchronized void start() {
        // A second start while the thread runs does nothing; after stop, a new thread and loop are
        // created.
        if (thread != null && thread.isAlive()) {
            return;
        }
        // prime runs on the caller's thread, so an exception from it reaches the caller of start
        // and no thread is started.
        prime();
        Thread t = new Thread(this::loop, getWatcherName());
        t.setDaemon(true);
        // Recorded before the thread starts, so its first thread == self check succeeds.
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void loop() {
        Thread self = Thread.currentThread();
        try {
            // setConfig must have been called before start, since the loop reads the config fields
            // without a null check.
            sleep(config.delay);
            while (thread == self) {
                int pause = config.pause;
                try {
                    runCycle();
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    // A cycle that fails after stop replaced the thread ends the loop quietly,
                    // without logging.
                    if (thread != self) {
                        return;
                    }
                    LOG.error("{} cycle failed", getWatcherName(), e);
                    pause = config.error;
                }
                sleep(pause);
            }
        } catch (InterruptedException e) {
            LOG.debug("{} stopped", getWatcherName());
        }
    }

    private static void sleep(int seconds) throws InterruptedException {
        // Values are seconds; a negative value sleeps zero seconds.
        Thread.sleep(Math.max(0, seconds) * 1000L);
    }
}
