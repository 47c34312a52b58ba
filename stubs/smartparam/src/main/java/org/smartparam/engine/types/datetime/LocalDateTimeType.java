// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.datetime;

import org.smartparam.engine.types.BaseType;

public class LocalDateTimeType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return dateTime(obj);
    }

    @Override
    protected String format(Object value) {
        return dateTime(value).format(DATETIME);
    }
}
