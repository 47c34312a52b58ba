package pl.dormezo.hyperon.runtime.type;

import java.math.BigDecimal;
import java.util.Objects;

import org.smartparam.engine.core.type.Type;

public class IntegerType implements Type {

    @Override
    public Integer decode(String text) {
        return convert(text);
    }

    @Override
    public String encode(Object value) {
        return Objects.toString(convert(value), null);
    }

    @Override
    public Integer convert(Object obj) {
        if (obj == null || obj instanceof Integer) {
            return (Integer) obj;
        }
        String s = obj.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s).intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("not an integer: " + s);
        }
    }
}
