/*
 * Both methods delegate unchanged to the engine, so results, nulls and exceptions are the engine's
 * own.
 */
package pl.dormezo.hyperon.runtime.rhino;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonEngine;

/** The `hyperon` object of scripts: parameters and functions through the engine. */
public class RhinoHyperon {

    private final HyperonEngine engine;

    public RhinoHyperon(HyperonEngine engine) {
        this.engine = engine;
    }

    public ParamValue get(String code, ParamContext ctx) {
        return engine.get(code, ctx);
    }

    /**
     * The varargs array reaches the engine as given; a call with no extra arguments sends an empty
     * array.
     */
    public Object call(String code, ParamContext ctx, Object... args) {
        return engine.call(code, ctx, args);
    }
}
