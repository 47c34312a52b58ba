package pl.dormezo.hyperon.runtime.sync;

import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;

/** Rebuilds the schedule cache; the interceptors read the new one on their next call. */
public class ScheduleRuntimeWatcher extends BaseWatcher {

    private final MpScheduleProvider scheduleProvider;

    public ScheduleRuntimeWatcher(MpScheduleProvider scheduleProvider) {
        this.scheduleProvider = scheduleProvider;
    }

    @Override
    protected String getWatcherName() {
        return "schedule-watcher";
    }

    @Override
    protected void runCycle() {
        scheduleProvider.refresh();
    }
}
