/*
 * Defines a function for the engine, adding id, implementation id, argument list, body text, last
 * update, log level and region version to the name and type kept by the smartparam base class. The
 * short public constructor leaves args, body and logLevel null, and the long public one sets
 * regionVersionId to 0; both go through one private constructor. ScriptFunctionInvoker.argNames
 * reads args by stripping all whitespace and splitting on commas.
 */
package pl.dormezo.hyperon.runtime.model;

import java.util.Date;
import java.util.Map;

import pl.dormezo.hyperon.runtime.function.log.FunctionLogLevel;

public class Function extends org.smartparam.engine.core.function.Function {

    private final int id;
    private final int implId;
    private final String args;
    private final String body;
    private final Date lastupdate;
    private final FunctionLogLevel logLevel;
    private final int regionVersionId;
    /**
     * The only mutable field; it stays null until setArgumentToType is called.
     */
    private Map<String, String> argumentToType;

    /**
     * Used when only identity, type and region version are known, with no script text.
     */
    public Function(int id, int implId, String name, String type, Date lastupdate, int regionVersionId) { this(id, implId, name, type, null, null, lastupdate, null, regionVersionId); }

    public Function(int id, int implId, String name, String type, String args, String body, Date lastupdate,
                    FunctionLogLevel logLevel) {
        // Script functions built here always get region version 0.
        this(id, implId, name, type, args, body, lastupdate, logLevel, 0);
    }

    private Function(int id, int implId, String name, String type, String args, String body, Date lastupdate,
                     FunctionLogLevel logLevel, int regionVersionId) {
        super(name, type);
        this.id = id;
        this.implId = implId;
        this.args = args;
        this.body = body;
        this.lastupdate = lastupdate;
        this.logLevel = logLevel;
        this.regionVersionId = regionVersionId;
    }

    public int getId() { return id; }
    public int getImplId() { return implId; }
    public String getArgs() { return args; }
    public String getBody() { return body; }
    public Date getLastupdate() { return lastupdate; }
    public FunctionLogLevel getLogLevel() { return logLevel; }
    public int getRegionVersionId() { return regionVersionId; }
    public Map<String, String> getArgumentToType() { return argumentToType; }
    public void setArgumentToType(Map<String, String> argumentToType) { this.argumentToType = argumentToType; }
    /**
     * For example, id 5 named "calc" of type groovy prints Function[5, calc, groovy].
     */
    public String toString() { return "Function[" + id + ", " + getName() + ", " + getType() + "]"; }
}
