// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.number;

import java.math.BigDecimal;

import org.smartparam.engine.types.BaseType;

public class NumberType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return obj instanceof BigDecimal b ? b : new BigDecimal(obj.toString().replace(',', '.').replace(" ", ""));
    }

    @Override
    protected String format(Object value) {
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }
}
