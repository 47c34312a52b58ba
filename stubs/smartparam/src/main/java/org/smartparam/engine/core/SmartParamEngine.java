// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core;

import java.util.*;

import org.smartparam.engine.config.ParamEngineConfig;
import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.function.*;
import org.smartparam.engine.core.matcher.Matcher;
import org.smartparam.engine.core.output.ParamValue;
import org.smartparam.engine.core.parameter.*;
import org.smartparam.engine.core.prepared.*;
import org.smartparam.engine.core.type.Type;
import org.smartparam.engine.ext.FunctionInvokerInterceptor;
import org.smartparam.engine.util.EngineUtil;

import pl.dormezo.hyperon.runtime.function.FunctionInvocationInterceptor;

public class SmartParamEngine implements ParamEngine, ParamPreparer {

    private final ParamEngineConfig conf;
    private volatile FunctionInvokerInterceptor invokerInterceptor;

    public SmartParamEngine(ParamEngineConfig conf) {
        this.conf = conf;
    }

    public void setInvokerInterceptor(FunctionInvokerInterceptor invokerInterceptor) {
        this.invokerInterceptor = invokerInterceptor;
    }

    @Override
    public ParamEngineRuntimeConfig runtimeConfiguration() {
        return new ParamEngineRuntimeConfig(this);
    }

    @Override
    public PreparedParameter getPreparedParameter(String name) {
        PreparedParameter pp = conf.paramCache.get(name);
        for (Iterator<ParamRepository> it = conf.paramRepositories.iterator(); pp == null && it.hasNext(); ) {
            ParamRepository repo = it.next();
            Parameter p = repo.load(name);
            if (p != null) {
                conf.paramCache.put(name, pp = new PreparedParameter(p, repo));
            }
        }
        if (pp == null) {
            throw new UnknownParameterException("unknown parameter: " + name);
        }
        return pp;
    }

    @Override
    public ParamValue get(String name, ParamContext ctx) {
        PreparedParameter pp = getPreparedParameter(name);
        Parameter p = pp.getMetadata();
        List<? extends Level> levels = p.getLevels();
        int n = p.getInputLevels();
        Object[] given = ctx.getLevelValues();
        String[] values = new String[n];
        boolean union = false;
        for (int i = 0; i < n; i++) {
            Level l = levels.get(i);
            Type t = find(conf.types, l.getType());
            Object v = given != null ? (i < given.length ? given[i] : null) : create(l, t, ctx);
            values[i] = normalise(v, t, true);
            union |= l.getMatchMode() == MatchMode.UNION;
        }
        List<ParameterEntry> found = new ArrayList<>();
        for (ParameterEntry e : p.isCacheable() ? p.getEntries() : pp.getRepository().findEntries(p, values)) {
            if (matches(e.getLevels(), levels, values)) {
                found.add(e);
            }
        }
        if (!union && found.size() > 1) {
            found.sort(Comparator.comparing(e -> rank(e.getLevels(), n)));
            String[] best = found.get(0).getLevels();
            found.removeIf(e -> !Arrays.equals(e.getLevels(), 0, n, best, 0, n));
        }
        String[] names = new String[levels.size() - n];
        List<Object[]> rows = new ArrayList<>();
        Set<List<Object>> seen = new HashSet<>();
        for (ParameterEntry e : found) {
            Object[] row = new Object[names.length];
            for (int j = 0; j < row.length; j++) {
                Level l = levels.get(n + j);
                names[j] = l.getName();
                row[j] = e.isReference(n + j) ? e.resolveReference(n + j, ctx)
                        : decode(n + j < e.getLevels().length ? e.getLevels()[n + j] : null, l);
            }
            if (!p.isDistinct() || seen.add(Arrays.asList(row))) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            if (p.isNullable()) {
                return null;
            }
            throw new IllegalStateException("no value of parameter " + name + " for input " + Arrays.toString(values));
        }
        return new ParamValue(names, rows);
    }

    @Override
    public Object callFunction(String name, Object... args) {
        Function f = function(name);
        for (FunctionInvocationInterceptor i : conf.interceptors) {
            i.beforeInvoke(f, args);
        }
        return invoker(f).invoke(f, args);
    }

    private Object create(Level level, Type type, ParamContext ctx) {
        String code = level.getLevelCreator();
        if (code == null || code.isBlank()) {
            return null;
        }
        Function f = function(code);
        FunctionInvokerInterceptor interceptor = invokerInterceptor;
        return interceptor != null ? interceptor.invoke(invoker(f), f, type, ctx) : invoker(f).invoke(f, new Object[] {ctx});
    }

    private Function function(String name) {
        Function f = conf.functionCache.get(name);
        for (Iterator<Map.Entry<Integer, FunctionRepository>> it = conf.functionRepositories.iterator(); f == null && it.hasNext(); ) {
            if ((f = it.next().getValue().loadFunction(name)) != null) {
                conf.functionCache.put(name, f);
            }
        }
        if (f == null) {
            throw new IllegalStateException("unknown function: " + name);
        }
        return f;
    }

    private FunctionInvoker invoker(Function f) {
        FunctionInvoker invoker = find(conf.invokers, f.getType());
        if (invoker == null) {
            throw new IllegalStateException("no invoker for type " + f.getType() + " of function " + f.getName());
        }
        return invoker;
    }

    private boolean matches(String[] cells, List<? extends Level> levels, String[] values) {
        for (int i = 0; i < values.length; i++) {
            String cell = cells[i];
            String v = values[i];
            Level l = levels.get(i);
            Type t = find(conf.types, l.getType());
            Matcher m = find(conf.matchers, l.getMatcher());
            boolean ok = "*".equals(cell) || (v == null || cell == null ? v == null && (cell == null || cell.isBlank())
                    : m == null ? v.equals(normalise(cell, t, false))
                    : l.isReverseMatcher() ? m.matches(cell, v, l, t) : m.matches(v, cell, l, t));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static String rank(String[] cells, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("*".equals(cells[i]) ? '1' : '0');
        }
        return sb.toString();
    }

    private String normalise(Object v, Type t, boolean input) {
        String s = v == null ? null : v.toString();
        try {
            return s == null || t == null ? s : t.encode(v instanceof String ? t.decode(s) : t.convert(v));
        } catch (RuntimeException e) {
            if (input && conf.properties.isThrowOnNormalizeInputValueException()) {
                throw e;
            }
            return s;
        }
    }

    private Object decode(String cell, Level level) {
        Type t = find(conf.types, level.getType());
        if (!level.isArray()) {
            return t == null ? cell : t.decode(cell);
        }
        List<Object> list = new ArrayList<>();
        for (String s : EngineUtil.split(cell, conf.separator.getSeparator())) {
            list.add(t == null ? s : t.decode(s));
        }
        return list;
    }

    private static <T> T find(Map<String, T> map, String code) {
        return code == null ? null : map.get(code);
    }
}
