// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.datetime;

import org.smartparam.engine.types.date.DateType;

public class DatetimeType extends DateType {

    @Override
    protected String format(Object value) {
        return dateTime(value).format(DATETIME);
    }
}
