// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.types.string;

import org.smartparam.engine.core.type.Type;

public class StringType implements Type {

    @Override
    public Object decode(String text) {
        return text;
    }

    @Override
    public String encode(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Object convert(Object obj) {
        return encode(obj);
    }
}
