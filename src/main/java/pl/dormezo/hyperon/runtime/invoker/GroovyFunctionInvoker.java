/*
 * Runs Groovy bodies as scripts. Each function id keeps one compiled class, recompiled when its
 * body text changes. Each call runs a new script instance over a binding of the globals, log, ctx
 * and named arguments, and invalidate drops a cached class.
 */
package pl.dormezo.hyperon.runtime.invoker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;
import pl.dormezo.hyperon.runtime.function.log.FunctionLoggerCreator;
import pl.dormezo.hyperon.runtime.model.Function;

public class GroovyFunctionInvoker extends ScriptFunctionInvoker {

    private final GroovyClassLoader loader = new GroovyClassLoader(GroovyFunctionInvoker.class.getClassLoader());
    private final Map<Integer, Compiled> scripts = new ConcurrentHashMap<>();

    private record Compiled(String body, Class<? extends Script> cls) {}

    public GroovyFunctionInvoker(FunctionLoggerCreator loggerCreator) {
        super(loggerCreator);
    }

    @Override
    public Object invoke(org.smartparam.engine.core.function.Function function, Object... args) {
        Function f = (Function) function;
        // compute is atomic per id: the cached class is reused when the stored body equals the
        // current one, and otherwise the body is parsed again.
        Class<? extends Script> cls = scripts.compute(f.getId(), (id, old) -> old != null && old.body().equals(f.getBody())
                ? old : new Compiled(f.getBody(), ((Class<?>) loader.parseClass(f.getBody())).asSubclass(Script.class))).cls();
        // Globals are copied into a new map, so the variables set below stay out of the shared
        // globals.
        Binding binding = new Binding(new HashMap<>(getGlobalObjects()));
        binding.setVariable("log", loggerCreator.create(f));
        binding.setVariable("ctx", arg(args, 0));
        String[] names = argNames(f);
        for (int i = 0; i < names.length; i++) {
            // args[0] is the context, so formal name i takes args[i + 1]; a formal named log or
            // ctx would overwrite those variables.
            binding.setVariable(names[i], arg(args, i + 1));
        }
        // A new script instance per call keeps bindings from leaking between calls.
        return InvokerHelper.createScript(cls, binding).run();
    }

    public void invalidate(int functionId) {
        scripts.remove(functionId);
    }
}
