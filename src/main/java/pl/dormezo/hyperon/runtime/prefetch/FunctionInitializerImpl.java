/*
 * Warms a function by calling it once through the engine, with an empty context and one null
 * argument for each entry the DAO lists for the code. A runtime failure of that call is logged at
 * debug level and not rethrown.
 */
package pl.dormezo.hyperon.runtime.prefetch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.dao.FunctionJdbcDao;

public class FunctionInitializerImpl implements Initializer {

    private static final Logger log = LoggerFactory.getLogger(FunctionInitializerImpl.class);

    private final HyperonEngine engine;
    private final FunctionJdbcDao functionDao;

    public FunctionInitializerImpl(HyperonEngine engine, FunctionJdbcDao functionDao) {
        this.engine = engine;
        this.functionDao = functionDao;
    }

    @Override
    public void initialize(String code) {
        try {
            // The argument array only sets the call's arity; for example, three listed arguments
            // give new Object[3], all null.
            engine.call(code, new HyperonContext(), new Object[functionDao.getArgumentsForFunction(code).size()]);
        } catch (RuntimeException e) {
            // the function is cached before it runs, so running it with null arguments may fail harmlessly
            log.debug("prefetch of function {}: {}", code, e.toString());
        }
    }
}
