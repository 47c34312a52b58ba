package pl.dormezo.hyperon.runtime.sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWatcher {

    private static final Logger LOG = LoggerFactory.getLogger(BaseWatcher.class);

    protected WatcherConfig config = new WatcherConfig();
    private volatile Thread thread;

    public void setConfig(WatcherConfig config) {
        this.config = config;
    }

    protected abstract String getWatcherName();

    protected abstract void runCycle() throws Exception;

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        Thread t = new Thread(this::loop, getWatcherName());
        t.setDaemon(true);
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

    public boolean isRunning() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    private void loop() {
        Thread self = Thread.currentThread();
        try {
            sleep(config.delay);
            while (thread == self) {
                int pause = config.pause;
                try {
                    runCycle();
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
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
        Thread.sleep(Math.max(0, seconds) * 1000L);
    }
}
