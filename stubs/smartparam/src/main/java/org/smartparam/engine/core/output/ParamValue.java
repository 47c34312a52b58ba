// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.output;

import java.math.BigDecimal;
import java.util.*;

import org.smartparam.engine.types.datetime.DatetimeType;

/** Rows of output values named by the output levels; the getters read the first row. */
public class ParamValue {

    private final String[] names;
    private final List<Object[]> rows;

    public ParamValue(String[] names, List<Object[]> rows) {
        this.names = names;
        this.rows = rows;
    }

    public static ParamValue empty() {
        return new ParamValue(new String[0], List.of());
    }

    public int size() {
        return rows.size();
    }

    public ParamValue row(int i) {
        return new ParamValue(names, List.<Object[]>of(rows.get(i)));
    }

    public Object get() {
        return get(names.length > 0 ? names[0] : null);
    }

    public Object get(String name) {
        int i = Arrays.asList(names).indexOf(name);
        return rows.isEmpty() || i < 0 ? null : rows.get(0)[i];
    }

    public String getString() {
        Object v = get();
        return v instanceof BigDecimal b ? b.toPlainString() : v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal() {
        Object v = get();
        return v instanceof BigDecimal b ? b : v == null ? null : new BigDecimal(v.toString().trim());
    }

    public Integer getInteger() {
        BigDecimal b = getBigDecimal();
        return b == null ? null : b.intValue();
    }

    public Boolean getBoolean() {
        Object v = get();
        return v instanceof Boolean b ? b : v == null ? null : v instanceof Number n ? n.intValue() != 0
                : Set.of("true", "1", "yes", "y", "t").contains(v.toString().trim().toLowerCase());
    }

    public Date getDate() {
        return (Date) new DatetimeType().convert(get());
    }
}
