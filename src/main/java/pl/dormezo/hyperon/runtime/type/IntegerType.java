/*
 * An Integer passes through unchanged. Anything else is parsed as a BigDecimal that must hold an
 * exact int, so "5.0" gives 5, while "5.5" or a value beyond int range throws ArithmeticException.
 */
package pl.dormezo.hyperon.runtime.type;

import java.math.BigDecimal;

import org.smartparam.engine.types.BaseType;

public class IntegerType extends BaseType {

    @Override
    protected Object of(Object obj) {
        return obj instanceof Integer i ? i : new BigDecimal(obj.toString()).intValueExact();
    }

    @Override
    protected String format(Object value) {
        return value.toString();
    }
}
