/*
 * Finds output cells that point at another parameter and resolves them through the engine.
 * detectCascadingRefs records the references on an entry, and resolve later evaluates the
 * referenced parameter. setEngine must be called before resolve.
 */
package pl.dormezo.hyperon.runtime.decoder;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.exception.HyperonIllegalStateException;
import pl.dormezo.hyperon.runtime.model.MpParameterEntry;
import pl.dormezo.hyperon.runtime.model.Parameter;

/** Output cells written as $p:CODE stand for the value of parameter CODE, evaluated with the same context. */
public class MpDecodingStrategy {

    private static final String REF = "$p:";

    private HyperonEngine engine;

    public void setEngine(HyperonEngine engine) {
        this.engine = engine;
    }

    public boolean hasEngineConfigured() {
        return engine != null;
    }

    public void detectCascadingRefs(Parameter p, MpParameterEntry e) {
        String[] cells = e.getLevels();
        // The scan starts at the first output level, so input cells that begin with $p: stay
        // literal values.
        for (int i = p.getInputLevels(); i < cells.length; i++) {
            if (cells[i] != null && cells[i].startsWith(REF)) {
                // The code is the text after the prefix, trimmed, so the cell "$p: rate " refers
                // to "rate".
                e.setReference(i, cells[i].substring(REF.length()).trim(), this);
            }
        }
    }

    public Object resolve(String code, ParamContext ctx) {
        // Callers can check hasEngineConfigured first to avoid this exception.
        if (engine == null) {
            throw new HyperonIllegalStateException("no engine to resolve reference to parameter " + code);
        }
        ParamValue v = engine.get(code, ctx);
        // A null ParamValue resolves to null rather than failing.
        return v == null ? null : v.get();
    }
}
