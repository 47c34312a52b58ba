/*
 * Read interface of a node in the domain tree. It covers navigation to the parent, children and
 * relative paths, lookup of attributes set on the node itself or defined by its type, and typed
 * getters that evaluate an attribute under a HyperonContext.
 */
package pl.dormezo.hyperon.runtime.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.smartparam.engine.core.context.ParamContext;
import org.smartparam.engine.core.output.ParamValue;

import pl.dormezo.hyperon.runtime.core.HyperonContext;

public interface HyperonDomainObject {

    /**
     * Resolves a '/'-separated path of COLLECTION[CODE] tokens relative to this object;
     * DomainObject returns null at the first unknown token.
     */
    HyperonDomainObject getDomain(String objectPath);

    String getCode();

    String getName();

    String getTypeCode();

    String getTypeName();

    String getPath();

    String getCallPath();

    Integer getId();

    Integer getParentId();

    boolean isRoot();

    HyperonDomainObject getParent();

    HyperonDomainObject getChild(String collection, String code);

    List<HyperonDomainObject> getChildren(String collection);

    /**
     * In DomainObject this and getAttr both read only the object's own attributes.
     */
    HyperonDomainAttribute getAttribute(String code);

    HyperonDomainAttribute getAttr(String code);

    HyperonDomainAttribute getAttribute(String path, String code);

    List<HyperonDomainAttribute> getAttributes();

    HyperonDomainAttribute getDynamicAttribute(String code);

    List<HyperonDomainAttribute> getDynamicAttributes();

    /**
     * DomainObject checks the own attribute first, then the type attribute.
     */
    Optional<HyperonDomainAttribute> getFromAllAttributes(String code);

    ParamValue getAttributeValue(String path, String code, ParamContext ctx, Object... args);

    boolean isAttrSet(String code);

    boolean isAttrDefined(String code);

    boolean isLocalAttr(String code);

    String getAttrString(String code, HyperonContext ctx);

    BigDecimal getAttrDecimal(String code, HyperonContext ctx);

    /**
     * DomainObject returns 0 when the decimal value is null.
     */
    double getAttrNumber(String code, HyperonContext ctx);

    Integer getAttrInteger(String code, HyperonContext ctx);

    Date getAttrDate(String code, HyperonContext ctx);

    /**
     * DomainObject returns false unless the value is exactly TRUE.
     */
    boolean getAttrBoolean(String code, HyperonContext ctx);

    HyperonDomainObjectType getTypeCollection();

    RegionCached getRegion();

    List<Tag> getTagList();

    String getDigest();
}
