/*
 * Carries the named inputs and the current level values handed to the parameter engine. It also
 * gives static access to the engine's basic types through one registry shared by all contexts.
 * initialize replaces that registry, so it has to run before the types are read; until then the
 * getters ask a TypesDto built with no settings.
 */
package pl.dormezo.hyperon.runtime.core;

import java.util.HashMap;
import java.util.Map;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.type.Type;

import pl.dormezo.hyperon.runtime.type.TypesDto;

public class HyperonContext implements ParamContext {

    private static TypesDto types = TypesDto.builder().build();

    private final Map<String, Object> values = new HashMap<>();
    private Object[] levelValues;

    public HyperonContext(Object... keyValuePairs) {
        // Arguments are read as key, value pairs. Keys become strings, a repeated key keeps its
        // last value, and an odd trailing key is dropped, so ("a", 1, "b") yields {a=1}.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            values.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public Object[] getLevelValues() {
        // Null until setLevelValues is called; the stored array is the caller's own array, not a
        // copy.
        return levelValues;
    }

    @Override
    public void setLevelValues(Object... levelValues) {
        this.levelValues = levelValues;
    }

    public static void initialize(TypesDto typesDto) {
        types = typesDto;
    }

    public static Type getStringType() {
        return types.getStringType();
    }

    public static Type getNumberType() {
        return types.getNumberType();
    }

    public static Type getIntegerType() {
        return types.getIntegerType();
    }

    public static Type getBooleanType() {
        return types.getBooleanType();
    }

    public static Type getDateType() {
        return types.getDateType();
    }

    public static Type getDatetimeType() {
        return types.getDatetimeType();
    }

    public static Type getLocalDateType() {
        return types.getLocalDateType();
    }

    public static Type getLocalDateTimeType() {
        return types.getLocalDateTimeType();
    }

    /**
     * Codes match case-sensitively, so "String", an unknown code and null all give null.
     */
    public static Type getType(String code) {
        if (code == null) {
            return null;
        }
        return switch (code) {
            case "string" -> getStringType();
            case "number" -> getNumberType();
            case "integer" -> getIntegerType();
            case "boolean" -> getBooleanType();
            case "date" -> getDateType();
            case "datetime" -> getDatetimeType();
            case "localDate" -> getLocalDateType();
            case "localDateTime" -> getLocalDateTimeType();
            default -> null;
        };
    }
}
