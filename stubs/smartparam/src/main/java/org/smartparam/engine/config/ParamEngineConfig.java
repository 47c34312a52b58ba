// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.config;

import java.util.*;

import org.smartparam.engine.core.function.*;
import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.parameter.ParamRepository;
import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.core.type.Type;

import pl.dormezo.hyperon.runtime.core.Properties;
import pl.dormezo.hyperon.runtime.function.FunctionInvocationInterceptor;
import pl.dormezo.hyperon.runtime.level.OutputLevelArraySeparator;

/** Codes are case-insensitive; function repositories (order, repo) ascending after build(). */
public class ParamEngineConfig {

    public final List<ParamRepository> paramRepositories = new ArrayList<>();
    public final List<Map.Entry<Integer, FunctionRepository>> functionRepositories = new ArrayList<>();
    public final Map<String, FunctionInvoker> invokers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final List<FunctionInvocationInterceptor> interceptors = new ArrayList<>();
    public final Map<String, Type> types = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final Map<String, Matcher> matchers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public PreparedParamCache paramCache;
    public FunctionCache functionCache;
    public OutputLevelArraySeparator separator;
    public Properties properties;
}
