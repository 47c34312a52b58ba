/*
 * Rewrites a parameter or function code to a versioned uid when a schedule exists for it, reading
 * the schedule at ProfileProvider's effective date for the schedule's profile.
 */
package pl.dormezo.hyperon.runtime.core.versioninterceptor;

import pl.dormezo.hyperon.runtime.cache.ProfileProvider;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.model.ElementType;
import pl.dormezo.hyperon.runtime.model.Schedule;
import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;

/** A scheduled code gets the version in force at its profile's effective date. */
public class RuntimeVersionInterceptor implements VersionInterceptor {

    private final MpScheduleProvider scheduleProvider;
    private final ProfileProvider profileProvider;

    public RuntimeVersionInterceptor(MpScheduleProvider scheduleProvider, ProfileProvider profileProvider) {
        this.scheduleProvider = scheduleProvider;
        this.profileProvider = profileProvider;
    }

    @Override
    public String decorateParameterUid(String code) {
        return decorate(code, ElementType.PARAMETER);
    }

    @Override
    public String decorateFunctionUid(String code) {
        return decorate(code, ElementType.FUNCTION);
    }

    public String decorate(String code, ElementType type) {
        Schedule s = scheduleProvider.getScheduleCache().getSchedule(code, type);
        // No schedule, or no version at that date, leaves the code as given; a profile without a
        // stored date is read at the current time.
        String version = s == null ? null : s.getVersionAt(profileProvider.getEffectiveDate(s.getProfile()));
        // The uid carries the code and the scheduled version, with both remaining fields set to
        // zero.
        return version == null ? code : new Uid(code, version, 0, 0).toString();
    }
}
