// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.smartparam.engine.core.type.Type;

public abstract class BaseType implements Type {

    protected static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** obj: not null, text trimmed. */
    protected abstract Object of(Object obj);

    protected abstract String format(Object value);

    @Override
    public Object decode(String text) {
        return convert(text);
    }

    @Override
    public String encode(Object value) {
        return value == null ? null : format(convert(value));
    }

    @Override
    public Object convert(Object obj) {
        if (obj instanceof String s) {
            obj = s.isBlank() ? null : s.trim();
        }
        try {
            return obj == null ? null : of(obj);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("cannot read " + obj + " as " + getClass().getSimpleName(), e);
        }
    }

    /** Date, LocalDate, LocalDateTime or text: yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss] or ISO. */
    protected static LocalDateTime dateTime(Object o) {
        if (o instanceof LocalDateTime t) {
            return t;
        }
        if (o instanceof LocalDate d) {
            return d.atStartOfDay();
        }
        if (o instanceof Date d) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(d.getTime()), ZoneId.systemDefault());
        }
        String s = (String) o;
        return s.length() > 10 ? LocalDateTime.parse(s.replace(' ', 'T')) : LocalDate.parse(s).atStartOfDay();
    }

    protected static Date date(Object o) {
        return Date.from(dateTime(o).atZone(ZoneId.systemDefault()).toInstant());
    }
}
