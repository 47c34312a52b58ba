/*
 * Reads version data through the JDBC template: the region versions, the schedules grouped by
 * profile and region, the effective dates of profiles, and the newest lastupdate of a table. Every
 * query is written with @ and $ markers and passed through dialect.parse before it runs. Columns
 * are read through the same dialect, so the SQL text and the column reads use one DialectTemplate.
 */
package pl.dormezo.hyperon.runtime.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.dao.util.RowMapper;
import pl.dormezo.hyperon.runtime.model.RegionVersion;
import pl.dormezo.hyperon.runtime.model.Schedule;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sql.DialectTemplate;

public class VersionJdbcDao extends BaseDao {

    /**
     * getLastUpdate appends its argument directly after @ in the SQL, so these values end up in
     * the query text.
     */
    public static final String REGION_VERSION = "regionversion";
    public static final String PROFILE = "profile";
    public static final String USER_REGION_VERSION = "userregionversion";

    /**
     * Fetched once for each DAO instance; it both rewrites the SQL and reads the string, boolean
     * and timestamp columns.
     */
    private final DialectTemplate dialect = DialectRegistry.getDialectTemplate();

    public VersionJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor) {
        super(dataSource, connectionInterceptor);
    }

    /**
     * The column names read here must match the select list in getRegionVersions.
     */
    final RowMapper<RegionVersion> versionRow = (rs, i) -> new RegionVersion(rs.getInt("id"), dialect.getString(rs, "profile"),
            dialect.getString(rs, "region"), dialect.getString(rs, "versionnumber"), dialect.getBoolean(rs, "active"));

    public List<RegionVersion> getRegionVersions() {
        return jdbcTemplate().query(dialect.parse("select id, profile, region, versionnumber, active from @regionversion"), versionRow);
    }

    /** One Schedule per profile and region that has schedule rows. */
    public List<Schedule> getSchedules() {
        // A LinkedHashMap keeps the schedules in the order their first row arrives. List.of
        // rejects null elements, so every row that has a datefrom needs a non-null profile and
        // region.
        Map<List<String>, Schedule> schedules = new LinkedHashMap<>();
        jdbcTemplate().query(dialect.parse("select rv.profile, rv.region, rv.versionnumber, s.datefrom"
                + " from @schedule s inner join @regionversion rv on s.regionversion_id = rv.id"), rs -> {
            String profile = dialect.getString(rs, "profile");
            String region = dialect.getString(rs, "region");
            Date from = dialect.getTimestamp(rs, "datefrom");
            // Rows with a null datefrom are skipped, so a profile and region whose rows all lack a
            // date gets no Schedule.
            if (from != null) {
                schedules.computeIfAbsent(List.of(profile, region), k -> new Schedule(profile, region))
                        .add(from, dialect.getString(rs, "versionnumber"));
            }
        });
        return new ArrayList<>(schedules.values());
    }

    /** Profile code to effective date (null when empty). */
    public Map<String, Date> getProfileDates() {
        // A code that appears twice keeps the date of the last row read, and the map keeps no
        // order.
        Map<String, Date> dates = new HashMap<>();
        jdbcTemplate().query(dialect.parse("select $code, effectivedate from @profile"),
                rs -> dates.put(dialect.getString(rs, "code"), dialect.getTimestamp(rs, "effectivedate")));
        return dates;
    }

    /** max(lastupdate) of one of the tables named by the constants above. */
    public Date getLastUpdate(String table) {
        // On an empty table max yields SQL null, which getTimestamp reads as null.
        return getOne(jdbcTemplate(), dialect.parse("select max(lastupdate) from @" + table), (rs, i) -> rs.getTimestamp(1));
    }
}
