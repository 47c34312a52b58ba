/*
 * Builds a fully wired Hyperon runtime engine on top of a JDBC DataSource and owns the background
 * watchers that keep its caches in sync. setDataSource runs first, from the constructors or
 * directly, and builds the data-access layer and the version, schedule and user-region-version
 * objects. The setters then collect options into fields. create() reads those fields once to
 * build, in order, the invokers, caches, providers, the core param engine, developer mode, the
 * domain cache and the HyperonEngineImpl. It then registers script globals, optionally starts the
 * watchers, and launches asynchronous prefetching. The public start/create watcher methods share
 * the caches and providers that create fills in, and destroy stops whichever watchers were
 * recorded in fields.
 */
package pl.dormezo.hyperon.runtime.core;

import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartparam.engine.cache.MapFunctionCache;
import org.smartparam.engine.cache.MapPreparedParamCache;
import org.smartparam.engine.config.ParamEngineConfig;
import org.smartparam.engine.config.ParamEngineConfigBuilder;
import org.smartparam.engine.config.ParamEngineFactory;
import org.smartparam.engine.core.ParamEngine;
import org.smartparam.engine.core.SmartParamEngine;
import org.smartparam.engine.core.function.FunctionCache;
import org.smartparam.engine.core.prepared.ParamPreparer;
import org.smartparam.engine.core.prepared.PreparedParamCache;
import org.smartparam.engine.ext.FunctionInvokerInterceptor;
import org.smartparam.engine.matchers.BetweenMatcher;
import org.smartparam.engine.types.date.DateType;
import org.smartparam.engine.types.date.LocalDateType;
import org.smartparam.engine.types.datetime.DatetimeType;
import org.smartparam.engine.types.datetime.LocalDateTimeType;
import org.smartparam.engine.types.number.NumberType;
import org.smartparam.engine.types.string.StringType;
import org.smartparam.engine.util.Printer;

import pl.dormezo.hyperon.runtime.cache.ProfileCache;
import pl.dormezo.hyperon.runtime.cache.ProfileProvider;
import pl.dormezo.hyperon.runtime.cache.UserRegionVersionCache;
import pl.dormezo.hyperon.runtime.cache.UserRegionVersionProvider;
import pl.dormezo.hyperon.runtime.constants.FunctionCode;
import pl.dormezo.hyperon.runtime.core.domain.AttributeInterceptor;
import pl.dormezo.hyperon.runtime.core.domain.AttributeValueProvider;
import pl.dormezo.hyperon.runtime.core.domain.AttributeValueResolver;
import pl.dormezo.hyperon.runtime.core.domain.DomainCache;
import pl.dormezo.hyperon.runtime.core.domain.DomainCacheManager;
import pl.dormezo.hyperon.runtime.core.domain.MpDomainCache;
import pl.dormezo.hyperon.runtime.core.domain.MpDomainCacheManager;
import pl.dormezo.hyperon.runtime.core.domain.MpDomainCacheProvider;
import pl.dormezo.hyperon.runtime.core.domain.MpDomainRefreshController;
import pl.dormezo.hyperon.runtime.core.domain.MpUserSessionProvider;
import pl.dormezo.hyperon.runtime.core.domain.WatcherDomainCacheManager;
import pl.dormezo.hyperon.runtime.core.extdatasource.ExternalDataSourceProvider;
import pl.dormezo.hyperon.runtime.core.factory.EffectiveVersionFactory;
import pl.dormezo.hyperon.runtime.core.factory.SystemVersionFactory;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.DeveloperModeInterceptor;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.EffectiveVersionResolver;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.RuntimeVersionInterceptor;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.VersionInterceptor;
import pl.dormezo.hyperon.runtime.dao.DevModeJdbcDao;
import pl.dormezo.hyperon.runtime.dao.DomainCacheJdbcDao;
import pl.dormezo.hyperon.runtime.dao.FunctionJdbcDao;
import pl.dormezo.hyperon.runtime.dao.VersionJdbcDao;
import pl.dormezo.hyperon.runtime.dao.external.ExternalStorageDao;
import pl.dormezo.hyperon.runtime.dao.parameter.ParameterJdbcDao;
import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.dao.util.StdConnectionInterceptor;
import pl.dormezo.hyperon.runtime.decoder.MpDecodingStrategy;
import pl.dormezo.hyperon.runtime.dev.DevModePerspective;
import pl.dormezo.hyperon.runtime.dev.DevModeProvider;
import pl.dormezo.hyperon.runtime.dev.DevModeUserProvider;
import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.function.FunctionInvocationInterceptor;
import pl.dormezo.hyperon.runtime.function.argument.FunctionArgumentDataTypeValidator;
import pl.dormezo.hyperon.runtime.function.log.FunctionLoggerCreator;
import pl.dormezo.hyperon.runtime.function.log.LogListener;
import pl.dormezo.hyperon.runtime.invoker.GroovyFunctionInvoker;
import pl.dormezo.hyperon.runtime.invoker.PropFunctionInvoker;
import pl.dormezo.hyperon.runtime.invoker.PythonFunctionInvoker;
import pl.dormezo.hyperon.runtime.invoker.RhinoFunctionInvoker;
import pl.dormezo.hyperon.runtime.level.OutputLevelArraySeparator;
import pl.dormezo.hyperon.runtime.matcher.ContainsAllMatcher;
import pl.dormezo.hyperon.runtime.matcher.ContainsAnyMatcher;
import pl.dormezo.hyperon.runtime.matcher.ContainsNoneMatcher;
import pl.dormezo.hyperon.runtime.matcher.InMatcher;
import pl.dormezo.hyperon.runtime.matcher.LikeMatcher;
import pl.dormezo.hyperon.runtime.matcher.NotInMatcher;
import pl.dormezo.hyperon.runtime.matcher.RegexMatcher;
import pl.dormezo.hyperon.runtime.prefetch.FunctionInitializerImpl;
import pl.dormezo.hyperon.runtime.prefetch.Initializer;
import pl.dormezo.hyperon.runtime.prefetch.ParamInitializerImpl;
import pl.dormezo.hyperon.runtime.prefetch.ParametersByRegionsPrefetchStrategy;
import pl.dormezo.hyperon.runtime.prefetch.PrefetchStrategy;
import pl.dormezo.hyperon.runtime.prefetch.PrefetchStrategyAsyncExecutor;
import pl.dormezo.hyperon.runtime.prefetch.SimplePrefetchStrategy;
import pl.dormezo.hyperon.runtime.provider.MpFunctionProvider;
import pl.dormezo.hyperon.runtime.provider.MpParameterProvider;
import pl.dormezo.hyperon.runtime.provider.MpPropFunctionProvider;
import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;
import pl.dormezo.hyperon.runtime.provider.external.ExtSqlExecutor;
import pl.dormezo.hyperon.runtime.rhino.RhinoDate;
import pl.dormezo.hyperon.runtime.rhino.RhinoDomain;
import pl.dormezo.hyperon.runtime.rhino.RhinoHyperon;
import pl.dormezo.hyperon.runtime.rhino.RhinoMath;
import pl.dormezo.hyperon.runtime.rhino.RhinoStr;
import pl.dormezo.hyperon.runtime.rhino.RhinoType;
import pl.dormezo.hyperon.runtime.rhino.RhinoUtil;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sync.BaseWatcher;
import pl.dormezo.hyperon.runtime.sync.DevModeWatcher;
import pl.dormezo.hyperon.runtime.sync.DomainRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.DomainWatcherConfig;
import pl.dormezo.hyperon.runtime.sync.FunctionRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.ParamRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.ProfileRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.RefreshRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.ScheduleRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.UserRegionVersionRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.VersionRuntimeWatcher;
import pl.dormezo.hyperon.runtime.sync.WatcherConfig;
import pl.dormezo.hyperon.runtime.sync.event.WatcherEventListener;
import pl.dormezo.hyperon.runtime.type.BooleanType;
import pl.dormezo.hyperon.runtime.type.IntegerType;
import pl.dormezo.hyperon.runtime.type.TypesDto;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionCache;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionProvider;

/**
 * Most setters only store a field that create reads later, so they take effect only when called
 * before create; setSessionProvider is the exception, since it also pushes its value into an
 * existing domain cache.
 */
public class HyperonEngineFactory {

  private static final Logger log = LoggerFactory.getLogger(HyperonEngineFactory.class);

  /**
   * Order arguments passed along with the prop and java function repositories when
   * prepareEngineConfiguration registers them.
   */
  private static final int PROP_REPO_ORDER = 110;
  private static final int JAVA_REPO_ORDER = 120;

  /**
   * Watcher timing defaults in seconds, matching the units documented on their setters: start
   * delay, pause between processing cycles, and pause before retry after an error.
   */
  private static final int WATCHER_DEFAULT_START_DELAY = 10;
  private static final int WATCHER_DEFAULT_PAUSE = 3;
  private static final int WATCHER_DEFAULT_RECOVERY = 30;

  /**
   * Default schedule watcher pause in seconds, used as the single argument of the schedule
   * watcher's WatcherConfig.
   */
  private static final int SCHEDULE_WATCHER_PAUSE = 10;

  /**
   * Default domain cache lifespan: 24 units of DomainWatcherConfig's default unit, applied through
   * invalidate when create builds the domain watcher config.
   */
  private static final int WATCHER_DOMAIN_DEFAULT_CACHE_LIFESPAN_VALUE = 24;
  private static final TemporalUnit WATCHER_DOMAIN_DEFAULT_CACHE_LIFESPAN_UNIT
      = DomainWatcherConfig.DEFAULT_LIFESPAN_IN_CACHE_UNIT;

  private DataSource dataSource;
  private String dialect;
  /**
   * Passed unchanged to the HyperonEngineImpl constructor in create.
   */
  private boolean valueNeverNull = true;
  private boolean autoStartWatchers = true;
  /**
   * Controls three steps in create: setting up the domain cache component, registering the DOMAIN
   * script global, and starting the domain watcher. The domain cache object itself is created and
   * handed to the engine either way.
   */
  private boolean enableDomainCache = true;
  /**
   * Copied into MpParameterProvider when create builds it; because it is a primitive, a later
   * change does not reach a provider that already exists.
   */
  private int maxConcurrentLoads = 3;
  @Deprecated
  private boolean refreshOnlyViaWatcher = true;
  /**
   * Pushed into the domain cache by setupDomainCacheComponent. In developer mode,
   * setupDeveloperMode replaces whatever was set here with a DevModeUserProvider.
   */
  private MpUserSessionProvider sessionProvider;
  /**
   * These scalars feed the version, profile, user-region-version, domain and developer-mode
   * watcher configs built in create and setupDeveloperMode. The param and function watchers use
   * their own config objects below, which the same setters update in step.
   */
  private int watcherStartDelaySeconds = WATCHER_DEFAULT_START_DELAY;
  private int watcherPauseSeconds = WATCHER_DEFAULT_PAUSE;
  private int watcherErrorPauseSeconds = WATCHER_DEFAULT_RECOVERY;
  private int scheduleWatcherPauseSeconds = SCHEDULE_WATCHER_PAUSE;
  private int domainWatcherInvalidateTime = WATCHER_DOMAIN_DEFAULT_CACHE_LIFESPAN_VALUE;
  private TemporalUnit domainWatcherInvalidateTimeUnit = WATCHER_DOMAIN_DEFAULT_CACHE_LIFESPAN_UNIT;

  // watcher configs
  private WatcherConfig refreshWatcherConfig = new WatcherConfig(
      15,
      4,
      WATCHER_DEFAULT_RECOVERY);
  /**
   * Mutable configs, returned by their getters. The delay, pause and error setters overwrite the
   * matching value, so getParamWatcherConfig().delay(60) followed by
   * setWatcherStartDelaySeconds(5) leaves the param watcher with a delay of 5. None of these
   * setters change the refresh config above (15, 4 and the recovery default, in the same argument
   * order as watcherConf in create).
   */
  private WatcherConfig paramWatcherConfig = new WatcherConfig()
      .delay(WATCHER_DEFAULT_START_DELAY)
      .pause(WATCHER_DEFAULT_PAUSE)
      .error(WATCHER_DEFAULT_RECOVERY);
  private WatcherConfig functionWatcherConfig = new WatcherConfig()
      .delay(WATCHER_DEFAULT_START_DELAY)
      .pause(WATCHER_DEFAULT_PAUSE)
      .error(WATCHER_DEFAULT_RECOVERY);

  // dao
  private ParameterJdbcDao paramDao;
  private FunctionJdbcDao functionDao;
  private ExternalStorageDao externalStorageDao;

  /**
   * A single instance shared by the system-version factory, the schedule provider, the domain
   * cache DAO, the profile provider and the version, profile and user-region-version watchers.
   */
  private VersionJdbcDao versionDao;
  /**
   * Every DAO, the external SQL executor and the parameter provider receive this instance. The
   * two-argument constructor sets it before setDataSource runs, so the default
   * StdConnectionInterceptor is installed only when none was given.
   */
  private ConnectionInterceptor connectionInterceptor;

  // providers & invokers
  private MpParameterProvider parameterProvider;
  private MpFunctionProvider functionProvider;
  private MpPropFunctionProvider propFunctionProvider;
  private PropFunctionInvoker propFunctionInvoker;
  private RhinoFunctionInvoker rhinoFunctionInvoker;
  private GroovyFunctionInvoker groovyFunctionInvoker;
  private PythonFunctionInvoker pythonFunctionInvoker;
  /**
   * Recreated on every setDataSource call; create attaches an engine to it only when it has none
   * yet.
   */
  private MpDecodingStrategy decodingStrategy;
  /**
   * Null unless set through setLevelCreatorInterceptor; create then falls back to a
   * StdFunctionInterceptor bound to the new engine.
   */
  private FunctionInvokerInterceptor levelCreatorInterceptor;
  /**
   * Gates creation of the Python invoker, its registration in the engine config, its script
   * globals and the result of getPythonFunctionInvoker; while false the invoker stays null.
   */
  private boolean supportedPython;
  /**
   * A non-empty list selects the Python invoker variant with extra modules; null or empty selects
   * the default invoker.
   */
  private List<String> sharedModules;

  // watchers
  private DomainRuntimeWatcher domainRuntimeWatcher;

  // domain components
  private MpDomainCacheProvider domainCacheProvider;
  /**
   * Built in setDataSource from the same versionDao and system version provider that the rest of
   * the version machinery uses.
   */
  private DomainCacheJdbcDao domainCacheJdbcDao;
  /**
   * Null until setupDomainCacheComponent or redefineDomainCache assigns it. A non-null value at
   * that point makes create keep the supplied manager and provider instead of building new ones.
   */
  private DomainCacheManager domainCacheManager;
  /**
   * Created as an MpDomainCache in create unless redefineDomainCache supplied one beforehand.
   */
  private DomainCache domainCache;
  // profile components
  private ProfileCache profileCache;
  private ProfileProvider profileProvider;
  // user region version components
  private UserRegionVersionCache userRegionVersionCache;
  /**
   * Wraps userRegionVersionCache, the same cache instance that the version and user-region-version
   * watchers receive.
   */
  private UserRegionVersionProvider userRegionVersionProvider;
  // param components
  private ParamRuntimeWatcher paramRuntimeWatcher;
  /**
   * The engine config, the param watcher, the version watcher and the refresh watcher all receive
   * this same instance.
   */
  private PreparedParamCache preparedParamCache;
  // function components
  private FunctionRuntimeWatcher functionRuntimeWatcher;
  /**
   * The engine config, the function watcher and the version watcher all receive this same
   * instance.
   */
  private FunctionCache functionCache;
  // version components
  private VersionRuntimeWatcher versionRuntimeWatcher;
  private ProfileRuntimeWatcher profileRuntimeWatcher;
  private UserRegionVersionRuntimeWatcher userRegionVersionRuntimeWatcher;
  /**
   * Starts as a RuntimeVersionInterceptor in create and, in developer mode, is replaced by a
   * DeveloperModeInterceptor. The engine and the param watcher receive whichever value is current
   * when they are built.
   */
  private VersionInterceptor versionInterceptor;
  /**
   * Built in setDataSource from the system version provider and the schedule provider; the domain
   * cache provider and manager both use it.
   */
  private EffectiveVersionResolver effectiveVersionResolver;
  // schedule components
  private MpScheduleProvider scheduleProvider;
  private ScheduleRuntimeWatcher scheduleRuntimeWatcher;

  private RefreshRuntimeWatcher refreshRuntimeWatcher;

  /**
   * Read by handleDeveloperMode during create; together with username it selects the
   * developer-mode interceptor and session provider.
   */
  private boolean developerMode;
  private String username;
  private DevModeProvider devModeProvider;
  private DevModeWatcher devModeWatcher;

  /**
   * When true, prepareEngineConfiguration adds a FunctionArgumentDataTypeValidator to the builder
   * after the user-supplied interceptor list.
   */
  private boolean validateFunctionArgumentsDataTypes;

  /**
   * Null means no extra globals. Each entry is registered under its key in both the Rhino and
   * Groovy invokers after the built-in objects, but not in the Python invoker.
   */
  private Map<String, Object> customPlugins;
  private List<String> paramsToPrefetch;
  private List<String> functionsToPrefetch;
  /**
   * Maps a profile code to its region codes. Filled only through addRegionForParametersPrefetch
   * and read by the region-based prefetch strategy.
   */
  private Map<String, List<String>> profileToRegionsForParametersPrefetch = new HashMap<>();
  private AttributeInterceptor attributeInterceptor;
  private WatcherEventListener watcherEventListener;

  /**
   * Handed to the engine config builder in prepareEngineConfiguration; filled through
   * addFunctionInvocationInterceptor.
   */
  private List<FunctionInvocationInterceptor> functionInvocationInterceptors = new ArrayList<>();

  private ExternalDataSourceProvider externalDataSourceProvider;
  private ExtSqlExecutor extSqlExecutor;
  private String dbSchema;
  /**
   * Defaults to COMMA and is passed to the engine config as the output-level array separator.
   */
  private OutputLevelArraySeparator outputLevelArraySeparator = OutputLevelArraySeparator.COMMA;

  private SystemVersionCache systemVersionCache;
  private SystemVersionProvider systemVersionProvider;

  /**
   * The same instance is handed to the engine config through withProperties;
   * setThrowOnNormalizeInputValueException writes into it.
   */
  private final Properties properties = new Properties();
  /**
   * Handed to the FunctionLoggerCreator that create builds for the script invokers;
   * attachLogListener adds to it.
   */
  private final Collection<LogListener> logListeners = new ArrayList<>();

  /**
   * Assigns the interceptor before calling setDataSource so the DAOs built there receive it
   * instead of the default.
   */
  public HyperonEngineFactory(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
    this.connectionInterceptor = connectionInterceptor;
    setDataSource(dataSource);
  }

  /**
   * Leaves connectionInterceptor null, so setDataSource installs a StdConnectionInterceptor.
   */
  public HyperonEngineFactory(DataSource dataSource) {
    setDataSource(dataSource);
  }

  /**
   * Builds the data-access layer in dependency order. First the decoding strategy and external
   * source provider, then the SQL executor that needs both, then the DAOs. Last come the
   * system-version objects from versionDao, which the domain cache DAO and the effective-version
   * resolver need. A repeat call replaces all of these, including the external data source
   * provider, so sources registered before it are no longer seen by the factory.
   */
  public final void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
    decodingStrategy = new MpDecodingStrategy();
    externalDataSourceProvider = new ExternalDataSourceProvider(dataSource);
    // Keeps an interceptor given to the two-argument constructor or installed by an earlier call.
    if (connectionInterceptor == null) {
      connectionInterceptor = new StdConnectionInterceptor();
    }
    this.extSqlExecutor = new ExtSqlExecutor(externalDataSourceProvider, connectionInterceptor);
    paramDao = new ParameterJdbcDao(dataSource, connectionInterceptor, decodingStrategy, extSqlExecutor);
    functionDao = new FunctionJdbcDao(dataSource, connectionInterceptor);
    externalStorageDao = new ExternalStorageDao(dataSource, connectionInterceptor);
    versionDao = new VersionJdbcDao(dataSource, connectionInterceptor);
    // Cache and provider come from one factory instance; the cache is later handed to the version
    // watcher, and the provider is handed to the domain cache DAO and the effective-version
    // resolver.
    SystemVersionFactory systemVersionFactory = new SystemVersionFactory(versionDao);
    systemVersionCache = systemVersionFactory.getSystemVersionCache();
    systemVersionProvider = systemVersionFactory.getSystemVersionProvider();
    domainCacheJdbcDao = new DomainCacheJdbcDao(dataSource, connectionInterceptor, versionDao, systemVersionProvider);
    // Used later by the effective-version resolver, the runtime and developer-mode version
    // interceptors, the developer-mode provider and the schedule watcher.
    scheduleProvider = new MpScheduleProvider(versionDao, paramDao, functionDao);
    EffectiveVersionFactory effectiveVersionFactory = new EffectiveVersionFactory(
        systemVersionFactory.getSystemVersionProvider(),
        scheduleProvider);
    effectiveVersionResolver = effectiveVersionFactory.getEffectiveVersionResolver();
    // Shared with the version and user-region-version watchers created later.
    userRegionVersionCache = new UserRegionVersionCache();
    userRegionVersionProvider = new UserRegionVersionProvider(domainCacheJdbcDao, userRegionVersionCache);
  }

  /**
   * Applied only if DialectRegistry has no dialect yet when create runs; null falls back to
   * DialectRegistry.DEFAULT_DIALECT.
   */
  public void setDialect(String dialect) {
    this.dialect = dialect;
  }

  /**
   * If set to TRUE, the engine never returns NULL values. default=true
   */
  public void setValueNeverNull(boolean valueNeverNull) {
    this.valueNeverNull = valueNeverNull;
  }

  public void setMaxConcurrentLoads(int maxConcurrentLoads) {
    this.maxConcurrentLoads = maxConcurrentLoads;
  }

  /**
   * Before create the value is only stored for setupDomainCacheComponent. Once a domain cache
   * exists, whether built by create or passed to redefineDomainCache, the value is pushed into it
   * immediately.
   */
  public void setSessionProvider(MpUserSessionProvider sessionProvider) {
    this.sessionProvider = sessionProvider;
    if (domainCache != null) {
      domainCache.setUserSessionProvider(sessionProvider);
    }
  }

  /**
   * Should watchers be started automatically after Hyperon creation? default=true
   */
  public void setAutoStartWatchers(boolean autoStartWatchers) {
    this.autoStartWatchers = autoStartWatchers;
  }

  /**
   * time in seconds to delay the watcher start, after initialization (after Hyperon create).
   */
  public void setWatcherStartDelaySeconds(int watcherStartDelaySeconds) {
    // Also used as the start delay of the version, profile, user-region-version, domain and
    // developer-mode watchers; the refresh watcher keeps its own delay.
    this.watcherStartDelaySeconds = watcherStartDelaySeconds;
    paramWatcherConfig.delay(watcherStartDelaySeconds);
    functionWatcherConfig.delay(watcherStartDelaySeconds);
  }

  /**
   * pause (in seconds) between watcher's queue processing cycles (ie. param synchronizations with RAM)
   */
  public void setWatcherPauseSeconds(int watcherPauseSeconds) {
    // Not applied to the developer-mode watcher, whose pause is fixed at 1 second, nor to the
    // schedule or refresh watchers.
    this.watcherPauseSeconds = watcherPauseSeconds;
    paramWatcherConfig.pause(watcherPauseSeconds);
    functionWatcherConfig.pause(watcherPauseSeconds);
  }

  /**
   * Time after which cached domain will be removed from the cache (after this time it will be read from the database
   * again). Default: 24 {@link DomainWatcherConfig#DEFAULT_LIFESPAN_IN_CACHE_UNIT}
   *
   * @param domainWatcherInvalidateCacheTime value in unit
   * @param unit                              see {@link java.time.temporal.ChronoUnit}
   */
  public void setDomainWatcherInvalidateCacheTime(int domainWatcherInvalidateCacheTime, TemporalUnit unit) {
    // Both values are read only when create builds the domain watcher config.
    this.domainWatcherInvalidateTime = domainWatcherInvalidateCacheTime;
    this.domainWatcherInvalidateTimeUnit = unit;
  }

  /**
   * When error occurs during queue processing, what is the pause in seconds, before retry.
   */
  public void setWatcherErrorPauseSeconds(int watcherErrorPauseSeconds) {
    // Also used as the error pause of the developer-mode watcher; the schedule watcher config is
    // built from its pause alone.
    this.watcherErrorPauseSeconds = watcherErrorPauseSeconds;
    paramWatcherConfig.error(watcherErrorPauseSeconds);
    functionWatcherConfig.error(watcherErrorPauseSeconds);
  }

  /**
   * Pause between schedule activator / watcher
   */
  public void setScheduleWatcherPauseSeconds(int scheduleWatcherPauseSeconds) {
    // Read when startScheduleWatcher builds its single-value WatcherConfig.
    this.scheduleWatcherPauseSeconds = scheduleWatcherPauseSeconds;
  }

  /**
   * Map of additional objects added to rhino and groovy context
   *
   * @param rhinoPlugins map of additional objects added to rhino and groovy context
   * @deprecated use {@link #setCustomPlugins(Map)}
   */
  @Deprecated
  public void setRhinoPlugins(Map<String, Object> rhinoPlugins) {
    // Writes the same field as setCustomPlugins, so whichever of the two is called last wins.
    this.customPlugins = rhinoPlugins;
  }

  /**
   * Map of additional objects added to rhino and groovy context
   *
   * @param customPlugins map of additional objects added to rhino and groovy context
   */
  public void setCustomPlugins(Map<String, Object> customPlugins) {
    this.customPlugins = customPlugins;
  }

  /**
   * Null or empty skips the simple parameter prefetch in create.
   */
  public void setParamsToPrefetch(List<String> paramsToPrefetch) {
    this.paramsToPrefetch = paramsToPrefetch;
  }

  /**
   * Null or empty skips the function prefetch in create.
   */
  public void setFunctionsToPrefetch(List<String> functionsToPrefetch) {
    this.functionsToPrefetch = functionsToPrefetch;
  }

  /**
   * Blank covers null, empty and whitespace-only codes. Codes are appended in call order and
   * duplicates are kept: calls with ("P1","R1"), ("P1","R2") and ("P1","R1") give P1 -> [R1, R2,
   * R1].
   */
  public void addRegionForParametersPrefetch(String profileCode, String regionCode) {
    if (StringUtils.isBlank(profileCode)) {
      throw new IllegalArgumentException("profileCode should not be blank");
    }
    if (StringUtils.isBlank(regionCode)) {
      throw new IllegalArgumentException("regionCode should not be blank");
    }

    profileToRegionsForParametersPrefetch.computeIfAbsent(profileCode, key -> new ArrayList<>()).add(regionCode);
  }

  /**
   * Order matters throughout. Invokers, providers and caches must exist before
   * prepareEngineConfiguration references them, and HyperonContext must be initialized before the
   * engine config reads types back from it. Developer mode must be set up before HyperonEngineImpl
   * and the param watcher receive versionInterceptor. Script globals need the finished engine.
   * Each call builds new invokers, caches, providers and engine objects.
   */
  public HyperonEngineImpl create() {
    log.info("creating Hyperon Runtime component...");

    // The no-argument constructor leaves dataSource null until setDataSource runs, and create
    // refuses to continue in that case.
    if (dataSource == null) {
      throw new HyperonRuntimeException("Illegal HyperonEngineFactory usage: no dataSource found");
    }

    setupDialectRegistry();

    if (externalDataSourceProvider.hasExternalDataSources()) {
      printExternalDataSources();
    }

    // Built before the engine exists; the engine is attached with setHyperonEngine once
    // HyperonEngineImpl has been constructed below.
    FunctionLoggerCreator functionLoggerCreator = new FunctionLoggerCreator(logListeners);
    propFunctionProvider = new MpPropFunctionProvider();
    this.propFunctionInvoker = new PropFunctionInvoker();
    this.rhinoFunctionInvoker = new RhinoFunctionInvoker(functionLoggerCreator);
    this.groovyFunctionInvoker = new GroovyFunctionInvoker(functionLoggerCreator);
    // While supportedPython is false, pythonFunctionInvoker stays null; the engine config receives
    // that null together with the false flag.
    if (supportedPython) {
      this.pythonFunctionInvoker = createPythonFunctionInvoker(functionLoggerCreator);
    }

    // New empty caches on every create; the watchers started below receive these same instances.
    preparedParamCache = new MapPreparedParamCache();
    functionCache = new MapFunctionCache();
    parameterProvider = new MpParameterProvider(paramDao, externalStorageDao, maxConcurrentLoads,
        externalDataSourceProvider, connectionInterceptor);
    functionProvider = new MpFunctionProvider(functionDao);

    profileCache = new ProfileCache();
    profileProvider = new ProfileProvider(profileCache, versionDao);

    // The initial interceptor; handleDeveloperMode may replace it before the engine is built.
    versionInterceptor = new RuntimeVersionInterceptor(scheduleProvider, profileProvider);

    TypesDto typesDto = TypesDto.builder()
        .stringType(new StringType())
        .numberType(new NumberType())
        .integerType(new IntegerType())
        .booleanType(new BooleanType())
        .dateType(new DateType())
        .datetimeType(new DatetimeType())
        .localDateType(new LocalDateType())
        .localDateTimeType(new LocalDateTimeType())
        .build();

    // Must precede prepareEngineConfiguration, whose withType calls read these type objects back
    // through the HyperonContext getters.
    HyperonContext.initialize(typesDto);

    ParamEngineConfig conf = prepareEngineConfiguration();
    ParamEngine paramEngine = new ParamEngineFactory().createParamEngine(conf);
    log.debug("created core engine: {}", paramEngine);

    // Runs after the param engine is built but before HyperonEngineImpl. That ordering lets the
    // engine and the param watcher receive the developer-mode interceptor, and lets the domain
    // cache receive the developer-mode session provider.
    handleDeveloperMode();

    createDomainCache();

    log.debug("using value-never-null mode: {}", valueNeverNull);

    HyperonEngineImpl engine = new HyperonEngineImpl(paramEngine, domainCache, versionInterceptor, valueNeverNull);
    functionLoggerCreator.setHyperonEngine(engine);
    // A strategy that already has an engine keeps it. Because setDataSource creates a fresh
    // strategy, a second create after a new setDataSource attaches the new engine, while a second
    // create without it does not.
    if (!decodingStrategy.hasEngineConfigured()) {
      decodingStrategy.setEngine(engine);
    }

    // Needs the finished engine, since the attribute value resolver is built from it.
    if (enableDomainCache) {
      log.debug("creating domain cache component...");
      setupDomainCacheComponent(domainCache, engine);
    }

    // The script globals wrap the engine, so they can only be registered once it exists.
    registerRhinoPlugins(engine);

    registerGroovyPlugins(engine);

    if (supportedPython) {
      registerPythonPlugins(engine);
    }

    if (levelCreatorInterceptor == null) {
      levelCreatorInterceptor = new StdFunctionInterceptor(engine);
    }
    // Only a SmartParamEngine exposes setInvokerInterceptor; any other ParamEngine implementation
    // runs without the level-creator interceptor.
    if (paramEngine instanceof SmartParamEngine smartParamEngine) {
      log.debug("installing function invocation interceptor");
      smartParamEngine.setInvokerInterceptor(levelCreatorInterceptor);
    }

    // When false, no watcher starts here; callers can start them later through the public start
    // methods. The developer-mode watcher follows the same flag inside setupDeveloperMode.
    if (autoStartWatchers) {

      // Shared by the version, profile and user-region-version watchers; built from the scalar
      // fields, not from paramWatcherConfig.
      WatcherConfig watcherConf = new WatcherConfig(
          watcherStartDelaySeconds,
          watcherPauseSeconds,
          watcherErrorPauseSeconds);

      log.debug("automatically starting runtime watchers...");
      // The param watcher receives the preparer of this param engine, so it prepares parameters
      // the same way the engine does.
      startParamWatcher(paramWatcherConfig, paramEngine.runtimeConfiguration().getParamPreparer());
      startFunctionWatcher(functionWatcherConfig);
      DomainWatcherConfig domainWatcherConfig = new DomainWatcherConfig(
          watcherStartDelaySeconds,
          watcherPauseSeconds,
          watcherErrorPauseSeconds);
      // Uses the lifespan from setDomainWatcherInvalidateCacheTime, or 24 default units if that
      // was never called.
      domainWatcherConfig.invalidate(domainWatcherInvalidateTime, domainWatcherInvalidateTimeUnit);
      startDomainWatcher(domainWatcherConfig);
      startVersionWatcher(watcherConf);
      startProfileWatcher(watcherConf);
      startUserRegionVersionRuntimeWatcher(watcherConf);
      // The schedule watcher builds its own config from scheduleWatcherPauseSeconds, and the
      // refresh watcher uses refreshWatcherConfig.
      startScheduleWatcher();
      startRefreshWatcher(refreshWatcherConfig);
    }

    log.info("successfully created Hyperon Runtime component.");

    // Prefetch runs whether or not the watchers were started, and asynchronously, so create can
    // return before prefetching completes.
    startPrefetchers(engine);

    return engine;
  }

  private PythonFunctionInvoker createPythonFunctionInvoker(FunctionLoggerCreator functionLoggerCreator) {
    if (CollectionUtils.isNotEmpty(sharedModules)) {
      return PythonFunctionInvoker.invokerWithExtraModules(sharedModules, functionLoggerCreator);
    } else {
      return PythonFunctionInvoker.defaultInvoker(functionLoggerCreator);
    }
  }

  /**
   * Registers the components built in create under fixed string keys. These are the "prop",
   * "rhino", "groovy" and "python" invokers, the type names and the matcher codes. Parameters and
   * functions are then resolved through these keys.
   */
  private ParamEngineConfig prepareEngineConfiguration() {
    ParamEngineConfigBuilder builder = ParamEngineConfigBuilder.paramEngineConfig()
        // core components
        .withAnnotationScanDisabled()
        .withParameterRepositories(parameterProvider)
        .withFunctionRepository("repo:prop", PROP_REPO_ORDER, propFunctionProvider)
        .withFunctionRepository("repo:java", JAVA_REPO_ORDER, functionProvider)
        // function invokers
        .withFunctionInvoker("prop", propFunctionInvoker)
        .withFunctionInvoker("rhino", rhinoFunctionInvoker)
        .withFunctionInvoker("groovy", groovyFunctionInvoker)
        .withFunctionInvoker("python", pythonFunctionInvoker, supportedPython)
        // interceptors
        .withFunctionInvocationInterceptors(functionInvocationInterceptors)
        // caches
        .withParameterCache(preparedParamCache)
        .withFunctionCache(functionCache)
        // types
        .withType("number", HyperonContext.getNumberType())
        .withType("integer", HyperonContext.getIntegerType())
        .withType("string", HyperonContext.getStringType())
        .withType("boolean", HyperonContext.getBooleanType())
        .withType("date", HyperonContext.getDateType())
        .withType("datetime", HyperonContext.getDatetimeType())
        .withType("localDate", HyperonContext.getLocalDateType())
        .withType("localDateTime", HyperonContext.getLocalDateTimeType())
        // matchers
        .withMatcher("between/ie", new BetweenMatcher(true, false, null))
        .withMatcher("between/ei", new BetweenMatcher(false, true, null))
        .withMatcher("between/ii", new BetweenMatcher(true, true, null))
        .withMatcher("in", new InMatcher())
        .withMatcher("not-in", new NotInMatcher())
        .withMatcher("contains/any", new ContainsAnyMatcher())
        .withMatcher("contains/all", new ContainsAllMatcher())
        .withMatcher("contains/none", new ContainsNoneMatcher())
        .withMatcher("text/regex", new RegexMatcher())
        .withMatcher("text/like", new LikeMatcher())
        // output levels
        .withOutputLevelArraySeparator(outputLevelArraySeparator)
        // other
        .withProperties(properties);

    // Added on top of the interceptor list passed above rather than replacing it.
    if (validateFunctionArgumentsDataTypes) {
      builder.withFunctionInvocationInterceptor(new FunctionArgumentDataTypeValidator());
    }
    return builder.build();
  }

  /**
   * DialectRegistry is static, so its dialect and schema are shared by every factory in the same
   * class loader.
   */
  private void setupDialectRegistry() {
    // The first create to run sets the dialect. If one factory sets dialect A and a second factory
    // later asks for B, the second finds A already set and keeps it. An empty dbSchema leaves any
    // schema set earlier untouched.
    if (DialectRegistry.getDialect() == null) {
      DialectRegistry.set(this.dialect != null ? this.dialect : DialectRegistry.DEFAULT_DIALECT);
    }
    if (StringUtils.isNotEmpty(dbSchema)) {
      DialectRegistry.setSchema(dbSchema);
    }
  }

  /**
   * The Python invoker receives only the HYPERON object, not the string, math, date, type, domain
   * or custom globals given to Rhino and Groovy.
   */
  private void registerPythonPlugins(HyperonEngineImpl engine) {
    pythonFunctionInvoker.addGlobalObject(FunctionCode.HYPERON, new RhinoHyperon(engine));
  }

  /**
   * Mirrors registerRhinoPlugins without the debug dump, so Groovy and Rhino scripts see the same
   * global names.
   */
  private void registerGroovyPlugins(HyperonEngineImpl engine) {
    groovyFunctionInvoker.addGlobalObject(FunctionCode.STR, RhinoStr.INSTANCE);
    groovyFunctionInvoker.addGlobalObject(FunctionCode.UTIL, RhinoUtil.INSTANCE);
    groovyFunctionInvoker.addGlobalObject(FunctionCode.MATH, RhinoMath.INSTANCE);
    groovyFunctionInvoker.addGlobalObject(FunctionCode.DATE, RhinoDate.INSTANCE);
    groovyFunctionInvoker.addGlobalObject(FunctionCode.TYPE, new RhinoType());
    // MPP and HYPERON each get their own RhinoHyperon instance, and both wrap the same engine.
    groovyFunctionInvoker.addGlobalObject(FunctionCode.MPP, new RhinoHyperon(engine)); //compatibility
    groovyFunctionInvoker.addGlobalObject(FunctionCode.HYPERON, new RhinoHyperon(engine));
    if (enableDomainCache) {
      groovyFunctionInvoker.addGlobalObject(FunctionCode.DOMAIN, new RhinoDomain(engine));
    }
    if (customPlugins != null) {
      for (Map.Entry<String, Object> entry : customPlugins.entrySet()) {
        groovyFunctionInvoker.addGlobalObject(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Only logs the mode unless developerMode is set. A null username is logged and passed on as it
   * stands.
   */
  private void handleDeveloperMode() {
    if (this.developerMode) {
      log.info("runtime mode: dev");
      log.info("devmode user: {}", this.username);

      setupDeveloperMode();
    } else {
      log.info("runtime mode: production");
    }
  }

  /**
   * Builds a second RuntimeVersionInterceptor, wraps it in a DeveloperModeInterceptor and installs
   * that as versionInterceptor. The interceptor created earlier in create is dropped. The same
   * wrapper is also given to paramDao so parameter reads go through it.
   */
  private void setupDeveloperMode() {
    DevModeJdbcDao dao = new DevModeJdbcDao(dataSource, connectionInterceptor);
    this.devModeProvider = new DevModeProvider(dao, scheduleProvider);
    RuntimeVersionInterceptor runtimeVersionInterceptor = new RuntimeVersionInterceptor(scheduleProvider,
        profileProvider);
    DevModePerspective devModePerspective = new DevModePerspective(devModeProvider, runtimeVersionInterceptor);
    this.versionInterceptor = new DeveloperModeInterceptor(runtimeVersionInterceptor, devModePerspective, username);
    this.sessionProvider = new DevModeUserProvider(username);
    paramDao.setDevModeInterceptor(versionInterceptor);
    devModeWatcher = new DevModeWatcher(devModeProvider);
    // Uses the shared start delay and error pause but a fixed 1-second pause.
    devModeWatcher.setConfig(new WatcherConfig(watcherStartDelaySeconds, 1, watcherErrorPauseSeconds));
    // Starts here, during create, before the other watchers are started later in create.
    if (autoStartWatchers) {
      devModeWatcher.start();
    }
  }

  /**
   * Keeps a cache supplied through redefineDomainCache; otherwise builds a default one, so the
   * engine always receives a non-null domain cache.
   */
  private void createDomainCache() {
    if (domainCache == null) {
      this.domainCache = new MpDomainCache();
    }
  }

  /**
   * Called only when the domain cache is enabled. A null attributeInterceptor is passed to the
   * attribute value provider as it stands.
   */
  private void setupDomainCacheComponent(DomainCache domain, HyperonEngineImpl engine) {
    if (attributeInterceptor != null) {
      log.info("using domain attribute interceptor: {}", attributeInterceptor);
    }
    AttributeValueResolver resolver = new AttributeValueResolver(engine);
    AttributeValueProvider provider = new AttributeValueProvider(resolver, attributeInterceptor);
    // Without a supplied manager, builds the provider and manager here from the shared DAO,
    // resolver and user region version provider.
    if (domainCacheManager == null) {
      this.domainCacheProvider = new MpDomainCacheProvider(domainCacheJdbcDao, effectiveVersionResolver,
          userRegionVersionProvider, provider);
      this.domainCacheManager = new MpDomainCacheManager(domainCacheProvider,
          effectiveVersionResolver,
          new MpDomainRefreshController(domainCacheJdbcDao));

    } else {
      // A manager supplied through redefineDomainCache keeps its own provider, which only receives
      // the new attribute value provider. This requires redefineDomainCache to supply a non-null
      // provider along with the manager.
      domainCacheProvider.setAttributeValueProvider(provider);
    }
    // The manager is installed before the session provider, which is the developer-mode one when
    // developer mode is on.
    domain.setup(domainCacheManager);
    domain.setUserSessionProvider(sessionProvider);
  }

  private void registerRhinoPlugins(HyperonEngineImpl engine) {
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.STR, RhinoStr.INSTANCE);
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.UTIL, RhinoUtil.INSTANCE);
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.MATH, RhinoMath.INSTANCE);
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.DATE, RhinoDate.INSTANCE);
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.TYPE, new RhinoType());
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.MPP, new RhinoHyperon(engine)); //compatibility
    rhinoFunctionInvoker.addGlobalObject(FunctionCode.HYPERON, new RhinoHyperon(engine));
    if (enableDomainCache) {
      rhinoFunctionInvoker.addGlobalObject(FunctionCode.DOMAIN, new RhinoDomain(engine));
    }
    if (customPlugins != null) {
      for (Map.Entry<String, Object> entry : customPlugins.entrySet()) {
        rhinoFunctionInvoker.addGlobalObject(entry.getKey(), entry.getValue());
      }
    }
    // The guard skips building the printed list of globals when debug logging is off.
    if (log.isDebugEnabled()) {
      log.debug("rhino invoker initialized with such global objects: {}",
          Printer.print(rhinoFunctionInvoker.getGlobalObjects().entrySet(), "global variables"));
    }
  }

  /**
   * Logs the main data source followed by each registered external one, keyed by its code.
   */
  private void printExternalDataSources() {
    log.info("default datasource: {}", dataSource);
    for (String code : externalDataSourceProvider.listExternalDataSources()) {
      DataSource ext = externalDataSourceProvider.getDataSource(code);
      log.info("external datasource: {} -> {}", code, ext);
    }
  }

  /**
   * Uses the provider, cache and interceptor built by create, so it is meant to be called after
   * create. Each call builds a new watcher and overwrites the field; destroy stops only the
   * watcher held in the field at that time.
   */
  public ParamRuntimeWatcher startParamWatcher(WatcherConfig config, ParamPreparer paramPreparer) {
    paramRuntimeWatcher = new ParamRuntimeWatcher(parameterProvider, preparedParamCache, versionInterceptor,
        paramPreparer);
    paramRuntimeWatcher.setConfig(config);
    paramRuntimeWatcher.setEventListener(watcherEventListener);
    paramRuntimeWatcher.start();
    return paramRuntimeWatcher;
  }

  /**
   * The watcher also receives the Groovy invoker along with the provider and cache built by
   * create.
   */
  public FunctionRuntimeWatcher startFunctionWatcher(WatcherConfig config) {
    functionRuntimeWatcher = new FunctionRuntimeWatcher(functionProvider, functionCache, groovyFunctionInvoker);
    functionRuntimeWatcher.setConfig(config);
    functionRuntimeWatcher.setEventListener(watcherEventListener);
    functionRuntimeWatcher.start();
    return functionRuntimeWatcher;
  }

  /**
   * Delegates construction to createVersionWatcher, which has already recorded the watcher in the
   * field.
   */
  public VersionRuntimeWatcher startVersionWatcher(WatcherConfig config) {
    versionRuntimeWatcher = createVersionWatcher(config);
    versionRuntimeWatcher.start();
    return versionRuntimeWatcher;
  }

  /**
   * Records the watcher in the field even though it is not started, so destroy calls stop on it
   * even when start was never called.
   */
  public VersionRuntimeWatcher createVersionWatcher(WatcherConfig config) {
    versionRuntimeWatcher = new VersionRuntimeWatcher(versionDao, functionCache, preparedParamCache,
        systemVersionCache, userRegionVersionCache);
    versionRuntimeWatcher.setConfig(config);
    return versionRuntimeWatcher;
  }

  private ProfileRuntimeWatcher startProfileWatcher(WatcherConfig config) {
    profileRuntimeWatcher = new ProfileRuntimeWatcher(versionDao, profileCache);
    profileRuntimeWatcher.setConfig(config);
    profileRuntimeWatcher.start();
    return profileRuntimeWatcher;
  }

  /**
   * Unlike createUserRegionVersionWatcher alone, this records the started watcher in the field
   * that destroy walks.
   */
  private UserRegionVersionRuntimeWatcher startUserRegionVersionRuntimeWatcher(WatcherConfig config) {
    userRegionVersionRuntimeWatcher = createUserRegionVersionWatcher(config);
    userRegionVersionRuntimeWatcher.start();
    return userRegionVersionRuntimeWatcher;
  }

  /**
   * The returned watcher is not stored in any field, so destroy does not stop it; a caller that
   * starts it directly must stop it.
   */
  public UserRegionVersionRuntimeWatcher createUserRegionVersionWatcher(WatcherConfig config) {
    UserRegionVersionRuntimeWatcher watcher = new UserRegionVersionRuntimeWatcher(versionDao, userRegionVersionCache);
    watcher.setConfig(config);
    return watcher;
  }

  /**
   * Configured from scheduleWatcherPauseSeconds only, through the single-argument WatcherConfig
   * constructor.
   */
  public ScheduleRuntimeWatcher startScheduleWatcher() {
    scheduleRuntimeWatcher = new ScheduleRuntimeWatcher(scheduleProvider);
    scheduleRuntimeWatcher.setConfig(new WatcherConfig(scheduleWatcherPauseSeconds));
    scheduleRuntimeWatcher.start();
    return scheduleRuntimeWatcher;
  }

  /**
   * Receives only the prepared parameter cache.
   */
  public RefreshRuntimeWatcher startRefreshWatcher(WatcherConfig config) {
    refreshRuntimeWatcher = new RefreshRuntimeWatcher(preparedParamCache);
    refreshRuntimeWatcher.setConfig(config);
    refreshRuntimeWatcher.start();
    return refreshRuntimeWatcher;
  }

  /**
   * Does nothing while the domain cache is disabled and returns the current field, which is null
   * if no domain watcher was started before.
   */
  public DomainRuntimeWatcher startDomainWatcher(WatcherConfig watcherConf) {
    if (enableDomainCache) {
      // A manager supplied through redefineDomainCache must implement WatcherDomainCacheManager,
      // or this cast throws ClassCastException.
      domainRuntimeWatcher = new DomainRuntimeWatcher((WatcherDomainCacheManager) domainCacheManager);
      domainRuntimeWatcher.setConfig(watcherConf);
      domainRuntimeWatcher.start();
    }
    return domainRuntimeWatcher;
  }

  /**
   * The three prefetches are independent: each runs only when its own input is non-empty, and each
   * starts its own asynchronous execution.
   */
  private void startPrefetchers(HyperonEngine engine) {
    if (CollectionUtils.isNotEmpty(paramsToPrefetch)) {
      startParameterPrefetch(engine);
    }
    if (CollectionUtils.isNotEmpty(functionsToPrefetch)) {
      startFunctionPrefetch(engine);
    }
    if (!profileToRegionsForParametersPrefetch.isEmpty()) {
      startParametersByRegionsPrefetch(engine);
    }
  }

  private void startParameterPrefetch(HyperonEngine engine) {
    log.debug("startParameterPrefetch, starting to process parameters (async) ...");
    Initializer initializer = new ParamInitializerImpl(engine);
    PrefetchStrategy prefetchStrategy = new SimplePrefetchStrategy(initializer, paramsToPrefetch);
    // run prefetch
    PrefetchStrategyAsyncExecutor.execute(prefetchStrategy);
  }

  /**
   * Reads parameters through paramDao for each profile and region pair collected by
   * addRegionForParametersPrefetch.
   */
  private void startParametersByRegionsPrefetch(HyperonEngine engine) {
    log.debug("startParametersByRegionsPrefetch, starting to process parameters (async) ...");
    Initializer initializer = new ParamInitializerImpl(engine);
    PrefetchStrategy prefetchStrategy = new ParametersByRegionsPrefetchStrategy(initializer, paramDao,
        profileToRegionsForParametersPrefetch);
    // run prefetch
    PrefetchStrategyAsyncExecutor.execute(prefetchStrategy);
  }

  /**
   * Function loading goes through FunctionInitializerImpl with functionDao, unlike the parameter
   * prefetch, which uses only the engine.
   */
  private void startFunctionPrefetch(HyperonEngine engine) {
    log.debug("starting to process functions (async) ...");
    Initializer initializer = new FunctionInitializerImpl(engine, functionDao);
    PrefetchStrategy prefetchStrategy = new SimplePrefetchStrategy(initializer, functionsToPrefetch);
    // run prefetch
    PrefetchStrategyAsyncExecutor.execute(prefetchStrategy);
  }

  /**
   * Stops every watcher currently held in a field; null entries are watchers that were never
   * created and are skipped. Watchers built by createUserRegionVersionWatcher alone are not in
   * this list.
   */
  public void destroy() {
    for (BaseWatcher watcher : new BaseWatcher[]{
        paramRuntimeWatcher,
        functionRuntimeWatcher,
        versionRuntimeWatcher,
        profileRuntimeWatcher,
        userRegionVersionRuntimeWatcher,
        scheduleRuntimeWatcher,
        domainRuntimeWatcher,
        devModeWatcher,
        refreshRuntimeWatcher,
    }) {
      if (watcher != null) {
        watcher.stop();
      }
    }
  }

  /**
   * Replaces the default StdFunctionInterceptor; it is installed only when the built param engine
   * is a SmartParamEngine.
   */
  public void setLevelCreatorInterceptor(FunctionInvokerInterceptor levelCreatorInterceptor) {
    this.levelCreatorInterceptor = levelCreatorInterceptor;
  }

  /**
   * When false, the domain cache stays unconfigured, the DOMAIN global is not registered and
   * startDomainWatcher does nothing.
   */
  public void setEnableDomainCache(boolean enableDomainCache) {
    this.enableDomainCache = enableDomainCache;
  }

  @Deprecated
  public void setRefreshOnlyViaWatcher(boolean refreshOnlyViaWatcher) {
    this.refreshOnlyViaWatcher = refreshOnlyViaWatcher;
  }

  /**
   * Attribute interceptor implementation, passed to the domain attribute value provider
   */
  public void setAttributeInterceptor(AttributeInterceptor attributeInterceptor) {
    this.attributeInterceptor = attributeInterceptor;
  }

  public void setWatcherEventListener(WatcherEventListener watcherEventListener) {
    this.watcherEventListener = watcherEventListener;
  }

  public boolean isDeveloperMode() {
    return developerMode;
  }

  public void setDeveloperMode(boolean developerMode) {
    this.developerMode = developerMode;
  }

  /**
   * Passed to the DeveloperModeInterceptor and DevModeUserProvider when developer mode is on.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public void setValidateFunctionArgumentsDataTypes(boolean validateFunctionArgumentsDataTypes) {
    this.validateFunctionArgumentsDataTypes = validateFunctionArgumentsDataTypes;
  }

  @Deprecated
  public boolean isRefreshOnlyViaWatcher() {
    return refreshOnlyViaWatcher;
  }

  /**
   * When the flag is true, create must already have built the invoker, because Optional.of rejects
   * a null value.
   */
  public Optional<PythonFunctionInvoker> getPythonFunctionInvoker() {
    return supportedPython ? Optional.of(pythonFunctionInvoker) : Optional.empty();
  }

  /**
   * Requires setDataSource to have run, since the external data source provider it delegates to is
   * created there.
   */
  public void addExternalDataSources(Map<String, DataSource> dataSourceMap) {
    for (Map.Entry<String, DataSource> e : dataSourceMap.entrySet()) {
      addExternalDataSource(e.getKey(), e.getValue());
    }
  }

  public void addExternalDataSource(String code, DataSource dataSource) {
    externalDataSourceProvider.withExternalDataSource(code, dataSource);
  }

  /**
   * Adds entries the same way as addExternalDataSources; registrations already in the provider are
   * not removed.
   */
  public void setExternalDataSources(Map<String, DataSource> map) {
    for (Map.Entry<String, DataSource> e : map.entrySet()) {
      addExternalDataSource(e.getKey(), e.getValue());
    }
  }

  /**
   * Takes effect only when called before create. A non-null cache and manager then make create
   * keep all three objects and only refresh the provider's attribute value provider.
   */
  public void redefineDomainCache(DomainCache newMpDomainCache,
                                  MpDomainCacheProvider newDomainCacheProvider,
                                  DomainCacheManager newDomainCacheManager) {
    this.domainCache = newMpDomainCache;
    this.domainCacheProvider = newDomainCacheProvider;
    this.domainCacheManager = newDomainCacheManager;
  }

  /**
   * Non-empty values are written into the static DialectRegistry when create runs; null or empty
   * leaves its schema unchanged.
   */
  public void setDbSchema(String dbSchema) {
    this.dbSchema = dbSchema;
  }

  public void setExternalModulesForPython(List<String> modules) {
    this.sharedModules = modules;
  }

  /**
   * Stores the flag on the Properties instance that create hands to the engine configuration.
   */
  public void setThrowOnNormalizeInputValueException(boolean throwOnNormalizeInputValueException) {
    properties.setThrowOnNormalizeInputValueException(throwOnNormalizeInputValueException);
  }

  public void addFunctionInvocationInterceptor(FunctionInvocationInterceptor functionInvocationInterceptor) {
    functionInvocationInterceptors.add(functionInvocationInterceptor);
  }

  public void attachLogListener(LogListener logListener) {
    logListeners.add(logListener);
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  public boolean isValueNeverNull() {
    return valueNeverNull;
  }

  public boolean isAutoStartWatchers() {
    return autoStartWatchers;
  }

  public boolean isEnableDomainCache() {
    return enableDomainCache;
  }

  public int getMaxConcurrentLoads() {
    return maxConcurrentLoads;
  }

  public int getWatcherStartDelaySeconds() {
    return watcherStartDelaySeconds;
  }

  public int getWatcherPauseSeconds() {
    return watcherPauseSeconds;
  }

  public int getWatcherErrorPauseSeconds() {
    return watcherErrorPauseSeconds;
  }

  public int getScheduleWatcherPauseSeconds() {
    return scheduleWatcherPauseSeconds;
  }

  public WatcherConfig getRefreshWatcherConfig() {
    return refreshWatcherConfig;
  }

  public WatcherConfig getParamWatcherConfig() {
    return paramWatcherConfig;
  }

  public WatcherConfig getFunctionWatcherConfig() {
    return functionWatcherConfig;
  }

  public ExternalStorageDao getExternalStorageDao() {
    return externalStorageDao;
  }

  public VersionJdbcDao getVersionDao() {
    return versionDao;
  }

  public MpParameterProvider getParameterProvider() {
    return parameterProvider;
  }

  public MpFunctionProvider getFunctionProvider() {
    return functionProvider;
  }

  public MpPropFunctionProvider getPropFunctionProvider() {
    return propFunctionProvider;
  }

  public PropFunctionInvoker getPropFunctionInvoker() {
    return propFunctionInvoker;
  }

  public RhinoFunctionInvoker getRhinoFunctionInvoker() {
    return rhinoFunctionInvoker;
  }

  public GroovyFunctionInvoker getGroovyFunctionInvoker() {
    return groovyFunctionInvoker;
  }

  public MpDecodingStrategy getDecodingStrategy() {
    return decodingStrategy;
  }

  public FunctionInvokerInterceptor getLevelCreatorInterceptor() {
    return levelCreatorInterceptor;
  }

  public DomainRuntimeWatcher getDomainRuntimeWatcher() {
    return domainRuntimeWatcher;
  }

  public MpDomainCacheProvider getDomainCacheProvider() {
    return domainCacheProvider;
  }

  public DomainCacheJdbcDao getDomainCacheJdbcDao() {
    return domainCacheJdbcDao;
  }

  public DomainCacheManager getDomainCacheManager() {
    return domainCacheManager;
  }

  public DomainCache getDomainCache() {
    return domainCache;
  }

  public ProfileProvider getProfileProvider() {
    return profileProvider;
  }

  public UserRegionVersionCache getUserRegionVersionCache() {
    return userRegionVersionCache;
  }

  public UserRegionVersionProvider getUserRegionVersionProvider() {
    return userRegionVersionProvider;
  }

  /**
   * Null until startParamWatcher runs, for example while autoStartWatchers is false.
   */
  public ParamRuntimeWatcher getParamRuntimeWatcher() {
    return paramRuntimeWatcher;
  }

  public PreparedParamCache getPreparedParamCache() {
    return preparedParamCache;
  }

  public FunctionRuntimeWatcher getFunctionRuntimeWatcher() {
    return functionRuntimeWatcher;
  }

  public FunctionCache getFunctionCache() {
    return functionCache;
  }

  public VersionRuntimeWatcher getVersionRuntimeWatcher() {
    return versionRuntimeWatcher;
  }

  public ProfileRuntimeWatcher getProfileRuntimeWatcher() {
    return profileRuntimeWatcher;
  }

  public UserRegionVersionRuntimeWatcher getUserRegionVersionRuntimeWatcher() {
    return userRegionVersionRuntimeWatcher;
  }

  /**
   * Null before create; after create it holds the developer-mode interceptor when developer mode
   * is on.
   */
  public VersionInterceptor getVersionInterceptor() {
    return versionInterceptor;
  }

  public EffectiveVersionResolver getEffectiveVersionResolver() {
    return effectiveVersionResolver;
  }

  public MpScheduleProvider getScheduleProvider() {
    return scheduleProvider;
  }

  public ScheduleRuntimeWatcher getScheduleRuntimeWatcher() {
    return scheduleRuntimeWatcher;
  }

  public RefreshRuntimeWatcher getRefreshRuntimeWatcher() {
    return refreshRuntimeWatcher;
  }

  public String getUsername() {
    return username;
  }

  public DevModeProvider getDevModeProvider() {
    return devModeProvider;
  }

  public DevModeWatcher getDevModeWatcher() {
    return devModeWatcher;
  }

  public List<String> getParamsToPrefetch() {
    return paramsToPrefetch;
  }

  public List<String> getFunctionsToPrefetch() {
    return functionsToPrefetch;
  }

  public AttributeInterceptor getAttributeInterceptor() {
    return attributeInterceptor;
  }

  public WatcherEventListener getWatcherEventListener() {
    return watcherEventListener;
  }

  public ExtSqlExecutor getExtSqlExecutor() {
    return extSqlExecutor;
  }

  public String getDbSchema() {
    return dbSchema;
  }

  public OutputLevelArraySeparator getOutputLevelArraySeparator() {
    return outputLevelArraySeparator;
  }

  public SystemVersionCache getSystemVersionCache() {
    return systemVersionCache;
  }

  public SystemVersionProvider getSystemVersionProvider() {
    return systemVersionProvider;
  }

  public Properties getProperties() {
    return properties;
  }

  public Collection<LogListener> getLogListeners() {
    return logListeners;
  }

  /**
   * Leaves everything unset; setDataSource must run before create or any external data source
   * registration.
   */
  public HyperonEngineFactory() {
  }

  /**
   * Read by create, so it must be set before create for the Python invoker to be built and
   * registered.
   */
  public void setSupportedPython(boolean supportedPython) {
    this.supportedPython = supportedPython;
  }

  /**
   * Read only when create builds the engine configuration.
   */
  public void setOutputLevelArraySeparator(OutputLevelArraySeparator outputLevelArraySeparator) {
    this.outputLevelArraySeparator = outputLevelArraySeparator;
  }
}
