/*
 * A parameter entry whose level cells can be marked as references, resolved on each call through
 * an MpDecodingStrategy instead of being read as stored text.
 */
package pl.dormezo.hyperon.runtime.model;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.parameter.ParameterEntry;

import pl.dormezo.hyperon.runtime.decoder.MpDecodingStrategy;

public class MpParameterEntry extends ParameterEntry {

    /**
     * One slot per level, allocated on the first setReference; null slots hold plain values.
     */
    private String[] refs;
    private MpDecodingStrategy strategy;

    public MpParameterEntry(String[] levels) {
        super(levels);
    }

    public void intern() {
        for (int i = 0; i < levels.length; i++) {
            // Equal cell texts across entries then share one String instance.
            if (levels[i] != null) {
                levels[i] = levels[i].intern();
            }
        }
    }

    public void setReference(int index, String code, MpDecodingStrategy strategy) {
        if (refs == null) {
            refs = new String[levels.length];
        }
        refs[index] = code;
        // One strategy serves the whole entry, so each call replaces it for every referenced
        // index.
        this.strategy = strategy;
    }

    @Override
    public boolean isReference(int index) {
        return refs != null && index < refs.length && refs[index] != null;
    }

    @Override
    public Object resolveReference(int index, ParamContext ctx) {
        // An index that is not a reference gives null.
        return isReference(index) ? strategy.resolve(refs[index], ctx) : null;
    }
}
