/*
 * Loads parameter metadata, level definitions and matrix rows from the database over JDBC.
 * getParameter is the main path: fetchParameter builds a query by id, by version or by head/work
 * session, then fetchLevels attaches the levels and postprocess runs. A slave then gets its master
 * resolved by prepareSlave, and a cacheable parameter gets its whole matrix loaded, either from
 * the entry table or through the external executor. findEntries instead runs a filtered row query,
 * and the remaining queries return names and timestamps for other callers. Every SQL string passes
 * through the shared dialect template, which resolves its $ and @ tokens.
 */
package pl.dormezo.hyperon.runtime.dao.parameter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.MutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartparam.engine.core.UnknownParameterException;
import org.smartparam.engine.core.parameter.MatchMode;
import org.smartparam.engine.core.parameter.ParameterEntry;

import pl.dormezo.hyperon.runtime.alias.LevelMapper;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.VersionInterceptor;
import pl.dormezo.hyperon.runtime.dao.BaseDao;
import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.dao.util.RowMapper;
import pl.dormezo.hyperon.runtime.decoder.MpDecodingStrategy;
import pl.dormezo.hyperon.runtime.exception.HyperonRuntimeException;
import pl.dormezo.hyperon.runtime.helper.MpHelper;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.helper.uid.UidParser;
import pl.dormezo.hyperon.runtime.model.MpParameterEntry;
import pl.dormezo.hyperon.runtime.model.Parameter;
import pl.dormezo.hyperon.runtime.model.ParameterLevel;
import pl.dormezo.hyperon.runtime.provider.external.ExtSqlExecutor;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sql.DialectTemplate;
import pl.dormezo.hyperon.runtime.sync.Trackable;

/**
 * Obsluga persystencji metadanych parametrow oraz ich macierzy.
 */
public class ParameterJdbcDao extends BaseDao {
	private static final Logger log = LoggerFactory.getLogger(ParameterJdbcDao.class);

	/**
	 * One-based JDBC column indexes for the level1 to level8 columns; findEntries subtracts one to
	 * fill a zero-based array.
	 */
	private static final int IX1 = 1;
	private static final int IX2 = 2;
	private static final int IX3 = 3;
	private static final int IX4 = 4;
	private static final int IX5 = 5;
	private static final int IX6 = 6;
	private static final int IX7 = 7;
	private static final int IX8 = 8;

	/**
	 * Fetch size used only for full matrix loads and head listings; the constructor sets a default
	 * of 100, and findEntries uses 50.
	 */
	private static final int MATRIX_FETCH_SIZE = 500;

	/**
	 * Builds entries from raw cells and normalizes cell values via unify.
	 */
	private final MpHelper helper = new MpHelper();

	private final DialectTemplate dialect;

	/**
	 * Null when built through the two-argument constructor; fetchMatrixStd checks for null before
	 * detecting cascading references.
	 */
	private final MpDecodingStrategy decodingStrategy;

	/**
	 * Null when built through the two-argument constructor.
	 */
	private final ExtSqlExecutor extSqlExecutor;

	/**
	 * Komponent łagodzenia parametrow.
	 */
	private VersionInterceptor devModeInterceptor;


	public ParameterJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor,
							MpDecodingStrategy decodingStrategy, ExtSqlExecutor extSqlExecutor) {
		super(dataSource, connectionInterceptor);
		// Taken once from the registry; all query text and the typed column getters go through
		// this template.
		dialect = DialectRegistry.getDialectTemplate();
		setDefaultFetchSize(100);
		this.decodingStrategy = decodingStrategy;
		this.extSqlExecutor = extSqlExecutor;
	}

	public ParameterJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
		this(dataSource, connectionInterceptor, null, null);
	}

	/**
	 * Pobiera metadane parametru.
	 *
	 * @param code kod parametru
	 * @param ver  wersja parametru
	 * @param sid  id workSession
	 * @return meta dane parametru
	 */
	public Parameter getParameter(String code, String ver, int sid) {
		// A sid of 0 selects the head row, and a mid of 0 makes a slave resolve its master by
		// name.
		return getParameter(code, ver, sid, 0);
	}

	/**
	 * Pobiera metadane parametru, jesli parametr jest slave wczytuje rowniez metadane master.
	 *
	 * @param code      kod parametru
	 * @param ver       wersja parametru
	 * @param sid       id workSession
	 * @param mid overrides masterId
	 * @return meta dane parametru
	 */
	public Parameter getParameter(String code, String ver, int sid, int mid) {
		if (log.isDebugEnabled()) {
			log.debug("enter getParameter, param={}, ver={}, sid={}, mid={}", code, ver, sid, mid);
		}
		long t = System.currentTimeMillis();

		// Passing pid 0 forces lookup by code; this yields null when no row matches, and getOne
		// throws when more than one row matches.
		Parameter p = fetchParameter(code, ver, sid, 0);
		if (p == null) {
			return null;
		}

		// Levels must be loaded and postprocessed before prepareSlave, because the LevelMapper is
		// built from both parameters' levels.
		fetchLevels(p);
		p.postprocess();

		if (p.isSlave()) {
			prepareSlave(p, mid);
		}

		// The matrix is loaded after prepareSlave because fetchMatrixStd reads the mid and level
		// mapper set there.
		if (p.isCacheable()) {
			fetchMatrix(p);
		}

		if (log.isDebugEnabled()) {
			log.debug("leave getParameter, time={}, p={}", System.currentTimeMillis() - t, p);
		}
		return p;
	}

	private void prepareSlave(Parameter slave, int mid) {
		final Parameter master;

		// A positive mid loads the master by id, while zero or negative falls back to parsing the
		// slave's master name as a uid.
		if (mid > 0) {
			log.debug("loading master metadata by pid:  {}", mid);
			master = fetchParameter(mid);

		} else {
			log.debug("loading master metadata using perspective...");

			String masterUid = slave.getMasterName();
			if (devModeInterceptor != null) {
				masterUid = devModeInterceptor.decorateParameterUid(masterUid);
			}

			log.debug("using master uid: {}", masterUid);
			master = fetchParameter(masterUid);
		}
		log.debug("loaded master: {}", master);

		// A slave without a loadable master is rejected here rather than returned half built.
		if (master == null) {
			log.info("failed to load master {} for slave = {}", slave.getMasterName(), slave.getName());
			throw new UnknownParameterException("master not found for slave: " + slave.getName());
		}

		fetchLevels(master);
		master.postprocess();
		LevelMapper levelMapper = new LevelMapper(master, slave);
		slave.setLevelMapper(levelMapper);
		// Recording the master id makes fetchMatrixStd read the master's rows instead of the
		// slave's.
		slave.setMid(master.getId());
	}

	private Parameter fetchParameter(final String code, final String ver, final int sid, final int pid) {
		// These flags must match those in createParamSelect, because the argument order below
		// follows the placeholder order there.
		final boolean bypid = pid != 0;
		final boolean head = sid == 0;
		final boolean version = ver != null;

		final String sql = createParamSelect(ver, sid, pid);
		if (log.isTraceEnabled()) {
			log.trace("using sql: {}", sql);
		}

		// The argument is either pid alone, or code, then ver if given, then sid unless head. For
		// example, code "x", ver "2" and sid 5 give [x, 2, 5] for name, versionnumber and
		// worksessionid.
		List<Object> list = new ArrayList<>();
		if (bypid) {
			list.add(pid);
		} else {
			list.add(code);
			if (version) list.add(ver);
			if (!head) list.add(sid);
		}

		return getOne(sql, list.toArray(), (rs, rowNum) -> {
			Parameter row = new Parameter();
			row.setId(rs.getInt("id"));
			row.setName(dialect.getString(rs, "name"));
			row.setCacheable(dialect.getBoolean(rs, "cacheable"));
			row.setNullable(dialect.getBoolean(rs, "nullable"));
			row.setSortText(dialect.getString(rs, "sort"));
			row.setLastUpdate(dialect.getTimestamp(rs, "lastupdate"));
			row.setDigest(rs.getString("digest"));
			row.setSlave(rs.getBoolean("slave"));
			row.setMasterName(rs.getString("mastername"));
			row.setDistinct(rs.getBoolean("distinct_flag"));
			row.setExternalSource(rs.getBoolean("external_source"));
			// The external query columns are read only for external parameters; otherwise those
			// fields are left unset.
			if (row.isExternalSource()) {
				row.setExternalInMemQuery(rs.getString("external_inmem_query"));
				row.setExternalNonMemQuery(rs.getString("external_nonmem_query"));
				row.setExternalDataSource(rs.getString("external_datasource"));
			}
			row.setAutoRefresh(rs.getBoolean("auto_refresh"));
			row.setAutoRefreshPeriod(rs.getString("auto_refresh_period"));
			row.setLoadedNow();
			return row;
		});
	}

	private Parameter fetchParameter(int pid) {
		return fetchParameter(null, null, 0, pid);
	}

	private Parameter fetchParameter(String parameterUid) {
		Uid uid = UidParser.parseUid(parameterUid);
		// The uid's mid is passed as pid, so a nonzero mid in the uid turns this into a lookup by
		// id.
		return fetchParameter(uid.getCode(), uid.getVersion(), uid.getSid(), uid.getMid());
	}

	private String createParamSelect(String ver, int sid, int pid) {
		StringBuilder sb = new StringBuilder();
		boolean bypid = pid != 0;
		boolean head = sid == 0;
		boolean version = ver != null;

		sb.append(" select    p.id, p.$name, p.$cacheable, p.$nullable, p.$sort, p.lastupdate, p.slave, p.mastername, p.distinct_flag, p.digest,")
				.append("    p.external_source, p.external_inmem_query, p.external_nonmem_query, p.external_datasource,")
				.append("    p.auto_refresh, p.auto_refresh_period");

		// There are three query shapes. A lookup by id has no head, session or archive filter. A
		// versioned lookup uses an inner join, so a region version with that number must exist. An
		// unversioned lookup keeps parameters whose region version is missing or active.
		if (bypid) {
			append(" from @parameter p", sb);
			append("   left join @regionversion rv on p.regionversion_id = rv.id", sb);
			append(" where p.id = ?", sb);
		} else if (version) {
			append(" from @parameter p", sb);
			append("   inner join @regionversion rv on p.regionversion_id = rv.id", sb);
			append(" where p.$name = ?", sb);
			append("   and rv.versionnumber = ?", sb);
			// Exactly one of these two lines is appended, either the head filter or the work
			// session placeholder.
			append("   and p.head = 1", sb, head);
			append("   and p.worksessionid = ?", sb, !head);
			append("   and p.$archive = 0", sb);
		} else {
			append(" from @parameter p", sb);
			append("   left join @regionversion rv on p.regionversion_id = rv.id", sb);
			append(" where p.$name = ?", sb);
			append("   and (rv.active is null or rv.active = 1)", sb);
			append("   and p.head = 1", sb, head);
			append("   and p.worksessionid = ?", sb, !head);
			append("   and p.$archive = 0", sb);
		}

		return dialect.parse(sb.toString());
	}

	private <T> T getOne(String sql, Object[] args, RowMapper<T> mapper) {
		// Uses a fetch size of 1, since at most one row is expected.
		List<T> result = jdbcTemplate(1).query(sql, args, mapper);
		if (result.size() == 1) {
			return result.get(0);
		} else if (result.isEmpty()) {
			return null;
		} else {
			throw new HyperonRuntimeException("Too many records found for sql: \n" + sql);
		}
	}

	private void append(String line, StringBuilder sb) {
		sb.append(line);
	}

	private void append(String line, StringBuilder sb, boolean condition) {
		if (condition) {
			append(line, sb);
		}
	}

	/**
	 * Pobiera opisy levelow
	 */
	private void fetchLevels(final Parameter p) {
		final long pid = p.getId();
		// Takes rows where the parameter is either the input or the output owner, ordered by level
		// type and then order number, so addLevel receives each type's levels in sequence.
		final String sql = dialect.parse(" select id, leveltype, orderno, $code, $type, matcher, reverse_matcher, $property, levelcreator, union_flag, $array, $external"
											+ " from @parameterlevel"
											+ " where parameter_id_in = ? or parameter_id_out = ?"
											+ " order by leveltype, orderno");

		jdbcTemplate().query(sql, rs -> {
			int id = rs.getInt("id");
			String levelType = rs.getString("leveltype");
			int orderNo = rs.getInt("orderno");
			String code = dialect.getString(rs, "code");
			String type = dialect.getString(rs, "type");
			String matcher = dialect.getString(rs, "matcher");
			boolean reverseMatcher = dialect.getBoolean(rs, "reverse_matcher");
			String property = dialect.getString(rs, "property");
			String levelCreator = rs.getString("levelcreator");
			boolean union = rs.getBoolean("union_flag");
			boolean array = dialect.getBoolean(rs, "array");
			boolean ext = dialect.getBoolean(rs, "external");
			ParameterLevel parameterLevel = new ParameterLevel();
			parameterLevel.setId(id);
			parameterLevel.setOrderNo(orderNo);
			parameterLevel.setName(code);
			parameterLevel.setType(type);
			parameterLevel.setMatcher(matcher);
			parameterLevel.setReverseMatcher(reverseMatcher);
			parameterLevel.setMatchMode(union ? MatchMode.UNION : MatchMode.STANDARD);
			parameterLevel.setArray(array);
			parameterLevel.setExternal(ext);
			// The level creator prefers the explicit column, then falls back to "prop:" plus the
			// property, and otherwise stays unset.
			if (levelCreator != null) {
				parameterLevel.setLevelCreator(levelCreator);
			} else if (property != null) {
				parameterLevel.setLevelCreator("prop:" + property);
			}

			p.addLevel(parameterLevel);

			// Only rows typed "input" raise the input level count; other level types are added
			// without counting.
			if (levelType.equals("input")) {
				p.setInputLevels(p.getInputLevels() + 1);
			}
		}, pid, pid);
	}

	/**
	 * Wczytuje cala paczke.
	 */
	private void fetchMatrix(Parameter p) {
		if (p.isExternalSource()) {
			fetchMatrixExt(p);
		} else {
			fetchMatrixStd(p);
		}
	}

	private void fetchMatrixStd(Parameter p) {

		final long pid = p.getId();
		// A slave reads its master's rows. For example, slave id 10 with mid 4 queries
		// parameter_id = 4.
		final long mid = p.getMid() > 0 ? p.getMid() : pid;

		final String sql = dialect.parse(" select level1, level2, level3, level4, level5, level6, level7, level8 "
											+ " from @parameterentry #ix_pe_pid where parameter_id = ?");

		jdbcTemplate(MATRIX_FETCH_SIZE).query(sql, rs -> {
			// Each of the eight cells is normalized through helper.unify before the entry is
			// built.
			String[] levels = {str(rs, IX1), str(rs, IX2), str(rs, IX3), str(rs, IX4), str(rs, IX5), str(rs, IX6), str(rs, IX7), str(rs, IX8)};
			LevelMapper mapper = p.getLevelMapper();

			final MpParameterEntry e;
			// When the mapper reports the layouts differ, the entry is built through it so the
			// master's columns land in the slave's level order.
			if (mapper != null && mapper.isNotIdentical()) {
				e = helper.createEntry(mapper, levels);
			} else {
				e = helper.createEntry(p, levels);
			}
			// Each entry is interned before being added.
			e.intern();
			if (decodingStrategy != null) {
				decodingStrategy.detectCascadingRefs(p, e);
			}

			p.addEntry(e);
		}, mid);

		if (log.isDebugEnabled()) {
			log.debug("leave fetchMatrix, pid={}, mid={}, size={}", pid, mid, p.getEntries().size());
		}
	}

	private void fetchMatrixExt(Parameter p) {
		extSqlExecutor.fetchMatrixExt(p);
	}


	/**
	 * Builds one condition per input level column, chosen by createLevelSQLStatement, and adds one
	 * argument per condition. For example, columns [[a], [b, c], [d]] give "level1 = ? and level2
	 * in(?, ?) and level3 like ?" with args [pid, a, [b, c], d]. A multi-value level is added to
	 * the list as a single array element.
	 */
	public Collection<ParameterEntry> findEntries(final int pid, final String[][] inputLevels) {
		if (log.isTraceEnabled()) {
			log.trace("enter findEntries, pid={}, levels={}", pid, Arrays.toString(inputLevels));
		}
		long t = System.currentTimeMillis();
		List<Object> args = new ArrayList<>();
		args.add(pid);
		// Input levels are translated to database column values by the helper before any SQL is
		// built.
		String[][] columns = helper.toDatabaseColumns(inputLevels);
		StringBuilder sb = new StringBuilder(200);
		sb.append(" select level1, level2, level3, level4, level5, level6, level7, level8");
		sb.append(" from @parameterentry");
		sb.append(" where parameter_id = ?");

		for (int i = 0; i < columns.length; i++) {
			String[] levelArgs = columns[i];
			boolean last = (i == columns.length - 1);
			sb.append(createLevelSQLStatement(i, last, levelArgs.length));
			args.add(convertLogicArgsToSQLArgs(levelArgs));
		}

		String sql = dialect.parse(sb.toString());

		if (log.isTraceEnabled()) {
			log.trace("using sql: {}", sql);
		}

		final List<ParameterEntry> result = new ArrayList<>();
		jdbcTemplate(50).query(sql, args.toArray(), rs -> {
			// Unlike fetchMatrixStd, the cells here are stored as read, without unify.
			String[] cells = new String[8];
			cells[IX1 - 1] = rs.getString(IX1);
			cells[IX2 - 1] = rs.getString(IX2);
			cells[IX3 - 1] = rs.getString(IX3);
			cells[IX4 - 1] = rs.getString(IX4);
			cells[IX5 - 1] = rs.getString(IX5);
			cells[IX6 - 1] = rs.getString(IX6);
			cells[IX7 - 1] = rs.getString(IX7);
			cells[IX8 - 1] = rs.getString(IX8);

			result.add(helper.createEntry(cells));
		});

		if (log.isTraceEnabled()) {
			log.trace("leave findEntries, size={}, time={}", result.size(), System.currentTimeMillis() - t);
		}

		return result;
	}

	private Object convertLogicArgsToSQLArgs(final String[] levelArgs) {
		// A single value is passed as a plain argument, and anything longer is passed as the whole
		// array.
		if (levelArgs.length == 1) {
			return levelArgs[0];
		} else {
			return levelArgs;
		}
	}

	private String createLevelSQLStatement(final int i, boolean last, int multipleArgs) {
		// Column names start at level1, hence i + 1. Only the last single-value column uses like;
		// earlier ones use equality.
		if (multipleArgs > 1) {
			return String.format(" and level%d in(%s)", i + 1, generateQuestionMarks(multipleArgs));
		} else {
			return String.format(" and level%d %s ?", i + 1, last ? "like" : "=");
		}
	}

	private String generateQuestionMarks(int multipleArgs) {
		// Produces comma-separated placeholders; for example, 3 gives "?, ?, ?".
		return IntStream.range(0, multipleArgs)
						.mapToObj(k -> "?")
						.collect(Collectors.joining(", "));
	}

	public Date getMaxLastUpdate() {
		// Covers every parameter row, including archived ones.
		return jdbcTemplate(1).queryForObject(dialect.parse("select max(lastupdate) from @parameter"), Date.class);
	}

	public List<Trackable> getAllLastUpdates() {
		long t = System.currentTimeMillis();
		// Covers non-archived rows only, reading columns by position as id, name and lastupdate.
		List<Trackable> result = jdbcTemplate(500)
										 .query(dialect.parse("select id, $name, lastupdate from @parameter where $archive = 0"),
												 (rs, i) -> new Trackable(rs.getInt(1), rs.getString(2), rs.getTimestamp(3)));

		log.debug("leave getAllLastUpdates, size={}, time={}", result.size(), System.currentTimeMillis() - t);
		return result;
	}

	public List<String> getNamesByRegionsInProfiles(Map<String, List<String>> profileToRegions) {
		List<String> result = new ArrayList<>();

		GetNamesByRegionsInProfilesQueryBuilder queryBuilder = new GetNamesByRegionsInProfilesQueryBuilder();
		// The builder supplies the query text together with its ordered parameters, and each
		// result row contributes its paramName column.
		MutablePair<String, List<Object>> queryAndParams = queryBuilder.build(profileToRegions);
		String query = queryAndParams.getLeft();
		List<Object> params = queryAndParams.getRight();

		jdbcTemplate().query(dialect.parse(query), rs -> result.add(dialect.getString(rs, "paramName")), params.toArray());

		return result;
	}


	/**
	 * Metoda zwraca wszystkie aktualnie obowiazujace parametry (z wszystkich wersji).
	 * Nie zawieraja informacji o levelach ani kluczach opisujacych macierz.
	 */
	public List<Parameter> getAllHeads() {
		// Returns only id, name, timestamp and region version; no levels or entries are loaded.
		return jdbcTemplate(500).query(dialect.parse(
				" select id, $name, lastupdate, regionversion_id"
						+ " from @parameter"
						+ " where head = 1"
						+ "   and $archive = 0"
				), (rs, i) -> {
			final Parameter p = new Parameter();
			p.setId(rs.getInt("id"));
			p.setName(dialect.getString(rs, "name"));
			p.setLastUpdate(dialect.getTimestamp(rs, "lastupdate"));
			p.setRegionVersionId(rs.getInt("regionversion_id"));
			return p;
		});
	}

	/**
	 * Reads one column by index and passes it through helper.unify.
	 */
	private String str(ResultSet rs, int index) throws SQLException {
		return helper.unify(rs.getString(index));
	}

	public void setDevModeInterceptor(VersionInterceptor devModeInterceptor) {
		this.devModeInterceptor = devModeInterceptor;
	}
}
