/*
 * Watcher timing settings plus how long a cached domain entry may live, 24 hours by default.
 */
package pl.dormezo.hyperon.runtime.sync;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;

public class DomainWatcherConfig extends WatcherConfig {

    public static final TemporalUnit DEFAULT_LIFESPAN_IN_CACHE_UNIT = ChronoUnit.HOURS;

    private Duration lifespan = DEFAULT_LIFESPAN_IN_CACHE_UNIT.getDuration().multipliedBy(24);

    public DomainWatcherConfig(int delay, int pause, int error) {
        super(delay, pause, error);
    }

    /** How long a loaded domain tree stays cached. */
    public void invalidate(int value, TemporalUnit unit) {
        // The unit's duration times the count; for example, 30 with MINUTES gives 30 minutes, and
        // estimated units such as MONTHS use their estimated length.
        lifespan = unit.getDuration().multipliedBy(value);
    }

    public Duration getLifespan() {
        return lifespan;
    }
}
