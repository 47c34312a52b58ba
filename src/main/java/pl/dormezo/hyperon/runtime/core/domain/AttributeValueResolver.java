/*
 * Turns a domain attribute into a ParamValue according to its value type, using the attribute's
 * text as a parameter code, a function code or the literal value.
 */
package pl.dormezo.hyperon.runtime.core.domain;

import java.util.List;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.model.DomainAttribute;

public class AttributeValueResolver {

    private final HyperonEngine engine;

    public AttributeValueResolver(HyperonEngine engine) {
        this.engine = engine;
    }

    public ParamValue resolve(DomainAttribute attr, ParamContext ctx, Object... args) {
        String text = attr.getValueText();
        // The type is lowercased, so "Function" matches; a null type becomes "null" and falls
        // through to the literal case.
        return switch (String.valueOf(attr.getValueType()).toLowerCase()) {
            case "param" -> engine.get(text, ctx);
            case "function" -> single(attr.getCode(), engine.call(text, ctx, args));
            default -> single(attr.getCode(), text);
        };
    }

    private static ParamValue single(String code, Object value) {
        // One row with one column, named by the attribute's code.
        return new ParamValue(new String[]{code}, List.<Object[]>of(new Object[]{value}));
    }
}
