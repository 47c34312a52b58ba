package pl.dormezo.hyperon.runtime.type;

import java.util.Objects;

import org.smartparam.engine.core.type.Type;

public class BooleanType implements Type {

    @Override
    public Boolean decode(String text) {
        return convert(text);
    }

    @Override
    public String encode(Object value) {
        return Objects.toString(convert(value), null);
    }

    @Override
    public Boolean convert(Object obj) {
        if (obj == null || obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return switch (obj.toString().trim().toLowerCase()) {
            case "" -> null;
            case "true", "1", "yes" -> Boolean.TRUE;
            case "false", "0", "no" -> Boolean.FALSE;
            default -> throw new IllegalArgumentException("not a boolean: " + obj);
        };
    }
}
