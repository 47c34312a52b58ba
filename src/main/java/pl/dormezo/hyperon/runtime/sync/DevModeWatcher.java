/*
 * Watcher that asks the dev mode provider to refresh on every cycle, with no change check of its
 * own.
 */
package pl.dormezo.hyperon.runtime.sync;

import pl.dormezo.hyperon.runtime.dev.DevModeProvider;

public class DevModeWatcher extends BaseWatcher {

    private final DevModeProvider devModeProvider;

    public DevModeWatcher(DevModeProvider devModeProvider) {
        this.devModeProvider = devModeProvider;
    }

    @Override
    protected String getWatcherName() {
        return "devmode-watcher";
    }

    @Override
    protected void runCycle() {
        devModeProvider.refresh();
    }
}
