// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.date;

import org.smartparam.engine.types.BaseType;

public class LocalDateType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return dateTime(obj).toLocalDate();
    }

    @Override
    protected String format(Object value) {
        return value.toString();
    }
}
