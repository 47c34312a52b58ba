/*
 * Wraps every function call made through the invoker: a null result stays null, and any other
 * result becomes text through toText.
 */
package pl.dormezo.hyperon.runtime.core;

import java.lang.reflect.Array;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.StringJoiner;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionInvoker;
import org.smartparam.engine.core.type.Type;
import org.smartparam.engine.ext.FunctionInvokerInterceptor;

/** Turns what a level creator returns into the text value of its level. */
public class StdFunctionInterceptor implements FunctionInvokerInterceptor {

    public StdFunctionInterceptor(HyperonEngine engine) {
    }

    @Override
    public Object invoke(FunctionInvoker invoker, Function function, Type type, ParamContext ctx) {
        Object result = invoker.invoke(function, ctx);
        return result == null ? null : toText(result, type);
    }

    private String toText(Object o, Type type) {
        // Collections and arrays, primitive arrays included through reflection, are joined with
        // commas recursively, so nested lists flatten: List.of(1, List.of(2, 3)) gives "1,2,3",
        // and an empty one gives "".
        if (o instanceof Collection<?> c) {
            StringJoiner sj = new StringJoiner(",");
            c.forEach(item -> sj.add(toText(item, type)));
            return sj.toString();
        }
        if (o != null && o.getClass().isArray()) {
            StringJoiner sj = new StringJoiner(",");
            for (int i = 0; i < Array.getLength(o); i++) {
                sj.add(toText(Array.get(o, i), type));
            }
            return sj.toString();
        }
        // Only date-like values use the type's encoding, and only when a type is given. Everything
        // else, including nulls inside a collection, goes through String.valueOf, so a null
        // becomes "null".
        if (type != null && (o instanceof Date || o instanceof LocalDate || o instanceof LocalDateTime)) {
            return type.encode(o);
        }
        return String.valueOf(o);
    }
}
