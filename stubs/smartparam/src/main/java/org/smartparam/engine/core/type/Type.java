// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.type;

public interface Type {

    /** Text of a cell or input value to its value; throws IllegalArgumentException when it cannot read it. */
    Object decode(String text);

    /** Value to its text; null stays null. */
    String encode(Object value);

    /** Any object to a value of this type; throws IllegalArgumentException when it cannot. */
    Object convert(Object obj);
}
