package enode.common.datapoint;

import enode.common.interfac.IENodeModule;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reference of a module to a real point of another module (client side).
 * It is mapped to at most one real point, whose exchange and data type must
 * match the reference's required types (a null required type accepts any).
 */
public class ENodeDataPointReference extends AENodeDataPoint
{
    private static final String ATTRIBUTE_REQUIRED_EXCHANGE_TYPE = "requiredExchangeType";
    private static final String ATTRIBUTE_REQUIRED_DATA_TYPE = "requiredDataType";
    private static final String ATTRIBUTE_MAPPED_ID = "mappedID";

    /**
     * Required types never change after construction; isCompatibleMap always checks against them.
     */
    private final ENodeDataPointExchangeType requiredExchangeType;
    private final ENodeDataPointDataType requiredDataType;

    /** The real point this reference is mapped to, or null */
    private ENodeDataPoint reference;

    /**
     * New unmapped reference.
     * @param ownerModule module creating the reference
     * @param tagName tag name
     * @param description free-text description
     * @param requiredExchangeType exchange type a real point must have (null = any)
     * @param requiredDataType data type a real point must have (null = any)
     */
    public ENodeDataPointReference(IENodeModule ownerModule, String tagName, String description,
            ENodeDataPointExchangeType requiredExchangeType, ENodeDataPointDataType requiredDataType)
    {
        super(ownerModule, tagName, description);
        this.requiredExchangeType = requiredExchangeType;
        this.requiredDataType = requiredDataType;
    }

    /**
     * @return the mapped real point's data type, else the required data type
     */
    @Override
    public ENodeDataPointDataType getDataType()
    {
        // Once mapped, the reference reports the real point's type. This can differ from the
        // required type after changePointType, or after setReference, which skips the type check.
        return (reference == null) ? requiredDataType : reference.getDataType();
    }

    /**
     * @return the mapped real point's exchange type, else the required exchange type
     */
    @Override
    public ENodeDataPointExchangeType getExchangeType()
    {
        return (reference == null) ? requiredExchangeType : reference.getExchangeType();
    }

    /**
     * @return the mapped real point's range, 1 if not mapped
     */
    @Override
    public Integer getRange()
    {
        // Unmapped references report a range of 1, the same default a real point uses.
        return (reference == null) ? Integer.valueOf(1) : reference.getRange();
    }

    public ENodeDataPointDataType getRequiredDataType()
    {
        return requiredDataType;
    }

    public ENodeDataPointExchangeType getRequiredExchangeType()
    {
        return requiredExchangeType;
    }

    /**
     * @return the real point this reference is mapped to, or null
     */
    public ENodeDataPoint getReference()
    {
        return reference;
    }

    /**
     * Map this reference to realPoint (both sides, without type checks);
     * null unmaps it.
     * @param realPoint the real point
     */
    public void setReference(ENodeDataPoint realPoint)
    {
        // Neither branch checks types. Mapping fires no event on the new point; only the point
        // being left fires one.
        if (realPoint == null)
        {
            removeMapping();
        }
        else
        {
            realPoint.link(this);
        }
    }

    public boolean hasReference()
    {
        return reference != null;
    }

    public boolean isMapped()
    {
        return reference != null;
    }

    /**
     * @param realPoint a real point
     * @return true if realPoint has the required exchange and data type
     */
    public boolean isCompatibleMap(ENodeDataPoint realPoint)
    {
        // A null required type matches any type. A null point is never compatible.
        return realPoint != null
                && (requiredDataType == null || requiredDataType == realPoint.getDataType())
                && (requiredExchangeType == null || requiredExchangeType == realPoint.getExchangeType());
    }

    /**
     * Unmap this reference from its real point (both sides).
     */
    public void removeMapping()
    {
        // The point is kept in a local because unlink clears the field. The event fires after
        // unlinking, so listeners see the updated list.
        ENodeDataPoint realPoint = reference;
        if (realPoint != null)
        {
            unlink();
            realPoint.fireMappedListChanged();
        }
    }

    /**
     * Unmap both sides without events.
     */
    void unlink()
    {
        // Calling this again, or on an unmapped reference, does nothing.
        if (reference != null)
        {
            // The point must be told before the field is cleared, or it can no longer be reached.
            reference.removeReference(this);
            reference = null;
        }
    }

    /**
     * Called by the real point when it links this reference.
     */
    void setReferenceField(ENodeDataPoint realPoint)
    {
        // Only this side is set; link adds the reference to the point's list.
        this.reference = realPoint;
    }

    /**
     * @return ID "deviceID,objectClass,objectNumber" of the mapped real
     * point, or null if not mapped or the real point has no ID
     */
    public String getPointIdentifier()
    {
        return (reference == null) ? null : reference.getPointIdentifier();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AENodeDataPoint> ArrayList<T> getMappedList()
    {
        // The list holds zero or one element. The cast is unchecked, so a T that is not a
        // supertype of ENodeDataPoint fails only when the element is used.
        ArrayList<T> list = new ArrayList<>();
        if (reference != null)
        {
            list.add((T) reference);
        }
        return list;
    }

    /**
     * @return a copy with owner, tag name, description and required types,
     * not mapped
     */
    public ENodeDataPointReference cloneBasicDetails()
    {
        return new ENodeDataPointReference(ownerModule, tagName, description, requiredExchangeType, requiredDataType);
    }

    @Override
    public void getSaveData(Document document, Element element)
    {
        super.getSaveData(document, element);
        setAttribute(element, ATTRIBUTE_REQUIRED_EXCHANGE_TYPE, requiredExchangeType);
        setAttribute(element, ATTRIBUTE_REQUIRED_DATA_TYPE, requiredDataType);
        // This is null when the reference is unmapped or the point has no ID. Such a mapping is
        // not kept in the saved data.
        setAttribute(element, ATTRIBUTE_MAPPED_ID, getPointIdentifier());
    }

    /**
     * Recreate an unmapped reference from the element written by getSaveData.
     * The mapping is restored by the platform from loadMappedID once all
     * points are loaded.
     * @param element the element
     * @param ownerModule owner of the reference
     * @param isLoadingProject true while a whole project is loaded (the
     * saved data is the same in both cases)
     * @return the reference
     */
    public static ENodeDataPointReference loadSaveData(Element element, IENodeModule ownerModule, boolean isLoadingProject)
    {
        return new ENodeDataPointReference(ownerModule,
                getAttribute(element, ATTRIBUTE_TAG_NAME),
                getAttribute(element, ATTRIBUTE_DESCRIPTION),
                getEnumAttribute(element, ATTRIBUTE_REQUIRED_EXCHANGE_TYPE, ENodeDataPointExchangeType.class),
                getEnumAttribute(element, ATTRIBUTE_REQUIRED_DATA_TYPE, ENodeDataPointDataType.class));
    }

    /**
     * @param element element written by getSaveData
     * @return saved ID "deviceID,objectClass,objectNumber" of the real point
     * the reference was mapped to, or null
     */
    public static String loadMappedID(Element element)
    {
        String mappedID = getAttribute(element, ATTRIBUTE_MAPPED_ID);
        // An empty attribute is treated the same as a missing one.
        return (mappedID == null || mappedID.isEmpty()) ? null : mappedID;
    }

    /**
     * @return location and tag name followed by the mapped real point's ID
     */
    @Override
    public String toString()
    {
        String mappedID = getPointIdentifier();
        // A mapping to a point without an ID also shows as "-".
        return super.toString() + " -> [" + (mappedID == null ? "-" : mappedID) + "]";
    }
}
