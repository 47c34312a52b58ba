/*
 * Loads script functions and their metadata from the database with plain JDBC, through the base
 * class's jdbcTemplate helper. getFunction chooses one of two SQL variants from whether a version
 * name is given and whether the session id is zero. It binds parameters in the same order as the
 * placeholders and maps the row to a Rhino, Groovy or Python function. A second query then fills
 * that function's argument-to-type map. The remaining methods read last-update stamps, head rows
 * and argument names, and every SQL string passes through the dialect template so its @table and
 * $column tokens become database-specific.
 */
package pl.dormezo.hyperon.runtime.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartparam.engine.util.EngineUtil;

import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.function.FunctionType;
import pl.dormezo.hyperon.runtime.function.log.FunctionLogLevel;
import pl.dormezo.hyperon.runtime.model.Function;
import pl.dormezo.hyperon.runtime.model.GroovyFunction;
import pl.dormezo.hyperon.runtime.model.PythonFunction;
import pl.dormezo.hyperon.runtime.model.RhinoFunction;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sql.DialectTemplate;
import pl.dormezo.hyperon.runtime.sync.Trackable;

/**
 * Data Access Object for Functions.
 * <p>
 * This class is using {@link DialectTemplate} for obtaining
 * SQL statement specific for current relational database in use.
 */
public class FunctionJdbcDao extends BaseDao {

    private static final Logger log = LoggerFactory.getLogger(FunctionJdbcDao.class);
    /**
     * Obtained once per DAO instance and shared by every query method; parse must run on each SQL
     * string before execution, since raw strings still contain @ and $ tokens.
     */
    private final DialectTemplate dialect = DialectRegistry.getDialectTemplate();

    public FunctionJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
        super(dataSource, connectionInterceptor);
    }

    /**
     * Loads function code from database using simple JDBC calls.
     *
     * @param code    internal code of function
     * @param ver     name of function region version
     * @param sid     id of work session
     * @return loaded function
     */
    public Function getFunction(String code, String ver, int sid) {
        log.debug("enter getFunction, code={}, ver={}, sid={}", code, ver, sid);

        // A session id of 0 means the head copy: the query filters f.head = 1 and binds no session
        // id, while any other value restricts the match to that work session.
        boolean head = isHead(sid);
        // Any non-null version, even an empty string, selects the query that joins on the region
        // version number.
        boolean version = isVersion(ver);

        String sql = createSelect(version, head);
        log.trace("using sql: {}", sql);

        // The bind order must mirror the placeholder order in createSelect: code, then ver if
        // versioned, then sid if not head. For example, ver "2" and sid 5 give [code, "2", 5],
        // while ver null and sid 0 give [code].
        List<Object> args = bindArguments(code, ver, sid, head, version);

        Function f = getOne(jdbcTemplate(), sql, (rs, rowNum) -> mapResultToFunction(rs), args.toArray());

        // Argument types are looked up by the implementation id, not the function id, and only
        // when the implementation declares a non-blank argument list.
        if (f != null && StringUtils.isNotBlank(f.getArgs())) {
            Map<String, String> argumentToType = getArgumentToType(f.getImplId(), f.getArgs());
            f.setArgumentToType(argumentToType);
        }

        log.debug("leave getFunction, found={}", f);
        return f;
    }

    private Function mapResultToFunction(ResultSet rs) throws SQLException {
        String name = rs.getString("fname");
        String type = rs.getString("itype");
        int id = rs.getInt("fid");
        int implId = rs.getInt("iid");
        Date lastUpdate = rs.getTimestamp("flast");
        String args = rs.getString("ia");
        String body = rs.getString("ib");
        FunctionLogLevel logLevel = FunctionLogLevel.ofNullable(rs.getString("log_level"));
        // Any type other than these three logs a warning and yields null, so getFunction then
        // skips the argument lookup and returns null.
        if (FunctionType.RHINO.isEqualTo(type)) {
            return new RhinoFunction(id, implId, name, args, body, lastUpdate, logLevel);
        } else if (FunctionType.GROOVY.isEqualTo(type)) {
            return new GroovyFunction(id, implId, name, args, body, lastUpdate, logLevel);
        } else if (FunctionType.PYTHON.isEqualTo(type)) {
            return new PythonFunction(id, implId, name, args, body, lastUpdate, logLevel);
        } else {
            log.warn("unsupported function type: {}", type);
        }
        return null;
    }

    private List<Object> bindArguments(String code, String ver, int sid, boolean head, boolean version) {
        List<Object> args = new ArrayList<>();
        args.add(code);
        if (version) {
            args.add(ver);
        }
        if (!head) {
            args.add(sid);
        }
        return args;
    }

    private boolean isVersion(String ver) {
        return ver != null;
    }

    private boolean isHead(int sid) {
        return sid == 0;
    }

    /**
     * The versioned variant inner-joins the region version and matches its number. The other
     * variant left-joins it, so functions with no region version still match while inactive
     * versions are excluded. Both variants end with the head or session clause, which keeps the
     * bind order from bindArguments valid.
     */
    private String createSelect(boolean version, boolean head) {
        StringBuilder sb = new StringBuilder();

        if (version) {
            append(" select", sb);
            append("   f.id as fid, f.$name as fname, f.lastupdate as flast, f.log_level,", sb);
            append("   impl.id as iid, impl.$type as itype, impl.args as ia, impl.body as ib", sb);
            append(" from @function f", sb);
            append("   inner join @functionimpl impl on f.implementation_id = impl.id", sb);
            append("   inner join @regionversion rv on f.regionversion_id = rv.id", sb);
            append(" where f.$name = ?", sb);
            append("   and f.$archive = 0", sb);
            append("   and rv.versionnumber = ?", sb);
            // The two conditions are complementary, so exactly one of these clauses is added.
            append("   and f.head = 1", sb, head);
            append("   and f.worksessionid = ?", sb, !head);

        } else {
            append(" select", sb);
            append("   f.id as fid, f.$name as fname, f.lastupdate as flast, f.log_level,", sb);
            append("   impl.id as iid, impl.$type as itype, impl.args as ia, impl.body as ib", sb);
            append(" from @function f", sb);
            append("   inner join @functionimpl impl on f.implementation_id = impl.id", sb);
            append("   left join @regionversion rv on f.regionversion_id = rv.id", sb);
            append(" where f.$name = ?", sb);
            append("   and f.$archive = 0", sb);
            append("   and (rv.active is null or rv.active = 1)", sb);
            append("   and f.head = 1", sb, head);
            append("   and f.worksessionid = ?", sb, !head);
        }

        // Fragments are joined without newlines, so each starts with a space to keep SQL tokens
        // apart.
        return dialect.parse(sb.toString());
    }

    public Date getMaxLastUpdate() {
        // Takes the newest stamp over every function row, archived rows included, unlike the other
        // queries here.
        String sql = dialect.parse("select max(lastupdate) from @function");
        return jdbcTemplate().queryForObject(sql, Date.class);
    }

    public List<Trackable> getAllLastUpdates() {
        long t = System.currentTimeMillis();

        String sql = dialect.parse("select id, $name, lastupdate from @function where $archive = 0");
        // Columns are read by position, so the select list order (id, name, lastupdate) must stay
        // as written; archived rows are skipped.
        List<Trackable> result = jdbcTemplate(1000).query(sql,
                (rs, i) -> new Trackable(rs.getInt(1), rs.getString(2), rs.getTimestamp(3)));

        log.debug("leave getAllLastUpdates, size={}, time={}", result.size(), System.currentTimeMillis() - t);
        return result;
    }

    public List<Function> getAllHeads() {
        // Reads only head, non-archived rows and leaves out the implementation body. Name, type
        // and timestamp are read through the dialect using logical column names.
        return jdbcTemplate(500).query(dialect.parse(" select id, implementation_id, $name, $type, lastupdate, regionversion_id from @function where head = 1 and $archive = 0"), (rs, i) -> {
            int id = rs.getInt("id");
            int implId = rs.getInt("implementation_id");
            String name = dialect.getString(rs, "name");
            String type = dialect.getString(rs, "type");
            Date lastupdate = dialect.getTimestamp(rs, "lastupdate");
            int rvid = rs.getInt("regionversion_id");

            return new Function(id, implId, name, type, lastupdate, rvid);
        });
    }

    private void append(String line, StringBuilder sb) {
        sb.append(line);
    }

    /**
     * Lets the SQL builders list optional clauses inline with the unconditional ones.
     */
    private void append(String line, StringBuilder sb, boolean condition) {
        if (condition) {
            append(line, sb);
        }
    }

    public List<String> getArgumentsForFunction(String functionCode) {
        // Matches on the function name, but the join goes through implementation_id, so the names
        // returned belong to the function's implementation.
        return jdbcTemplate().query(dialect.parse(createSqlForFunctionArguments()),
                (rs, i) -> dialect.getString(rs, "name"), functionCode);
    }

    private String createSqlForFunctionArguments() {
        return "select fa.$name from @functionformalargument fa inner join @function f on fa.function_id = f.implementation_id where f.$name=?";
    }

    /**
     * Callers pass the implementation id here despite the parameter name.
     */
    private Map<String, String> getArgumentToType(int functionId, String args) {
        // Whitespace is stripped before splitting, so "a, b" becomes ["a", "b"].
        String[] argsArray = EngineUtil.split(EngineUtil.trimAllWhitespace(args), ',');
        final Map<String, String> argsTypes = new LinkedHashMap<>(argsArray.length);
        // With no names there is nothing to look up, and an IN list needs at least one value, so
        // the query is skipped.
        if (argsArray.length == 0) {
            return argsTypes;
        }
        // The placeholder list grows with the argument count; two names give "in (?,?)". Rows come
        // back in ordercolumn order, which the LinkedHashMap keeps.
        String sql = "select fa.$name, fa.$datatype from @functionformalargument fa where fa.$function_id=? "
                + "and fa.$name in (" + StringUtils.repeat("?", ",", argsArray.length) + ") "
                + "order by fa.$ordercolumn";
        // one bind value per placeholder: function id followed by each argument name
        Object[] queryArgs = new Object[argsArray.length + 1];
        queryArgs[0] = functionId;
        System.arraycopy(argsArray, 0, queryArgs, 1, argsArray.length);
        // Each row puts name to datatype; if a name occurs twice, the later row's type overwrites
        // the earlier one.
        jdbcTemplate().query(dialect.parse(sql),
                rs -> argsTypes.put(dialect.getString(rs, "name"),
                        dialect.getString(rs, "datatype")),
                queryArgs);
        return argsTypes;
    }
}
