// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.date;

import org.smartparam.engine.types.BaseType;

public class DateType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return date(obj);
    }

    @Override
    protected String format(Object value) {
        return dateTime(value).toLocalDate().toString();
    }
}
