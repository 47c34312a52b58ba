/*
 * Wraps each body in def __f(ctx, log, args...), runs that definition once per distinct source in
 * the shared interpreter and caches the function object. Each call converts the context, a new
 * logger and the arguments to Python and converts the result back. Modules given to the factory
 * are imported when the invoker is built, and global objects go into the interpreter namespace as
 * well.
 */
package pl.dormezo.hyperon.runtime.invoker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.function.log.FunctionLoggerCreator;
import pl.dormezo.hyperon.runtime.model.Function;

/** Jython: each body becomes a function defined once in a shared interpreter whose namespace holds the globals and modules. */
public class PythonFunctionInvoker extends ScriptFunctionInvoker {

    private final PythonInterpreter interpreter = new PythonInterpreter();
    /**
     * Keyed by generated source, so the same body and argument names share one function object,
     * and a changed body gets a new entry.
     */
    private final Map<String, PyObject> functions = new ConcurrentHashMap<>();

    private PythonFunctionInvoker(List<String> modules, FunctionLoggerCreator loggerCreator) {
        super(loggerCreator);
        modules.forEach(m -> interpreter.exec("import " + m));
    }

    public static PythonFunctionInvoker defaultInvoker(FunctionLoggerCreator loggerCreator) {
        return new PythonFunctionInvoker(List.of(), loggerCreator);
    }

    public static PythonFunctionInvoker invokerWithExtraModules(List<String> modules, FunctionLoggerCreator loggerCreator) {
        return new PythonFunctionInvoker(modules, loggerCreator);
    }

    @Override
    public void addGlobalObject(String name, Object o) {
        super.addGlobalObject(name, o);
        // Set in the interpreter namespace so bodies see it as a module-level name.
        interpreter.set(name, o);
    }

    @Override
    public Object invoke(org.smartparam.engine.core.function.Function function, Object... args) {
        Function f = (Function) function;
        String[] names = argNames(f);
        // A def needs a body, so a blank body becomes "pass" and the call returns None.
        String body = StringUtils.isBlank(f.getBody()) ? "pass" : f.getBody();
        // Each body line gets one tab, so names [a] and body "x=a\nreturn x" give "def __f(ctx,
        // log, a):\n\tx=a\n\treturn x\n".
        String src = "def __f(ctx, log" + (names.length > 0 ? ", " + String.join(", ", names) : "") + "):\n\t"
                + body.replace("\n", "\n\t") + "\n";
        try {
            // The cache keeps the function object, so later definitions that rebind __f do not
            // change it.
            PyObject fn = functions.computeIfAbsent(src, this::define);
            // Slot 0 holds the context, slot 1 the logger, then the named arguments from args[1]
            // on.
            PyObject[] pyArgs = new PyObject[names.length + 2];
            pyArgs[0] = Py.java2py(arg(args, 0));
            pyArgs[1] = Py.java2py(loggerCreator.create(f));
            for (int i = 0; i < names.length; i++) {
                pyArgs[i + 2] = Py.java2py(arg(args, i + 1));
            }
            PyObject r = fn.__call__(pyArgs);
            Object o = r.__tojava__(Object.class);
            // Values without a Java form come back as the raw PyObject.
            return o == Py.NoConversion ? r : o;
        } catch (PyException e) {
            throw new HyperonRuntimeException("python function " + f.getName() + " failed: " + e, e);
        }
    }

    /**
     * exec then get must not interleave with another definition, since every definition binds the
     * same name __f.
     */
    private synchronized PyObject define(String src) {
        interpreter.exec(src);
        return interpreter.get("__f");
    }
}
