package enode.common.datapoint;

import enode.common.interfac.IENodeModule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Real data point: created by a module, holds a value and gets a unique ID
 * from the platform's data point database. References of other modules are
 * mapped to it.
 *
 * Bound properties (PropertyChangeListener): "tagName", "range",
 * "functiontype", "pointType" (exchange and data type, old and new value as
 * a list [exchangeType, dataType]) and "mappedList" (fired when references
 * are mapped or unmapped).
 */
public class ENodeDataPoint extends AENodeDataPoint
{
    /**
     * Property names are the keys listeners filter on, so renaming one silently stops those
     * listeners from receiving events.
     */
    private static final String PROP_TAG_NAME = "tagName";
    private static final String PROP_RANGE = "range";
    private static final String PROP_FUNCTIONTYPE = "functiontype";
    private static final String PROP_POINT_TYPE = "pointType";
    private static final String PROP_MAPPED_LIST = "mappedList";

    private static final String ATTRIBUTE_EXCHANGE_TYPE = "exchangeType";
    private static final String ATTRIBUTE_DATA_TYPE = "dataType";
    private static final String ATTRIBUTE_RANGE = "range";
    private static final String ATTRIBUTE_FUNCTIONTYPE = "functionType";
    private static final String ATTRIBUTE_ID = "ID";

    /** The only object allowed to set point IDs (registered by the database) */
    private static Object setIdSecurityObject;

    /**
     * PropertyChangeSupport fires nothing when old and new value are equal and non-null, so
     * setting an unchanged value produces no event.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /** References mapped to this point */
    private final ArrayList<ENodeDataPointReference> mappedList = new ArrayList<>();

    private ENodeDataPointExchangeType exchangeType;
    private ENodeDataPointDataType dataType;
    private Integer range;
    /**
     * The constructor leaves this at 0; copies and loaded points set the field directly, which
     * fires no event.
     */
    private Integer functiontype = 0;
    private IENodeDataPointIdentifier id;

    /**
     * New real point without an ID; the platform gives it one when the owner
     * module adds it (DATA_POINT_ADD event).
     * @param ownerModule module creating the point
     * @param tagName tag name
     * @param description free-text description
     * @param exchangeType exchange type
     * @param dataType data type
     * @param range number of consecutive objects the point covers (null means 1)
     */
    public ENodeDataPoint(IENodeModule ownerModule, String tagName, String description,
            ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType, Integer range)
    {
        super(ownerModule, tagName, description);
        this.exchangeType = exchangeType;
        this.dataType = dataType;
        // A null range becomes 1, so the range of a real point is never null.
        this.range = (range == null) ? 1 : range;
    }

    @Override
    public ENodeDataPointDataType getDataType()
    {
        return dataType;
    }

    @Override
    public ENodeDataPointExchangeType getExchangeType()
    {
        return exchangeType;
    }

    @Override
    public Integer getRange()
    {
        return range;
    }

    /**
     * @param range number of consecutive objects the point covers (null means 1)
     */
    public void setRange(Integer range)
    {
        Integer oldRange = this.range;
        this.range = (range == null) ? 1 : range;
        // The old value is never null, so an unchanged range fires no event.
        propertyChangeSupport.firePropertyChange(PROP_RANGE, oldRange, this.range);
    }

    /**
     * @param tagName new tag name
     */
    public void setTagName(String tagName)
    {
        String oldTagName = this.tagName;
        this.tagName = tagName;
        propertyChangeSupport.firePropertyChange(PROP_TAG_NAME, oldTagName, tagName);
    }

    /**
     * @return function-type code given by the owner module (e.g. a Modbus
     * function code; 3 and 4 are registers), 0 if not set
     */
    public Integer getFunctiontype()
    {
        return functiontype;
    }

    /**
     * @param functiontype function-type code (null means 0)
     */
    public void setFunctiontype(Integer functiontype)
    {
        Integer oldFunctiontype = this.functiontype;
        this.functiontype = (functiontype == null) ? 0 : functiontype;
        propertyChangeSupport.firePropertyChange(PROP_FUNCTIONTYPE, oldFunctiontype, this.functiontype);
    }

    /**
     * Change exchange and data type; fires "pointType", on which the
     * database gives the point a new ID or refuses the change.
     * @param exchangeType new exchange type
     * @param dataType new data type
     */
    public void changePointType(ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType)
    {
        // Both types go into one list so listeners get a single event for the pair. Lists compare
        // element by element, so changing to the same pair fires nothing.
        Object oldType = Arrays.asList(this.exchangeType, this.dataType);
        this.exchangeType = exchangeType;
        this.dataType = dataType;
        propertyChangeSupport.firePropertyChange(PROP_POINT_TYPE, oldType, Arrays.asList(exchangeType, dataType));
    }

    // ---------------------------------------------------------------- ID

    /**
     * @return database ID, null while the point is not in the database
     */
    public IENodeDataPointIdentifier getID()
    {
        return id;
    }

    /**
     * Set or clear (null) the database ID.
     * @param id new ID
     * @param securityObject the token registered with setSetIdSecurityObject
     * @throws SecurityException if securityObject is not the registered token
     */
    public void setID(IENodeDataPointIdentifier id, Object securityObject)
    {
        // The check comes first, so a refused call leaves the current ID in place.
        checkSecurityObject(securityObject);
        this.id = id;
    }

    /**
     * Register the only token allowed to set IDs; the first registration wins.
     * @param securityObject token to register
     * @return the registered token
     */
    public static synchronized Object setSetIdSecurityObject(Object securityObject)
    {
        // Later calls leave the first token in place and return it. A caller can compare the
        // result with its own token to learn whether it was registered. Registering null leaves
        // the slot empty.
        if (setIdSecurityObject == null)
        {
            setIdSecurityObject = securityObject;
        }
        return setIdSecurityObject;
    }

    /**
     * @return the registered token (null if none is registered yet)
     */
    public static synchronized Object getSetIdSecurityObject()
    {
        return setIdSecurityObject;
    }

    private static void checkSecurityObject(Object securityObject)
    {
        // The null test is needed: before any registration the registered token is null, and null
        // would otherwise match it. Tokens are compared by identity, not equals.
        if (securityObject == null || securityObject != getSetIdSecurityObject())
        {
            throw new SecurityException("Data point ID can only be set by the data point database");
        }
    }

    /**
     * @return the ID as "deviceID,objectClass,objectNumber", null without ID
     */
    public String getPointIdentifier()
    {
        return (id == null) ? null : id.asUniqueString();
    }

    /**
     * @return object number assigned to the point for mapping, 0 without ID
     */
    public int getMapping_ObjectNumber()
    {
        return (id == null) ? 0 : id.getMappingObjectNumber();
    }

    // ---------------------------------------------------------------- mapping

    @Override
    public ArrayList<ENodeDataPointReference> getMappedList()
    {
        // This is a copy, so callers cannot change the mapping through it, and their iteration is
        // not broken by later mapping changes.
        return new ArrayList<>(mappedList);
    }

    /**
     * @param module a module
     * @return true if a reference owned by module is mapped to this point
     */
    public boolean isMappedWithModule(IENodeModule module)
    {
        for (ENodeDataPointReference reference : mappedList)
        {
            // Owners are compared by identity.
            if (reference.getOwnerModule() == module)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Map the reference to this point, unmapping it from any other real point.
     * @param reference a reference compatible with this point
     * @throws IllegalArgumentException if it is not a compatible reference
     */
    public void addMapping(AENodeDataPoint reference)
    {
        // The null test must come first, because the other checks call methods on the reference.
        if (reference == null || !reference.isReference() || !reference.asReference().isCompatibleMap(this))
        {
            throw new IllegalArgumentException("Cannot map " + reference + " to " + this);
        }
        // Mapping a reference that is already here changes nothing and fires no event.
        if (link(reference.asReference()))
        {
            fireMappedListChanged();
        }
    }

    /**
     * Map the reference to this point while a project is loading, without
     * checks or events.
     * @param reference reference to map
     * @param securityObject the token registered with setSetIdSecurityObject
     */
    public void addMapping_loading(ENodeDataPointReference reference, Object securityObject)
    {
        checkSecurityObject(securityObject);
        // This point fires no event. If the reference was mapped to another point, that point's
        // removeMapping still fires there.
        link(reference);
    }

    /**
     * Map the reference to this point while a configuration is opened,
     * without checks.
     * @param reference reference to map
     * @param securityObject the token registered with setSetIdSecurityObject
     * @param fireUpdate true to tell listeners that the mapped list changed
     */
    public void addMapping_loadingForOpenConfig(ENodeDataPointReference reference, Object securityObject, boolean fireUpdate)
    {
        checkSecurityObject(securityObject);
        link(reference);
        if (fireUpdate)
        {
            fireMappedListChanged();
        }
    }

    /**
     * Create a reference owned by ownerModule that requires this point's
     * types and is mapped to this point.
     * @param ownerModule owner of the new reference
     * @return the new reference
     */
    public ENodeDataPointReference createNewMapping(IENodeModule ownerModule)
    {
        // The reference requires exactly this point's types, so the compatibility check in
        // addMapping passes.
        ENodeDataPointReference reference = new ENodeDataPointReference(ownerModule, tagName, description, exchangeType, dataType);
        addMapping(reference);
        return reference;
    }

    /**
     * Unmap all references from this point.
     */
    public void removeAllMapping()
    {
        // An empty list fires no event.
        if (!mappedList.isEmpty())
        {
            // The loop runs over a copy because unlink removes each reference from mappedList
            // during the loop. unlink fires nothing, so listeners get one event for the whole
            // removal.
            for (ENodeDataPointReference reference : new ArrayList<>(mappedList))
            {
                reference.unlink();
            }
            fireMappedListChanged();
        }
    }

    /**
     * Two-sided link of reference to this point.
     * @return true if the mapping is new
     */
    boolean link(ENodeDataPointReference reference)
    {
        // This early return keeps a reference from appearing twice in mappedList.
        if (reference.getReference() == this)
        {
            return false;
        }
        // This must run before setReferenceField. It removes the reference from its previous
        // point, and that point fires its event, so a reference is in at most one mappedList.
        reference.removeMapping();
        reference.setReferenceField(this);
        mappedList.add(reference);
        return true;
    }

    /**
     * Called by a reference that unmaps itself from this point.
     */
    void removeReference(ENodeDataPointReference reference)
    {
        // Only this side is cleared; the caller, unlink, clears the reference's field.
        mappedList.remove(reference);
    }

    void fireMappedListChanged()
    {
        // The old value is null, so the event always fires even if the list looks unchanged.
        propertyChangeSupport.firePropertyChange(PROP_MAPPED_LIST, null, getMappedList());
    }

    // ---------------------------------------------------------------- copies, listeners, saving

    /**
     * @return a copy with owner, tag name, description, types, range and
     * function type, without ID, mappings or listeners
     */
    public ENodeDataPoint cloneBasicDetails()
    {
        ENodeDataPoint copy = new ENodeDataPoint(ownerModule, tagName, description, exchangeType, dataType, range);
        // The field is set directly; range is already non-null and goes through the constructor.
        copy.functiontype = functiontype;
        return copy;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void getSaveData(Document document, Element element)
    {
        super.getSaveData(document, element);
        setAttribute(element, ATTRIBUTE_EXCHANGE_TYPE, exchangeType);
        setAttribute(element, ATTRIBUTE_DATA_TYPE, dataType);
        setAttribute(element, ATTRIBUTE_RANGE, range);
        setAttribute(element, ATTRIBUTE_FUNCTIONTYPE, functiontype);
        // The ID is saved here but loadSaveData does not restore it; loadIDString reads it
        // separately.
        setAttribute(element, ATTRIBUTE_ID, getPointIdentifier());
    }

    /**
     * Recreate a real point (without ID and mappings) from the element
     * written by getSaveData.
     * @param element the element
     * @param ownerModule owner of the point
     * @return the point
     */
    public static ENodeDataPoint loadSaveData(Element element, IENodeModule ownerModule)
    {
        // If the range attribute yields null, the constructor turns it into 1.
        ENodeDataPoint dataPoint = new ENodeDataPoint(ownerModule,
                getAttribute(element, ATTRIBUTE_TAG_NAME),
                getAttribute(element, ATTRIBUTE_DESCRIPTION),
                getEnumAttribute(element, ATTRIBUTE_EXCHANGE_TYPE, ENodeDataPointExchangeType.class),
                getEnumAttribute(element, ATTRIBUTE_DATA_TYPE, ENodeDataPointDataType.class),
                getIntegerAttribute(element, ATTRIBUTE_RANGE));
        Integer savedFunctiontype = getIntegerAttribute(element, ATTRIBUTE_FUNCTIONTYPE);
        // A missing function type gives 0, the same as the constructor default.
        dataPoint.functiontype = (savedFunctiontype == null) ? 0 : savedFunctiontype;
        return dataPoint;
    }

    /**
     * @param element element written by getSaveData
     * @return the saved ID "deviceID,objectClass,objectNumber", or null
     */
    public static String loadIDString(Element element)
    {
        String idString = getAttribute(element, ATTRIBUTE_ID);
        // An empty attribute is treated the same as a missing one.
        return (idString == null || idString.isEmpty()) ? null : idString;
    }

    /**
     * @return location and tag name followed by the ID
     */
    @Override
    public String toString()
    {
        return super.toString() + " [" + (id == null ? "-" : id.asUniqueString()) + "]";
    }
}
