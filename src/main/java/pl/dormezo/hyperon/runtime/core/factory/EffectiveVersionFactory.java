/*
 * Builds a single EffectiveVersionResolver from the system version provider and the schedule
 * provider at construction, and returns that same instance on every call.
 */
package pl.dormezo.hyperon.runtime.core.factory;

import pl.dormezo.hyperon.runtime.core.versioninterceptor.EffectiveVersionResolver;
import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionProvider;

public class EffectiveVersionFactory {

    private final EffectiveVersionResolver resolver;

    public EffectiveVersionFactory(SystemVersionProvider systemVersionProvider, MpScheduleProvider scheduleProvider) {
        resolver = new EffectiveVersionResolver(systemVersionProvider, scheduleProvider);
    }

    public EffectiveVersionResolver getEffectiveVersionResolver() {
        return resolver;
    }
}
