/*
 * A wrapper around a domain object that remembers the call path used to reach it, so navigation
 * follows the route taken rather than the object's own position. Child lookups (getDomain,
 * getChild, getChildren) join a token onto callPath and wrap each result in a new proxy that
 * shares the same engine and profile. getParent works the other way: it cuts the last token and
 * asks the engine for that path. Attributes are wrapped in HyperonDomainAttributeProxy instances
 * that point back to a proxy. All other calls pass straight to the wrapped object, and the static
 * path helpers at the end are used for every path built here.
 */
package pl.dormezo.hyperon.runtime.model.proxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonContext;
import pl.dormezo.hyperon.runtime.core.HyperonEngine;
import pl.dormezo.hyperon.runtime.model.DomainTokenResolver;
import pl.dormezo.hyperon.runtime.model.HyperonDomainAttribute;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObject;
import pl.dormezo.hyperon.runtime.model.HyperonDomainObjectType;
import pl.dormezo.hyperon.runtime.model.RegionCached;
import pl.dormezo.hyperon.runtime.model.Tag;

/**
 * Proxy obiektu domenowego pamiętające ścieżkę, przez którą się do niego dostało.
 * Rodzic oraz ścieżki dzieci wyznaczane są na podstawie tej ścieżki wywołania.
 */
public class HyperonDomainObjectProxy implements HyperonDomainObject {

	/**
	 * Owinięty obiekt
	 */
	private final HyperonDomainObject obj;
	/**
	 * The engine and profile are used only to look up the parent by path. Every child proxy
	 * receives them unchanged.
	 */
	private final HyperonEngine engine;
	private final String profile;

	/**
	 * Ścieżka wywołana
	 */
	private final String callPath;

	@Override
	public HyperonDomainObject getDomain(final String objectPath) {
		// A missing child yields null, and no proxy is created for it.
		HyperonDomainObject childObj = obj.getDomain(objectPath);
		if (childObj == null) return null;

		// For example, callPath "/a" and objectPath "b/c" normalise to "/a" and "/b/c", which join
		// to "/a/b/c".
		String childPath = toPath(callPath, objectPath);
		return new HyperonDomainObjectProxy(childObj, engine, profile, childPath);
	}

	@Override
	public String getCode() {
		return obj.getCode();
	}

	@Override
	public String getName() {
		return obj.getName();
	}

	@Override
	public String getTypeCode() {
		return obj.getTypeCode();
	}

	@Override
	public String getTypeName() {
		return obj.getTypeName();
	}

	@Override
	public String getPath() {
		// This is the wrapped object's own path. The route actually used to get here is returned
		// by getCallPath.
		return obj.getPath();
	}

	@Override
	public HyperonDomainAttribute getAttribute(final String code) {
		// The attribute proxy is owned by this proxy, so it sees this call path. A null attribute
		// stays null.
		return getProxy(obj.getAttribute(code));
	}

	@Override
	public boolean isAttrSet(String code) {
		return obj.isAttrSet(code);
	}

	@Override
	public List<HyperonDomainAttribute> getAttributes() {
		return getProxyAttributes(obj.getAttributes());
	}

	@Override
	public HyperonDomainAttribute getDynamicAttribute(final String code) {
		return getProxy(obj.getDynamicAttribute(code));
	}

	@Override
	public Optional<HyperonDomainAttribute> getFromAllAttributes(final String code) {
		// An empty Optional stays empty. A present attribute is wrapped with this proxy as its
		// owner.
		return obj.getFromAllAttributes(code).map(attr -> new HyperonDomainAttributeProxy(attr, this));
	}

	@Override
	public List<HyperonDomainAttribute> getDynamicAttributes() {
		return getProxyAttributes(obj.getDynamicAttributes());
	}

	/**
	 * Mapowanie listy owiniętych atrybutów na proxy
	 */
	private List<HyperonDomainAttribute> getProxyAttributes(final List<HyperonDomainAttribute> attrList) {
		// attrList must not be null, because its size is read before the loop.
		List<HyperonDomainAttribute> proxyList = new ArrayList<>(attrList.size());
		for (HyperonDomainAttribute attr : attrList) {
			proxyList.add(new HyperonDomainAttributeProxy(attr, this));
		}
		return proxyList;
	}

	@Override
	public HyperonDomainObject getChild(final String propCode, final String code) {
		HyperonDomainObject child = obj.getChild(propCode, code);
		if (child == null) return null;

		// The element token comes from DomainTokenResolver, which combines the collection code
		// with the child's code. That token is then appended to the caller's path.
		String childPath = toPath(callPath, toElement(propCode, code));
		return new HyperonDomainObjectProxy(child, engine, profile, childPath);
	}

	@Override
	public List<HyperonDomainObject> getChildren(final String propCode) {
		List<HyperonDomainObject> children = obj.getChildren(propCode);
		// An empty list is returned as the wrapped object gave it, without copying. Otherwise each
		// child's path is built from its own code.
		if (children.isEmpty()) return children;

		List<HyperonDomainObject> proxyChildren = new ArrayList<>(children.size());
		for (HyperonDomainObject child : children) {
			String childPath = toPath(callPath, toElement(propCode, child.getCode()));
			proxyChildren.add(new HyperonDomainObjectProxy(child, engine, profile, childPath));
		}

		return proxyChildren;
	}

	@Override
	public HyperonDomainObject getParent() {
		// The parent is not taken from the wrapped object. It is looked up again through the
		// engine with the call path cut by one token, so it follows the route used to get here. The
		// root has none, and if the engine finds nothing, the result is null.
		String parentPath = getParentPath();
		return obj.isRoot() ? null : getProxy(engine.getDomain(profile, parentPath), parentPath);
	}

	/**
	 * zwraca new proxy dla podanego obiektu
	 *
	 * @param obj
	 * @return proxy lub null, gdy podany obiekt jest nullem
	 */
	private HyperonDomainObject getProxy(final HyperonDomainObject obj, final String callPath) {
		// The callPath parameter shadows the field, so the new proxy gets the path passed in. This
		// is the parent path when called from getParent.
		return obj != null ? new HyperonDomainObjectProxy(obj, engine, profile, callPath) : null;
	}

	private HyperonDomainAttribute getProxy(final HyperonDomainAttribute attr) {
		return attr != null ? new HyperonDomainAttributeProxy(attr, this) : null;
	}

	@Override
	public HyperonDomainAttribute getAttribute(final String path, final String attributeCode) {
		HyperonDomainAttribute attr = obj.getAttribute(path, attributeCode);
		// The attribute's owner is the proxy for path, reached through getDomain, so its call path
		// is extended by path rather than being this object's.
		return attr != null ? new HyperonDomainAttributeProxy(attr, getDomain(path)) : null;
	}

	@Override
	public ParamValue getAttributeValue(final String path, final String attributeCode, final ParamContext ctx, final Object... args) {
		// The value is resolved entirely by the wrapped object. No proxy takes part.
		return obj.getAttributeValue(path, attributeCode, ctx, args);
	}

	@Override
	public boolean isRoot() {
		return obj.isRoot();
	}

	@Override
	public boolean isAttrDefined(final String code) {
		return obj.isAttrDefined(code);
	}

	@Override
	public boolean isLocalAttr(final String code) {
		return obj.isLocalAttr(code);
	}

	@Override
	public HyperonDomainAttribute getAttr(String code) {
		// This delegates to getAttribute, so the result is a wrapped attribute, just as
		// getAttribute returns.
		return getAttribute(code);
	}

	@Override
	public String getAttrString(String attrCode, HyperonContext ctx) {
		// The typed getters below return plain values from the wrapped object and need no path
		// context.
		return obj.getAttrString(attrCode, ctx);
	}

	@Override
	public BigDecimal getAttrDecimal(String attrCode, HyperonContext ctx) {
		return obj.getAttrDecimal(attrCode, ctx);
	}

	@Override
	public double getAttrNumber(String attrCode, HyperonContext ctx) {
		return obj.getAttrNumber(attrCode, ctx);
	}

	@Override
	public Integer getAttrInteger(String attrCode, HyperonContext ctx) {
		return obj.getAttrInteger(attrCode, ctx);
	}

	@Override
	public Date getAttrDate(String attrCode, HyperonContext ctx) {
		return obj.getAttrDate(attrCode, ctx);
	}

	@Override
	public boolean getAttrBoolean(String attrCode, HyperonContext ctx) {
		return obj.getAttrBoolean(attrCode, ctx);
	}

	@Override
	public Integer getId() {
		return obj.getId();
	}

	@Override
	public Integer getParentId() {
		return obj.getParentId();
	}

	@Override
	public String getCallPath() {
		return callPath;
	}

	@Override
	public HyperonDomainObjectType getTypeCollection() {
		return obj.getTypeCollection();
	}

	@Override
	public RegionCached getRegion() {
		return obj.getRegion();
	}

	@Override
	public List<Tag> getTagList() {
		return obj.getTagList();
	}

	@Override
	public String getDigest() {
		return obj.getDigest();
	}

	/**
	 * returns wrapped object
	 */
	public HyperonDomainObject unwrap() {
		// This returns the wrapped object itself, which carries no call path.
		return obj;
	}


	/** naprawienie formatu ściezki */
	public static String toPath(final String domainPath) {
		// Null or blank input becomes "/". Otherwise the text is trimmed, given a leading slash
		// and stripped of a trailing one, so " a/b/ " becomes "/a/b".
		if (StringUtils.isBlank(domainPath)) return "/";

		String path = domainPath.trim();
		if (path.equals("/")) return path;

		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/** aglutynacja dwóch ścieżek */
	public static String toPath(final String path1, final String path2) {
		// Both parts are normalised first. A root p1 of "/" is emptied so the join does not start
		// with "//": "/" and "x" give "/x".
		String p1 = toPath(path1);
		String p2 = toPath(path2);
		if (p1.endsWith("/")) {
			p1 = p1.substring(0, p1.length() - 1);
		}
		return toPath(p1 + p2);
	}

	/**
	 * scala całkowity token obiektu
	 *
	 * @param collectionCode token kolekcji
	 * @param elementCode    token obiektu w kolekcji
	 */
	public static String toElement(final String collectionCode, final String elementCode) {
		return DomainTokenResolver.resolveFullToken(collectionCode, elementCode);
	}

	/** odcięcie ostatniego elementu z podanej ściezki */
	public static String rejectLastToken(final String path) {
		// For example, "/a/b" gives "/a", while "/a" cuts to the empty string, which normalises to
		// "/". A path with no slash also gives "/". The path must not be null.
		int lastIx = path.lastIndexOf('/');
		if (lastIx >= 0) return toPath(path.substring(0, lastIx));
		return "/";
	}

	/** ścieżka rodzica */
	public String getParentPath() {
		return rejectLastToken(callPath);
	}

	@Override
	public String toString() {
		// The id, parent and path come from the wrapped object, whereas callPath and profile
		// belong to this proxy.
		return "HyperonDomainObjectProxy[id=" + getId() + ", parent=" + getParentId()
				+ ", callPath=" + callPath + ", path=" + getPath() + ", profile=" + profile + "]";
	}

	public HyperonDomainObjectProxy(final HyperonDomainObject obj,
									final HyperonEngine engine,
									final String profile,
									final String callPath) {
		// obj must not be null, because nearly every method dereferences it.
		this.obj = obj;
		this.engine = engine;
		this.profile = profile;
		this.callPath = callPath;
	}
}
