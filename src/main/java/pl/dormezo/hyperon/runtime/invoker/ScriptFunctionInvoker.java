package pl.dormezo.hyperon.runtime.invoker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.smartparam.engine.core.function.FunctionInvoker;
import org.smartparam.engine.util.EngineUtil;

import pl.dormezo.hyperon.runtime.function.log.FunctionLoggerCreator;
import pl.dormezo.hyperon.runtime.model.Function;

/** Base of the script invokers: the body runs as a function of ctx and the declared args, with the globals and log in scope. */
public abstract class ScriptFunctionInvoker implements FunctionInvoker {

    private final Map<String, Object> globalObjects = new LinkedHashMap<>();
    protected final FunctionLoggerCreator loggerCreator;

    protected ScriptFunctionInvoker(FunctionLoggerCreator loggerCreator) {
        this.loggerCreator = loggerCreator;
    }

    public void addGlobalObject(String name, Object o) {
        globalObjects.put(name, o);
    }

    public Map<String, Object> getGlobalObjects() {
        return globalObjects;
    }

    protected static String[] argNames(Function f) {
        return EngineUtil.split(EngineUtil.trimAllWhitespace(f.getArgs()), ',');
    }

    /** The i-th call argument (0 = ctx), null when the caller gave fewer. */
    protected static Object arg(Object[] args, int i) {
        return args != null && i < args.length ? args[i] : null;
    }
}
