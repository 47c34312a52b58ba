// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.config;

import java.util.List;
import java.util.Map;

import org.smartparam.engine.core.function.*;
import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.ParamRepository;
import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.core.type.Type;

import pl.dormezo.hyperon.runtime.core.Properties;
import pl.dormezo.hyperon.runtime.function.FunctionInvocationInterceptor;
import pl.dormezo.hyperon.runtime.level.OutputLevelArraySeparator;

public class ParamEngineConfigBuilder {

    private final ParamEngineConfig conf = new ParamEngineConfig();

    public static ParamEngineConfigBuilder paramEngineConfig() {
        return new ParamEngineConfigBuilder();
    }

    /**
     * Empty in this stub, which scans nothing in any case, while SmartParam scans for annotated
     * components unless this call turns scanning off.
     */
    public ParamEngineConfigBuilder withAnnotationScanDisabled() {
        return this;
    }

    public ParamEngineConfigBuilder withParameterRepositories(ParamRepository... repositories) {
        conf.paramRepositories.addAll(List.of(repositories));
        return this;
    }

    /**
     * The name is ignored in this stub, while SmartParam registers the repository under that name
     * together with its order.
     */
    public ParamEngineConfigBuilder withFunctionRepository(String name, int order, FunctionRepository repository) {
        conf.functionRepositories.add(Map.entry(order, repository));
        return this;
    }

    public ParamEngineConfigBuilder withFunctionInvoker(String type, FunctionInvoker invoker) {
        return withFunctionInvoker(type, invoker, true);
    }

    public ParamEngineConfigBuilder withFunctionInvoker(String type, FunctionInvoker invoker, boolean add) {
        if (add) {
            conf.invokers.put(type, invoker);
        }
        return this;
    }

    public ParamEngineConfigBuilder withFunctionInvocationInterceptors(List<FunctionInvocationInterceptor> list) {
        conf.interceptors.addAll(list);
        return this;
    }

    public ParamEngineConfigBuilder withFunctionInvocationInterceptor(FunctionInvocationInterceptor interceptor) {
        conf.interceptors.add(interceptor);
        return this;
    }

    public ParamEngineConfigBuilder withParameterCache(PreparedParamCache cache) {
        conf.paramCache = cache;
        return this;
    }

    public ParamEngineConfigBuilder withFunctionCache(FunctionCache cache) {
        conf.functionCache = cache;
        return this;
    }

    public ParamEngineConfigBuilder withType(String code, Type type) {
        conf.types.put(code, type);
        return this;
    }

    public ParamEngineConfigBuilder withMatcher(String code, Matcher matcher) {
        conf.matchers.put(code, matcher);
        return this;
    }

    public ParamEngineConfigBuilder withOutputLevelArraySeparator(OutputLevelArraySeparator separator) {
        conf.separator = separator;
        return this;
    }

    public ParamEngineConfigBuilder withProperties(Properties properties) {
        conf.properties = properties;
        return this;
    }

    public ParamEngineConfig build() {
        conf.functionRepositories.sort(Map.Entry.comparingByKey());
        return conf;
    }
}
