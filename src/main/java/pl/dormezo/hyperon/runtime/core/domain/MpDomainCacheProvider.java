/*
 * Works out which region versions a user sees in a profile, and builds that profile's domain tree
 * from the DAO rows for those versions. getVersionIds gives the set that the cache manager keys on
 * and that load receives. load links objects, their own attributes, their type's attributes and
 * their parent-child relations.
 */
package pl.dormezo.hyperon.runtime.core.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import pl.dormezo.hyperon.runtime.cache.UserRegionVersionProvider;
import pl.dormezo.hyperon.runtime.core.versioninterceptor.EffectiveVersionResolver;
import pl.dormezo.hyperon.runtime.dao.DomainCacheJdbcDao;
import pl.dormezo.hyperon.runtime.dao.DomainCacheJdbcDao.AttributeRow;
import pl.dormezo.hyperon.runtime.model.DomainAttribute;
import pl.dormezo.hyperon.runtime.model.DomainObject;
import pl.dormezo.hyperon.runtime.model.RegionVersion;

public class MpDomainCacheProvider {

    private final DomainCacheJdbcDao dao;
    private final EffectiveVersionResolver versionResolver;
    private final UserRegionVersionProvider userVersions;
    /**
     * Not final: the setter may replace it, and each attribute keeps the provider it was built
     * with, so only trees loaded after the change use the new one.
     */
    private AttributeValueProvider attributeValueProvider;

    public MpDomainCacheProvider(DomainCacheJdbcDao dao, EffectiveVersionResolver versionResolver,
                                 UserRegionVersionProvider userVersions, AttributeValueProvider attributeValueProvider) {
        this.dao = dao;
        this.versionResolver = versionResolver;
        this.userVersions = userVersions;
        this.attributeValueProvider = attributeValueProvider;
    }

    public void setAttributeValueProvider(AttributeValueProvider attributeValueProvider) {
        this.attributeValueProvider = attributeValueProvider;
    }

    /** Ids of the region versions the user sees: the effective ones, overridden by the user's own choices. */
    public Set<Integer> getVersionIds(String profile, String username) {
        Map<String, RegionVersion> versions = new HashMap<>(versionResolver.getEffectiveVersions(profile));
        // The user's choice replaces the effective version of the same region: effective {A: 3, B:
        // 5} with the user's {B: 7} gives ids [3, 7], sorted and without duplicates.
        versions.putAll(userVersions.getUserRegionVersions(profile, username));
        Set<Integer> ids = new TreeSet<>();
        versions.values().forEach(v -> ids.add(v.getId()));
        return ids;
    }

    /** Builds the profile's tree from those versions' objects (and the unversioned ones); its root or null. */
    public DomainObject load(String profile, Set<Integer> versionIds) {
        Map<Integer, DomainObject> objects = new LinkedHashMap<>();
        // LinkedHashMap keeps the DAO's id order, which later decides which object becomes the
        // root and the order of children.
        dao.getObjects(profile, versionIds).forEach(o -> objects.put(o.getId(), o));
        Map<String, List<AttributeRow>> typeAttributes = new HashMap<>();
        // Every object's own attributes are added before any type attribute; rows for objects that
        // were not loaded are dropped.
        for (AttributeRow row : dao.getAttributes(profile, versionIds)) {
            if (row.objectId() == null) {
                typeAttributes.computeIfAbsent(row.typeCode(), t -> new ArrayList<>()).add(row);
            } else if (objects.containsKey(row.objectId())) {
                add(objects.get(row.objectId()), row, false);
            }
        }
        DomainObject root = null;
        for (DomainObject obj : objects.values()) {
            typeAttributes.getOrDefault(obj.getTypeCode(), List.of()).forEach(row -> add(obj, row, true));
            if (obj.getParentId() == null) {
                // The first parentless object in id order becomes the root. Later parentless
                // objects, and objects whose parent was not loaded, stay outside the tree.
                root = root == null ? obj : root;
            } else if (objects.containsKey(obj.getParentId())) {
                objects.get(obj.getParentId()).addChild(obj);
            }
        }
        return root;
    }

    private void add(DomainObject obj, AttributeRow row, boolean ofType) {
        obj.addAttribute(new DomainAttribute(row.code(), row.valueType(), row.value(), obj, attributeValueProvider), ofType);
    }
}
