/*
 * Warms a parameter by evaluating it once through the engine with a fresh, empty context. A
 * runtime failure is logged at debug level and swallowed, so one bad parameter does not stop a
 * prefetch run.
 */
package pl.dormezo.hyperon.runtime.prefetch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.core.HyperonEngine;

public class ParamInitializerImpl implements Initializer {

    private static final Logger log = LoggerFactory.getLogger(ParamInitializerImpl.class);

    private final HyperonEngine engine;

    public ParamInitializerImpl(HyperonEngine engine) {
        this.engine = engine;
    }

    @Override
    public void initialize(String code) {
        try {
            // The returned value is discarded; only the load that the evaluation triggers matters.
            engine.get(code, new HyperonContext());
        } catch (RuntimeException e) {
            // the parameter is cached before it is evaluated, so an empty context may fail harmlessly
            log.debug("prefetch of parameter {}: {}", code, e.toString());
        }
    }
}
