/*
 * A Function whose type is fixed to "python"; it passes everything else through and keeps region
 * version 0.
 */
package pl.dormezo.hyperon.runtime.model;

import java.util.Date;

import pl.dormezo.hyperon.runtime.function.log.FunctionLogLevel;

public class PythonFunction extends Function {

    public PythonFunction(int id, int implId, String name, String args, String body, Date lastUpdate, FunctionLogLevel logLevel) {
        super(id, implId, name, "python", args, body, lastUpdate, logLevel);
    }
}
