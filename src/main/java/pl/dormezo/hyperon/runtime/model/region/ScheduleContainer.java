package pl.dormezo.hyperon.runtime.model.region;

import java.util.Date;
import java.util.Map;

import pl.dormezo.hyperon.runtime.model.Schedule;

/** A profile's schedules by region and the profile's effective date (null: today). */
public record ScheduleContainer(Date effectiveDate, Map<String, Schedule> schedules) {
}
