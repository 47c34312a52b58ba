/*
 * Holds one attribute as code, value kind and value text, tied to the domain object that owns it.
 * Evaluation is handed to an AttributeValueProvider, which receives the attribute itself together
 * with the call context and arguments.
 */
package pl.dormezo.hyperon.runtime.model;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.domain.AttributeValueProvider;

/** An attribute row: valueType is value, param or function; valueText the literal, parameter or function code. */
public class DomainAttribute implements HyperonDomainAttribute {

    private final String code;
    private final String valueType;
    private final String valueText;
    private final HyperonDomainObject owner;
    /**
     * Every getValue call goes through this provider.
     */
    private final AttributeValueProvider provider;

    public DomainAttribute(String code, String valueType, String valueText, HyperonDomainObject owner,
                           AttributeValueProvider provider) {
        this.code = code;
        this.valueType = valueType;
        this.valueText = valueText;
        this.owner = owner;
        this.provider = provider;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public HyperonDomainObject getOwner() {
        return owner;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueText() {
        return valueText;
    }

    @Override
    public ParamValue getValue(ParamContext ctx, Object... args) {
        // Passes itself so that the provider can read valueType and valueText; this class does no
        // evaluation or caching of its own.
        return provider.getValue(this, ctx, args);
    }
}
