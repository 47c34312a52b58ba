// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core;

public class UnknownParameterException extends RuntimeException {

    public UnknownParameterException(String message) {
        super(message);
    }
}
