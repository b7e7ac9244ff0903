package enode.common.datapoint;

import enode.common.interfac.IENodeModule;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the data points owned by modules.
 * A real point (ENodeDataPoint) holds a value and has an ID in the data point
 * database; a reference (ENodeDataPointReference) belongs to another module
 * and is mapped to at most one real point. Mapping is two-sided: a reference
 * knows its real point and the real point lists its references.
 *
 * Points keep Object identity for equals/hashCode.
 */
public abstract class AENodeDataPoint
{
    /** Save attribute names shared by real points and references */
    static final String ATTRIBUTE_TAG_NAME = "tagName";
    /**
     * These attribute names are the save format shared with the load methods. Renaming one makes
     * old projects lose that value.
     */
    static final String ATTRIBUTE_DESCRIPTION = "description";

    /** Row index used by GUI tables to keep their order */
    public int _gui_row;

    /** Module that owns this point */
    protected final IENodeModule ownerModule;

    /** Tag name; may contain "=:=" followed by a range index */
    protected String tagName;

    /** Free-text description */
    protected String description;

    protected AENodeDataPoint(IENodeModule ownerModule, String tagName, String description)
    {
        this.ownerModule = ownerModule;
        this.tagName = tagName;
        this.description = description;
    }

    /**
     * @return true if this is a real point (ENodeDataPoint)
     */
    public boolean isRealPoint()
    {
        // This is an instanceof test, so subclasses of ENodeDataPoint also count as real points.
        return this instanceof ENodeDataPoint;
    }

    /**
     * @return true if this is a reference (ENodeDataPointReference)
     */
    public boolean isReference()
    {
        return this instanceof ENodeDataPointReference;
    }

    /**
     * @return this as a real point, or null if it is a reference
     */
    public ENodeDataPoint asRealPoint()
    {
        return isRealPoint() ? (ENodeDataPoint) this : null;
    }

    /**
     * @return this as a reference, or null if it is a real point
     */
    public ENodeDataPointReference asReference()
    {
        return isReference() ? (ENodeDataPointReference) this : null;
    }

    /**
     * @return true if the exchange type is DATA
     */
    public boolean isData()
    {
        return getExchangeType() == ENodeDataPointExchangeType.DATA;
    }

    /**
     * @return true if the exchange type is a single or multi stage command
     */
    public boolean isCommand()
    {
        ENodeDataPointExchangeType exchangeType = getExchangeType();
        return exchangeType == ENodeDataPointExchangeType.COMMAND_SINGLE_STAGE
                || exchangeType == ENodeDataPointExchangeType.COMMAND_MULTI_STAGE;
    }

    public IENodeModule getOwnerModule()
    {
        return ownerModule;
    }

    public String getTagName()
    {
        return tagName;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * @return data type; may be null
     */
    public abstract ENodeDataPointDataType getDataType();

    /**
     * @return exchange type; may be null
     */
    public abstract ENodeDataPointExchangeType getExchangeType();

    /**
     * @return number of consecutive objects the point covers (at least 1)
     */
    public abstract Integer getRange();

    /**
     * @return number of points mapped to this one
     */
    public int getMappedCount()
    {
        // getMappedList builds a new list on every call.
        return getMappedList().size();
    }

    /**
     * Points mapped to this one: for a real point its references, for a
     * reference its real point (if any). A new list each call, never null.
     * @param <T> element type wanted by the caller
     * @return the mapped points
     */
    public abstract <T extends AENodeDataPoint> ArrayList<T> getMappedList();

    /**
     * @param other another point
     * @return true if this point and other are mapped together
     */
    public boolean isMappedWith(AENodeDataPoint other)
    {
        // contains uses equals, which is object identity here. Two distinct points with the same
        // tag name are not treated as mapped.
        return other != null && getMappedList().contains(other);
    }

    /**
     * A mapping is allowed between a real point and a reference whose
     * required data type and exchange type match the real point.
     * @param other another point
     * @return true if this point and other may be mapped together
     */
    public boolean canMapWith(AENodeDataPoint other)
    {
        // A pair with two real points or two references is never mappable.
        if (other == null || isRealPoint() == other.isRealPoint())
        {
            return false;
        }
        // The check is always made from the reference's side, whichever order the two points are
        // passed in.
        return getReferencePoint(this, other).isCompatibleMap(getRealPoint(this, other));
    }

    /**
     * Write the persistent data of this point as attributes of element.
     * Read back by ENodeDataPoint.loadSaveData / ENodeDataPointReference.loadSaveData.
     * @param document document of element
     * @param element element to write into
     */
    public void getSaveData(Document document, Element element)
    {
        // A null tag name or description is left out, so it loads back as null.
        setAttribute(element, ATTRIBUTE_TAG_NAME, tagName);
        setAttribute(element, ATTRIBUTE_DESCRIPTION, description);
    }

    /**
     * @param p1 a point
     * @param p2 another point
     * @return whichever of the two is a real point, or null if neither is
     */
    public static ENodeDataPoint getRealPoint(AENodeDataPoint p1, AENodeDataPoint p2)
    {
        // p1 is checked first, so when both are real, p1 is returned. A null p1 throws
        // NullPointerException.
        return p1.isRealPoint() ? p1.asRealPoint() : (p2.isRealPoint() ? p2.asRealPoint() : null);
    }

    /**
     * @param p1 a point
     * @param p2 another point
     * @return whichever of the two is a reference, or null if neither is
     */
    public static ENodeDataPointReference getReferencePoint(AENodeDataPoint p1, AENodeDataPoint p2)
    {
        return p1.isReference() ? p1.asReference() : (p2.isReference() ? p2.asReference() : null);
    }

    /**
     * @return the tree location of the owner module (if known) and the tag name
     */
    @Override
    public String toString()
    {
        // With no owner module or tree node, only the tag name is returned.
        String location = (ownerModule == null || ownerModule.getTreeNode() == null)
                ? null : ownerModule.getTreeNode().getTreeLocationStringConcise();
        return (location == null ? "" : location + " : ") + tagName;
    }

    /**
     * Set an attribute (enum constants by name), leaving it out for a null value.
     */
    static void setAttribute(Element element, String name, Object value)
    {
        if (value != null)
        {
            // Enum constants are saved by name(), which getEnumAttribute reads back with
            // Enum.valueOf. Renaming a constant breaks older saved files.
            element.setAttribute(name, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
    }

    /**
     * @return the attribute's value, or null if the element does not have it
     */
    static String getAttribute(Element element, String name)
    {
        // DOM getAttribute returns "" for a missing attribute. The hasAttribute test makes a
        // missing attribute read as null instead.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * @return the enum constant named by the attribute, or null if absent
     */
    static <E extends Enum<E>> E getEnumAttribute(Element element, String name, Class<E> enumClass)
    {
        String value = getAttribute(element, name);
        // An empty value counts as absent. A name matching no constant throws
        // IllegalArgumentException.
        return (value == null || value.isEmpty()) ? null : Enum.valueOf(enumClass, value);
    }

    /**
     * @return the integer value of the attribute, or null if absent
     */
    static Integer getIntegerAttribute(Element element, String name)
    {
        String value = getAttribute(element, name);
        // An empty value counts as absent. Non-numeric text throws NumberFormatException.
        return (value == null || value.isEmpty()) ? null : Integer.valueOf(value);
    }
}
