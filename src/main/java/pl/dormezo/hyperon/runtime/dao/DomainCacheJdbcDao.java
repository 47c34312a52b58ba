/*
 * Runs the queries behind the domain cache: a profile's objects and attributes restricted to a set
 * of region versions, the latest change time of the domain tables, and the region versions users
 * chose. Queries that take version ids expand OBJECT_FILTER through parse, so each id gets its own
 * placeholder. The profile is bound first and the ids after it, in the same order.
 */
package pl.dormezo.hyperon.runtime.dao;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.model.DomainObject;
import pl.dormezo.hyperon.runtime.model.RegionCached;
import pl.dormezo.hyperon.runtime.model.RegionVersion;
import pl.dormezo.hyperon.runtime.sql.DialectRegistry;
import pl.dormezo.hyperon.runtime.sql.DialectTemplate;
import pl.dormezo.hyperon.runtime.version.system.SystemVersionProvider;

public class DomainCacheJdbcDao extends BaseDao {

    /** A domainattribute row; objectId null marks an attribute of the type typeCode. */
    public record AttributeRow(Integer objectId, String typeCode, String code, String valueType, String value) {
    }

    /**
     * Objects without a region version always pass; versioned objects pass only when their version
     * id is in the list.
     */
    private static final String OBJECT_FILTER = " o.profile = ? and (o.regionversion_id is null or o.regionversion_id in (%s))";

    private final DialectTemplate dialect = DialectRegistry.getDialectTemplate();
    private final VersionJdbcDao versionDao;

    public DomainCacheJdbcDao(DataSource dataSource, ConnectionInterceptor connectionInterceptor,
                              VersionJdbcDao versionDao, SystemVersionProvider systemVersionProvider) {
        super(dataSource, connectionInterceptor);
        this.versionDao = versionDao;
    }

    /** The profile's objects of those region versions and those without one, by id. */
    public List<DomainObject> getObjects(String profile, Collection<Integer> versionIds) {
        String sql = "select o.id, o.parent_id, o.collection, o.$code, o.$name, o.typecode, o.typename, o.tags, o.digest,"
                + " rv.region, rv.versionnumber from @domainobject o left join @regionversion rv on o.regionversion_id = rv.id"
                + " where" + OBJECT_FILTER + " order by o.id";
        // Reads use fetch size 500. parent_id stays null rather than 0 through getObject, and the
        // region and version number are attached only when the left join found a region version.
        return jdbcTemplate(500).query(parse(sql, versionIds), (rs, i) -> new DomainObject(rs.getInt("id"),
                rs.getObject("parent_id", Integer.class), rs.getString("collection"), dialect.getString(rs, "code"),
                dialect.getString(rs, "name"), rs.getString("typecode"), rs.getString("typename"),
                rs.getString("region") == null ? null : new RegionCached(rs.getString("region"), rs.getString("versionnumber")),
                rs.getString("tags"), rs.getString("digest")), profile, versionIds.toArray());
    }

    /** Attributes of the objects getObjects gives, and every type attribute (object_id null). */
    public List<AttributeRow> getAttributes(String profile, Collection<Integer> versionIds) {
        String sql = "select a.object_id, a.typecode, a.$code, a.valuetype, a.$value from @domainattribute a"
                + " left join @domainobject o on a.object_id = o.id where a.object_id is null or (" + OBJECT_FILTER + ")"
                + " order by a.id";
        return jdbcTemplate(500).query(parse(sql, versionIds), (rs, i) -> new AttributeRow(rs.getObject("object_id", Integer.class),
                rs.getString("typecode"), dialect.getString(rs, "code"), rs.getString("valuetype"),
                dialect.getString(rs, "value")), profile, versionIds.toArray());
    }

    /** The latest lastupdate of the domain tables (null when both are empty). */
    public Date getLastUpdate() {
        // union all lets the outer max pick the later of the two maxima. SQL max ignores a null
        // side, so the result is null only when neither table has a lastupdate.
        return jdbcTemplate().queryForObject(dialect.parse("select max(m) from (select max(lastupdate) m from @domainobject"
                + " union all select max(lastupdate) m from @domainattribute) t"), Date.class);
    }

    /** The region versions the user chose (userregionversion rows matched to regionversion). */
    public List<RegionVersion> getUserRegionVersions(String username) {
        // The inner join drops any choice without a matching region version row; rows are mapped
        // with versionDao.versionRow.
        String sql = "select rv.id, rv.profile, rv.region, rv.versionnumber, rv.active from @userregionversion u"
                + " inner join @regionversion rv on rv.profile = u.profile and rv.region = u.region"
                + " and rv.versionnumber = u.versionnumber where u.username = ?";
        return jdbcTemplate().query(dialect.parse(sql), versionDao.versionRow, username);
    }

    private String parse(String sql, Collection<Integer> ids) {
        // For ids {3, 7} the list becomes "?,?". An empty set gives in (null), which matches no
        // row, so only unversioned objects and their attributes remain.
        return dialect.parse(String.format(sql, ids.isEmpty() ? "null" : String.join(",", Collections.nCopies(ids.size(), "?"))));
    }
}
