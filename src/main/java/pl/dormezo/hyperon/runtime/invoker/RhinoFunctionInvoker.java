/*
 * Runs JavaScript bodies with Rhino. Each body is wrapped in function __f(ctx, args...) and
 * compiled once per source string. Each call builds a new scope on top of a sealed shared scope,
 * fills it with the globals and log, runs the script to define __f and calls it. Java wrappers,
 * strings and undefined are mapped back to plain Java values.
 */
package pl.dormezo.hyperon.runtime.invoker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.function.log.FunctionLoggerCreator;
import pl.dormezo.hyperon.runtime.model.Function;

public class RhinoFunctionInvoker extends ScriptFunctionInvoker {

    private final Map<String, Script> scripts = new ConcurrentHashMap<>();
    private final ScriptableObject sharedScope;

    public RhinoFunctionInvoker(FunctionLoggerCreator loggerCreator) {
        super(loggerCreator);
        try (Context cx = enter()) {
            // The second argument seals the standard objects, so calls cannot change the built-ins
            // they share.
            sharedScope = cx.initStandardObjects(null, true);
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        // Optimization level -1 selects interpreted mode, and turning off primitive wrapping
        // passes Java strings and numbers as JavaScript primitives.
        cx.setOptimizationLevel(-1);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    @Override
    public Object invoke(org.smartparam.engine.core.function.Function function, Object... args) {
        Function f = (Function) function;
        String[] names = argNames(f);
        String src = "function __f(ctx" + (names.length > 0 ? ", " + String.join(", ", names) : "") + ") {\n"
                + f.getBody() + "\n}";
        try (Context cx = enter()) {
            // The compiled Script is cached by source, so a body and argument list compile once.
            Script script = scripts.computeIfAbsent(src, s -> cx.compileString(s, f.getName(), 0, null));
            Scriptable scope = cx.newObject(sharedScope);
            scope.setPrototype(sharedScope);
            // The per-call object has the shared scope as prototype and no parent, so __f and the
            // globals land on it rather than on the shared scope.
            scope.setParentScope(null);
            getGlobalObjects().forEach((k, v) -> ScriptableObject.putProperty(scope, k, Context.javaToJS(v, scope)));
            ScriptableObject.putProperty(scope, "log", Context.javaToJS(loggerCreator.create(f), scope));
            script.exec(cx, scope);
            Object[] jsArgs = new Object[names.length + 1];
            for (int i = 0; i < jsArgs.length; i++) {
                // jsArgs[0] is the context from args[0], followed by one value for each formal
                // name.
                jsArgs[i] = Context.javaToJS(arg(args, i), scope);
            }
            Object r = ((org.mozilla.javascript.Function) scope.get("__f", scope)).call(cx, scope, scope, jsArgs);
            if (r instanceof Wrapper w) {
                return w.unwrap();
            }
            // JavaScript strings become String and undefined becomes null; numbers, booleans and
            // script objects are returned as they are.
            return r instanceof CharSequence ? r.toString() : Undefined.isUndefined(r) ? null : r;
        } catch (RhinoException e) {
            throw new HyperonRuntimeException("rhino function " + f.getName() + " failed: " + e.getMessage(), e);
        }
    }
}
