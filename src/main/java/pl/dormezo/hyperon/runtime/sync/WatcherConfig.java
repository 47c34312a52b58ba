/*
 * Holds a watcher's three second counts, delay, pause and error, which default to 10, 3 and 30.
 * Each fluent setter returns the same instance, so the calls can be chained.
 */
package pl.dormezo.hyperon.runtime.sync;

public class WatcherConfig {

    int delay = 10;
    int pause = 3;
    int error = 30;

    public WatcherConfig() {
    }

    public WatcherConfig(int pause) {
        // A single value is used for both delay and pause, and error stays at 30.
        this(pause, pause, 30);
    }

    public WatcherConfig(int delay, int pause, int error) {
        this.delay = delay;
        this.pause = pause;
        this.error = error;
    }

    public WatcherConfig delay(int seconds) {
        delay = seconds;
        return this;
    }

    public WatcherConfig pause(int seconds) {
        pause = seconds;
        return this;
    }

    public WatcherConfig error(int seconds) {
        error = seconds;
        return this;
    }
}
