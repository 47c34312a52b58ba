/*
 * A node of the in-memory domain tree. Its children are indexed by COLLECTION[CODE] token and also
 * grouped by collection, and it keeps two attribute maps: own, for attributes set on the object,
 * and dynamic, for attributes defined by its type. addChild links the tree and sets each child's
 * parent, so getPath, getParent and path navigation reflect only children already attached.
 * Lookups by code check own first and fall back to dynamic. The typed getters evaluate the chosen
 * attribute under a HyperonContext and turn a missing attribute into ParamValue.empty().
 */
package pl.dormezo.hyperon.runtime.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.model.proxy.HyperonDomainObjectProxy;

/** A domainobject row with its children (by COLLECTION[CODE] token), own and type attributes. */
public class DomainObject implements HyperonDomainObject {

    private final Integer id;
    private final Integer parentId;
    private final String collection;
    private final String code;
    private final String name;
    private final String typeCode;
    private final String typeName;
    private final RegionCached region;
    private final List<Tag> tags;
    private final String digest;
    /**
     * Set only by the parent's addChild; it stays null on the top node and drives getPath, while
     * isRoot uses parentId instead.
     */
    private DomainObject parent;
    /**
     * A later child with the same token replaces the earlier one here.
     */
    private final Map<String, DomainObject> byToken = new HashMap<>();
    /**
     * Children of each collection in insertion order; children sharing a token are all kept in
     * this map.
     */
    private final Map<String, List<HyperonDomainObject>> byCollection = new HashMap<>();
    /**
     * LinkedHashMap keeps attributes in the order added, which is the order getAttributes and
     * getDynamicAttributes return.
     */
    private final Map<String, HyperonDomainAttribute> own = new LinkedHashMap<>();
    private final Map<String, HyperonDomainAttribute> dynamic = new LinkedHashMap<>();

    public DomainObject(Integer id, Integer parentId, String collection, String code, String name, String typeCode,
                        String typeName, RegionCached region, String tags, String digest) {
        this.id = id;
        this.parentId = parentId;
        this.collection = collection;
        this.code = code;
        this.name = name;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.region = region;
        // Null tags give an empty list, and each comma item is trimmed with blanks dropped, so "
        // a, ,b" yields tags a and b; toList makes the list unmodifiable.
        this.tags = Arrays.stream(StringUtils.split(StringUtils.defaultString(tags), ','))
                .map(String::trim).filter(t -> !t.isEmpty()).map(Tag::new).toList();
        this.digest = digest;
    }

    public void addChild(DomainObject child) {
        // The parent link is set first, and the index key comes from the child's own collection
        // and code.
        child.parent = this;
        byToken.put(child.token(), child);
        byCollection.computeIfAbsent(child.collection, c -> new ArrayList<>()).add(child);
    }

    /**
     * When ofType is true the attribute goes to dynamic, otherwise to own; an attribute with a
     * code already present replaces the earlier one in that map.
     */
    public void addAttribute(HyperonDomainAttribute attr, boolean ofType) {
        (ofType ? dynamic : own).put(attr.getCode(), attr);
    }

    private String token() {
        return DomainTokenResolver.resolveFullToken(collection, code);
    }

    @Override
    public HyperonDomainObject getDomain(String objectPath) {
        DomainObject obj = this;
        // Steps one token per '/' segment, so "COVER[C1]/RISK[R2]" goes to child COVER[C1] and
        // then to its child RISK[R2]; a null or empty path returns this object.
        for (String t : StringUtils.split(StringUtils.defaultString(objectPath), '/')) {
            // The assignment inside the test moves obj down a level, and the first unknown token
            // ends the walk with null.
            if (!t.isBlank() && (obj = obj.byToken.get(t.trim())) == null) {
                return null;
            }
        }
        return obj;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTypeCode() {
        return typeCode;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public String getPath() {
        // Built recursively up to the node with no parent, which is "/"; each level adds its own
        // token through toPath.
        return parent == null ? "/" : HyperonDomainObjectProxy.toPath(parent.getPath(), token());
    }

    @Override
    public String getCallPath() {
        return getPath();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public Integer getParentId() {
        return parentId;
    }

    @Override
    public boolean isRoot() {
        // Based on parentId, not on the parent link.
        return parentId == null;
    }

    @Override
    public HyperonDomainObject getParent() {
        return parent;
    }

    @Override
    public HyperonDomainObject getChild(String collection, String code) {
        return byToken.get(DomainTokenResolver.resolveFullToken(collection, code));
    }

    @Override
    public List<HyperonDomainObject> getChildren(String collection) {
        // Returns a fresh copy that callers may change without touching the tree; an unknown
        // collection gives an empty list.
        return new ArrayList<>(byCollection.getOrDefault(collection, List.of()));
    }

    @Override
    public HyperonDomainAttribute getAttribute(String code) {
        // Reads own attributes only; type attributes are reached through getDynamicAttribute or
        // getFromAllAttributes.
        return own.get(code);
    }

    @Override
    public HyperonDomainAttribute getAttr(String code) {
        return own.get(code);
    }

    /** Own or type attribute of the object at the relative path; null when either is missing. */
    @Override
    public HyperonDomainAttribute getAttribute(String path, String code) {
        HyperonDomainObject obj = getDomain(path);
        return obj == null ? null : obj.getFromAllAttributes(code).orElse(null);
    }

    @Override
    public List<HyperonDomainAttribute> getAttributes() {
        return new ArrayList<>(own.values());
    }

    @Override
    public HyperonDomainAttribute getDynamicAttribute(String code) {
        return dynamic.get(code);
    }

    @Override
    public List<HyperonDomainAttribute> getDynamicAttributes() {
        return new ArrayList<>(dynamic.values());
    }

    @Override
    public Optional<HyperonDomainAttribute> getFromAllAttributes(String code) {
        HyperonDomainAttribute attr = own.get(code);
        // An own attribute shadows a type attribute with the same code.
        return Optional.ofNullable(attr != null ? attr : dynamic.get(code));
    }

    @Override
    public ParamValue getAttributeValue(String path, String code, ParamContext ctx, Object... args) {
        HyperonDomainAttribute attr = getAttribute(path, code);
        // A missing object or attribute gives null rather than an empty value.
        return attr == null ? null : attr.getValue(ctx, args);
    }

    @Override
    public boolean isAttrSet(String code) {
        return own.containsKey(code);
    }

    @Override
    public boolean isAttrDefined(String code) {
        return own.containsKey(code) || dynamic.containsKey(code);
    }

    @Override
    public boolean isLocalAttr(String code) {
        return own.containsKey(code);
    }

    private ParamValue value(String code, HyperonContext ctx) {
        // A missing code yields ParamValue.empty() instead of null, so the typed getters below
        // always have a value to read.
        return getFromAllAttributes(code).map(a -> a.getValue(ctx)).orElseGet(ParamValue::empty);
    }

    @Override
    public String getAttrString(String code, HyperonContext ctx) {
        return value(code, ctx).getString();
    }

    @Override
    public BigDecimal getAttrDecimal(String code, HyperonContext ctx) {
        return value(code, ctx).getBigDecimal();
    }

    @Override
    public double getAttrNumber(String code, HyperonContext ctx) {
        BigDecimal d = getAttrDecimal(code, ctx);
        // A null decimal becomes 0.
        return d == null ? 0 : d.doubleValue();
    }

    @Override
    public Integer getAttrInteger(String code, HyperonContext ctx) {
        return value(code, ctx).getInteger();
    }

    @Override
    public Date getAttrDate(String code, HyperonContext ctx) {
        return value(code, ctx).getDate();
    }

    @Override
    public boolean getAttrBoolean(String code, HyperonContext ctx) {
        // Only a TRUE value counts; null gives false.
        return Boolean.TRUE.equals(value(code, ctx).getBoolean());
    }

    @Override
    public HyperonDomainObjectType getTypeCollection() {
        // Built anew on each call, with a fresh list of the dynamic attributes.
        return new HyperonDomainObjectType(typeCode, typeName, getDynamicAttributes());
    }

    @Override
    public RegionCached getRegion() {
        return region;
    }

    @Override
    public List<Tag> getTagList() {
        return tags;
    }

    @Override
    public String getDigest() {
        return digest;
    }
}
