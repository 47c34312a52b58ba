// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.cache;

import org.smartparam.engine.core.function.Function;
import org.smartparam.engine.core.function.FunctionCache;

public class MapFunctionCache extends MapCache<Function> implements FunctionCache {
}
