// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.function;

public class Function {

    private final String name;
    private final String type;

    public Function(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
