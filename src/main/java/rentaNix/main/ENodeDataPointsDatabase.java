package rentaNix.main;

import rentaNix.datapoints.ENodeDataPointIdentifier;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Class representing the in-memory container for all the data point objects
 * contained in a configuration.
 * Data points in the database have a unique ID assigned to them, made of
 * the device ID, the binary object class and the object number.
 * 
 * Also provides access to data points referred to by unique ID and provides methods
 * to manipulate the mappings between data points.
 */
public class ENodeDataPointsDatabase
{
    public static final int NUMBER_HIDDEN_RESERVED_POINTS = 10;

    public static final int MINIMUM_POINTS_TO_ALLOCATE = 99;

    /*
     * The first object number to use for points.
     * Starting point that an object number is automatically assigned for
     * points that does not provide an object number itself.
     * Lower object numbers are only used for points given an explicit object number.
     */
    public static final int UNRESERVED_OBJECT_NUMBER_START =
            ENodeDataPointsDatabase.MINIMUM_POINTS_TO_ALLOCATE + 1;

    /** Resource bundle for main eNode strings */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /** Security object used to control the ID of a data point */
    private static final Object setIdSecurityObject = ENodeDataPoint.setSetIdSecurityObject(new Object());

    /** eNode modules settings manager */
    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;
    
    /** Data point storage */
    private final PointStorage pointStorage;

    public ENodeDataPointsDatabase(ENodeModuleSettingsManager eNodeModuleSettingsManager)
    {
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;
        pointStorage = new PointStorage();
    }

    /**
     * Is the supplied data point currently in the database
     * 
     * @param dataPoint eNode data point to query.
     * @return True if the data point is in the database, otherwise false.
     */
    public boolean isInDatabase(ENodeDataPoint dataPoint)
    {
        // Membership is judged only by the ID, which putDataPoint sets and removeDataPoint clears.
        return dataPoint.getID() != null;
    }

    /**
     * Get the data point (if any) that has the supplied point ID contained
     * in the supplied string.
     * 
     * @param idString The ID String in the form
     * <deviceID>,<one-based binary objectClass>,<one-based pointNuber>
     * 
     * @return The ENodeDataPoint that has that ID, or null if no data point
     * with that ID exists in the database.
     */
    public ENodeDataPoint getDataPointById(String idString)
    {
        return pointStorage.getDataPoint(new ENodeDataPointIdentifier(idString));
    }
    
    /**
     * Get the data point (if any) that has the supplied point ID.
     * 
     * @param position The ID of the point to return.
     *
     * @return The ENodeDataPoint that has that ID, or null if no data point
     * with that ID exists in the database.
     */
    public ENodeDataPoint getDataPointById(IENodeDataPointIdentifier position)
    {
        return pointStorage.getDataPoint(position);
    }

    /**
     * Create a hash representing the points and mappings in this database.
     * The hash is a function of:
     *  - the sequence of the point IDs
     *  - the range of each point
     *  - the device ID, application ID and module save ID of each mapped point.
     * @return An MD5 hash of important point settings in this configuration,
     * or "error" if the hash could not be created.
     */
    public String generateHash()
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            String hash;
            try
            {                
                // Storage iterates by device ID, then object class, then object number, so equal
                // contents always hash the same regardless of insertion order.
                for(ENodeDataPoint dataPoint : pointStorage.calculateAllDataPoints())
                {
                    sb.append('#');
                    sb.append(dataPoint.getID().asUniqueString());
                    sb.append('$');
                    sb.append(dataPoint.getRange());
                    for(ENodeDataPointReference mapped : dataPoint.getMappedList())
                    {
                        sb.append('|');
                        sb.append(eNodeModuleSettingsManager.getDeviceSettings(mapped.getOwnerModule()).getDeviceID());
                        sb.append('_');
                        sb.append(eNodeModuleSettingsManager.getApplicationInformation(mapped.getOwnerModule()).getApplicationID());
                        sb.append('_');
                        sb.append(mapped.getOwnerModule().getENodeModuleInformation().getModuleID().getSaveID());
                    }
                    // Long input is fed to the digest in chunks of just over 10000 characters. MD5
                    // over the chunks equals MD5 over the whole text, so chunking does not change
                    // the hash.
                    if(sb.length() > 10000)
                    {
                        digest.update(sb.toString().getBytes(StandardCharsets.UTF_8));
                        sb = new StringBuilder();
                    }
                }
                byte[] data = digest.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
                // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a
                // digest whose first byte is 0x0a gives 31 hex digits, not 32.
                hash = new BigInteger(1, data).toString(16);
            }
            catch(Exception ex)
            {
                byte[] data = digest.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
                hash = new BigInteger(1, data).toString(16);                
                // Any failure while building the text, for example a mapped module without
                // settings, makes the result the literal "error", and the failure is logged.
                hash = "error";
                ENodeLogger.log(Level.SEVERE, "Failed to create data base hash", ex);
            }
            return(hash);
        }
        catch(NoSuchAlgorithmException ex)
        {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Ensure that the supplied module still contains points with valid
     * IDs in the database.
     * Assigns new IDs to points whose device ID no longer matches the device
     * of the module.
     * @param module
     */
     
    public void revalidateModule(IENodeModule module)
    {
        // Only ADH applications are revalidated; points of other modules keep their IDs.
        if(module.getENodeModuleInformation().isADHApplication())
        {
            int newDeviceID = getDeviceID(module);
            for(AENodeDataPoint adataPoint : module.getDataPoints())
            {
                if(adataPoint.isRealPoint())
                {
                    ENodeDataPoint dataPoint = adataPoint.asRealPoint();
                    if(dataPoint.getID().getDeviceID() != newDeviceID)
                    {
                        // A null object number means the point gets the first free automatic
                        // number from 100 on the new device, not its old number.
                        assignDataPointNewID(dataPoint, null);
                    }
                }
            }
        }
    }

    /**
     * Add a data point to the database. The data point is assigned
     * an ID according to current database rules.
     *
     * @param in_dataPoint The data point to add to the database. Must not
     * already have an ID.
     * @param objectNumber object number to register point. Null if value
     * should be allocated automatically.
     *
     * @throws ENodeRuntimeException If data point limit reached or
     * objectNumber already used as point ID
     * @throws RuntimeException If the data point already has an ID
     */
    public void addDataPoint(AENodeDataPoint in_dataPoint, Integer objectNumber)
    {
        // Reference points have no ID and are ignored.
        if (in_dataPoint.isRealPoint())
        {
            ENodeDataPoint dataPoint = (ENodeDataPoint) in_dataPoint;
            if (dataPoint.getID() != null)
            {
                String message = eNodeBundle.getString("ATTEMPTING TO ADD A DATA POINT WHICH HAS AN ID ALREADY SET.");
                throw new RuntimeException(message + "   " + dataPoint);
            }
            assignDataPointNewID(dataPoint, objectNumber);
        }
    }

    /**
     * Can the supplied data point be successfully added to the database.
     * @param in_dataPoint
     * @param objectNumber
     * @return True if the data point can be added, otherwise false.
     */
    public boolean canAddDataPoint(AENodeDataPoint in_dataPoint, Integer objectNumber)
    {
        if(in_dataPoint.isRealPoint())
        {
            ENodeDataPoint dataPoint = (ENodeDataPoint) in_dataPoint;
            // Reference points are always addable; real points need no ID and a free slot.
            return dataPoint.getID() == null && pointStorage.getFreeStoragePosition(dataPoint, objectNumber) != null;
        }
        return true;
    }

    /**
     * Assign a new ID to the supplied data point.
     *
     * Used:
     *  - for adding a data point to the database
     *  - when the device of the point's module has changed.
     *
     * @param dataPoint
     * @param objectNumber object number to register point. Null if value
     * should be allocated automatically.
     *
     * @throws ENodeRuntimeException If data point limit reached or
     * objectNumber already used as point ID
     */
    private void assignDataPointNewID(ENodeDataPoint dataPoint, Integer objectNumber)
        throws ENodeRuntimeException
    {
       
        ENodeDataPointIdentifier newID = pointStorage.getFreeStoragePosition(dataPoint, objectNumber);
        
        
        if (newID != null)
        {
            // This frees the old slot when an ID already exists and does nothing for a new point.
            // The new position is chosen while the old slot is still occupied.
            pointStorage.removeStorageDataPoint(dataPoint.getID());
            pointStorage.putDataPoint(newID, dataPoint);
        }
        else
        {
            String message;
            // The message tells apart an exhausted automatic range from an explicit number already
            // in use.
            if (objectNumber == null)
            {
                message = eNodeBundle.getString("DATA POINT LIMIT REACHED");
                message += "  " + dataPoint;
            }
            else
            {
                message = eNodeBundle.getString("FAILED TO ADD DATA POINT WITH SPECIFIED OBJECT NUMBER.");
                message += objectNumber + "   " + dataPoint;
            }
            throw new ENodeRuntimeException(message);
        }
    }

  /**
   * Add a data point to the database using the supplied ID.
   * @param in_dataPoint Data point to add.
   * @param idString The string representing the unique Id of the data point
   * @throws IllegalArgumentException If a data point with that ID is already
   * in the database.
   */
    public void addDataPoint_loading(AENodeDataPoint in_dataPoint, String idString)
    {
        if (in_dataPoint.isRealPoint())
        {
            ENodeDataPoint dataPoint = in_dataPoint.asRealPoint();
            // Loading keeps the ID from the file, but refuses an ID already present. putDataPoint
            // then rejects an out-of-bounds ID.
            if (this.getDataPointById(idString) != null)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        eNodeBundle.getString("DATA POINT WITH THAT ID IS ALREADY IN THE DATABASE {0}"), 
                        idString));
            }
            pointStorage.putDataPoint(new ENodeDataPointIdentifier(idString), dataPoint);
        }
    }

    /**
     * Remove the supplied data points from the database.
     * @param dataPointList The list if data points containing no duplicates
     */
    public void removeDataPoints(Collection<AENodeDataPoint> dataPointList)
    {
        // A point not in the database throws partway through, and the points before it stay
        // removed.
        for (AENodeDataPoint dataPoint : dataPointList)
        {
            removeDataPoint(dataPoint);
        }
    }
    
    /**
     * Remove the supplied data point from the database.
     * For a reference point only its mapping is removed.
     *
     * @param in_dataPoint The dataPoint to remove.
     */
    public void removeDataPoint(AENodeDataPoint in_dataPoint)
    {
        if (in_dataPoint.isRealPoint())
        {
            if (!isInDatabase(in_dataPoint.asRealPoint()))
            {
                String message = eNodeBundle.getString("CANNOT REMOVE A POINT WHICH IS NOT IN THE DATABASE.");
                throw new RuntimeException(message + "  " + in_dataPoint);
            }
            ENodeDataPoint dataPoint = (ENodeDataPoint)in_dataPoint;
            // Mappings go first and the storage slot is freed while the ID is still set; the ID is
            // cleared last, which makes isInDatabase false.
            dataPoint.removeAllMapping();
            pointStorage.removeStorageDataPoint(dataPoint.getID());
            dataPoint.setID(null, setIdSecurityObject);
        }
        else
        {
            // A reference point has no storage slot, so only its own mapping is dropped.
            in_dataPoint.asReference().removeMapping();
        }
    }

    /**
     * Can two points be mapped given their known types.
     * @param point1
     * @param point2
     * @return True if the two points can be mapped either way round.
     * The reference point is queried for compatibility with the real point.
     */
    public boolean canMap(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        // Exactly one point must be real and the other a reference; two points of the same kind
        // never map.
        if(point1.isRealPoint() == point2.isRealPoint())
        {
            return false;
        }
        else
        {
            if(point1.isRealPoint())
            {
                return point2.asReference().isCompatibleMap(point1.asRealPoint());
            }
            else
            {
                return point1.asReference().isCompatibleMap(point2.asRealPoint());
            }
        }
    }

    public void addMapping(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        if(canMap(point1, point2))
        {
            if(point1.isRealPoint())
            {
                // The mapping is always added on the real point, with the reference as argument.
                point1.asRealPoint().addMapping(point2.asReference());
            }
            else
            {
                point2.asRealPoint().addMapping(point1.asReference());
            }
        }
    }

    public void addMapping_loading(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        // Loading skips the canMap check that addMapping applies.
        if (point1.isRealPoint())
        {
            point1.asRealPoint().addMapping_loading(point2.asReference(), setIdSecurityObject);
        }
        else
        {
            point2.asRealPoint().addMapping_loading(point1.asReference(), setIdSecurityObject);
        }
    }

    public void addMapping_loadingForOpenConfig(AENodeDataPoint point1, AENodeDataPoint point2, boolean fireUpdate)
    {
        // point2 must be the real point and point1 the reference; there is no swap and no
        // compatibility check.
        point2.asRealPoint().addMapping_loadingForOpenConfig(point1.asReference(), setIdSecurityObject, fireUpdate);
    }

    public void removeMapping(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        if(isMapped(point1, point2))
        {
            // Unmapping always goes through the reference side.
            if(point1 instanceof ENodeDataPointReference)
            {
                ((ENodeDataPointReference)point1).removeMapping();
            }
            else if(point2 instanceof ENodeDataPointReference)
            {
                ((ENodeDataPointReference)point2).removeMapping();
            }
        }
    }

    public boolean isMapped(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        if (point1.isReference() == point2.isReference())
        {
            return false;
        }
        else
        {
            if (point1.isReference())
            {
                // Identity comparison: the reference must point at this exact object.
                return point1.asReference().getReference() == point2;
            }
            else
            {
                return point2.asReference().getReference() == point1;
            }
        }
    }

    /**
     * Would the proposed mapping replace an existing mapping to this
     * reference data point.
     * @param point1
     * @param point2
     * @return True if mapping would replace existing mapping. Otherwise false.
     */
    public boolean addMappingWouldRemoveExistingReference(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        // Unlike canMap, this throws rather than returning false for an unmappable pair.
        if(canMap(point1, point2))
        {
            ENodeDataPoint realPoint = AENodeDataPoint.getRealPoint(point1, point2);
            ENodeDataPointReference newReferencePoint = AENodeDataPoint.getReferencePoint(point1, point2);
            if(newReferencePoint.isMapped())
            {
                // Mapping a reference again to the real point it already has is not a replacement.
                if(newReferencePoint.isMappedWith(realPoint))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            String message = eNodeBundle.getString("CANNOT MAP {0}, {1}");
            throw new IllegalArgumentException(MessageFormat.format(message, point1, point2));
        }
    }

    /**
     * Would the proposed mapping replace an existing mapping between the
     * real point and the module owning the reference point.
     * 
     * @param point1 point with mapping
     * @param point2 point to be mapped with point1
     * @return true if the proposal should be rejected because it would
     * remove an existing mapping
     * 
     * @throws IllegalArgumentException if !canMap(point1, point2)
     */
    public boolean addMappingWouldRemoveRealMap(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        if (canMap(point1, point2))
        {
            ENodeDataPoint realPoint = AENodeDataPoint.getRealPoint(point1, point2);
            ENodeDataPointReference referencePoint = AENodeDataPoint.getReferencePoint(point1, point2);            
            return addMappingWouldRemoveRealMap(realPoint, referencePoint.getOwnerModule());
        }
        else
        {
            String message = eNodeBundle.getString("CANNOT MAP {0}, {1}");
            throw new IllegalArgumentException(MessageFormat.format(message, point1, point2));
        }
    }
    
    /**
     * Would adding a mapping from the supplied real point to the supplied
     * module remove an existing mapping. The real point is considered mapped
     * already if it has a mapping on that module, unless the 50MB case applies
     * to a module that accepts multiple mappings of a single data point.
     * @param point1
     * @param referenceOwnerModule
     * @return true if add mapping would remove existing real map otherwise false
     * @throws IllegalArgumentException if point1 is not a real point
     */
    public boolean addMappingWouldRemoveRealMap(AENodeDataPoint point1, IENodeModule referenceOwnerModule)
    {        
        if (point1.isRealPoint())
        {
            ENodeDataPoint realPoint = point1.asRealPoint();
            // singular and already mapped with?
            if (referenceOwnerModule.shouldRejectMultipleMappingsOfSingleDataPoint())
            {
               
                return realPoint.isMappedWithModule(referenceOwnerModule);
            }
            
            // not singular and the 50MB case applies, so the mapping can be added
            if (Case50MBCheck(realPoint, referenceOwnerModule))
            {
                return false;
            }
            
            // in all other cases yes
            return realPoint.isMappedWithModule(referenceOwnerModule);
        }
        else
        {
            String message = eNodeBundle.getString("CANNOT MAP {0}, {1}");
            throw new IllegalArgumentException(MessageFormat.format(message, point1, referenceOwnerModule));
        }
    }
    
    /**
     * Checks whether the real point is a Modbus register point (function type
     * 3 or 4) of data type Int16, Int16U, Int32 or Int32U and the reference
     * module is an IEC61850 module with a Boolean server data type.
     * @param realPoint
     * @param referenceOwnerModule
     * @return true if the 50MB case applies
     */
    public boolean Case50MBCheck(ENodeDataPoint realPoint, IENodeModule referenceOwnerModule)
    {
        boolean isRegister = false;
        boolean checkDataType = false;
        // Module names are matched exactly, case included.
        boolean isModbus = realPoint.getOwnerModule().getENodeModuleInformation().getModuleID().getModuleName().equals("Modbus");
        if (isModbus)
        {
            isRegister = (realPoint.getFunctiontype().intValue() == 3 || realPoint.getFunctiontype().intValue() == 4) ? true : false;
            checkDataType = (realPoint.getDataType().toString().equals("Int16") || realPoint.getDataType().toString().equals("Int16U") || realPoint.getDataType().toString().equals("Int32") || realPoint.getDataType().toString().equals("Int32U")) ? true : false;
        }
        // This part is evaluated for every real point, Modbus or not.
        boolean is61850ServerBool = (referenceOwnerModule.getENodeModuleInformation().getModuleID().getModuleName().equals("IEC61850") && referenceOwnerModule.getENodeModuleInformation().serverDataType.equals("Boolean")) ? true : false;
        return (isModbus && isRegister && checkDataType && is61850ServerBool);
    }
    
    /**
     * Determine whether either of the two key decision making methods
     * decide that the new mapping would remove an existing mapping.
     * 
     * @param point1 point on this module
     * @param point2 point on other module
     * @return true if either of the two decisions decide that the proposed
     * mapping should be rejected.
     */
    public boolean addMappingWouldRemoveMapping(AENodeDataPoint point1, AENodeDataPoint point2)
    {
        // The right-hand check is skipped when the left one is already true. Either check throws
        // IllegalArgumentException for a pair that cannot be mapped.
        return (addMappingWouldRemoveExistingReference(point1, point2) ||
                addMappingWouldRemoveRealMap(point1, point2));
    }

    /**
     * Remove all mappings between points of the module and its descendants
     * and points whose owner module belongs to a different device.
     * The module is not removed, merely the external mappings.
     * @param module
     */
    public void removeExternalMappings(IENodeDeviceModule module)
    {
        for (AENodeDataPoint dataPoint : ENodeHelper.getDataPointsOfDescendants(module.getTreeNode(), true))
        {
            ArrayList<? extends AENodeDataPoint> mappedPoints = dataPoint.getMappedList();
            // Walking from the end keeps the remaining indices valid if a removal shrinks this
            // list.
            for(int i = mappedPoints.size() - 1; i >= 0; i -- )
            {
                AENodeDataPoint mapped = mappedPoints.get(i);
                // The mapping is kept only when the other point's device ancestor is this same
                // module object.
                if(module != ENodeHelper.getDeviceAncestor(mapped.getOwnerModule()))
                {
                    removeMapping(dataPoint, mapped);
                }                
            }
        }
    }
    
    /**
     * Get a list of the points mapped to the supplied collection of data points
     * that are not themselves in the collection.
     * @param pointList point to delete
     * @return a list of points that will be affected by mappings when these
     * points are deleted.
     */
    public ArrayList<AENodeDataPoint> getAffectedPointsByDeleting(Collection<AENodeDataPoint> pointList)
    {
        ArrayList<AENodeDataPoint> affectedPoints = new ArrayList<AENodeDataPoint>();
        for(AENodeDataPoint point : pointList)
        {
            if(point.isRealPoint())
            {
                for(AENodeDataPoint mappedPoint : point.getMappedList())
                {
                    if(!pointList.contains(mappedPoint))
                    {
                        affectedPoints.add(mappedPoint);
                    }
                }
            }
        }
        return affectedPoints;
    }
    
    /**
     * Get the real points among the supplied collection of data points
     * that have mappings.
     * @param pointList point to delete
     * @return a list of real points whose mappings will be affected when these
     * points are deleted.
     */
    public ArrayList<AENodeDataPoint> getAffectPointsByDeleting(Collection<AENodeDataPoint> pointList)
    {
        ArrayList<AENodeDataPoint> affectPoints = new ArrayList<AENodeDataPoint>();
        for (AENodeDataPoint point : pointList)
        {
            if(point.isRealPoint() && !point.getMappedList().isEmpty())
            {
                affectPoints.add(point);
            }
        }
        return affectPoints;
    }
    

    /**
     * Get the device ID associated with the supplied point.
     * @param dataPoint The supplied data point.
     * @return Device ID associated with the supplied point.
     */
    private int getDeviceID(AENodeDataPoint dataPoint)
    {
        return getDeviceID(dataPoint.getOwnerModule());
    }

    /**
     * Get the device ID associated with the supplied module.
     * @param module The supplied module.
     * @return Device ID associated with the supplied module.
     */
    private int getDeviceID(IENodeModule module)
    {
        return eNodeModuleSettingsManager.getDeviceSettings(module).getDeviceID();
    }

    /**
     * Get the object class associated with the supplied point.
     * @param dataPoint The supplied data point.
     * @return Object class associated with the supplied point.
     */
    private int getObjectClass(AENodeDataPoint dataPoint)
    {
        return dataPoint.getDataType().getBinaryObjectClass();
    }
    
    /**
     * Return the highest object number in use for points in the data base for
     * the given deviceID/ObjectClass combination. Where the object class is the
     * FLEX binary coded value.
     * @param deviceID
     * @param objectClass
     * @return Number >= MINIMUM_POINTS_TO_ALLOCATE
     */
    public int getHighestObjectNumberUsed(int deviceID, int objectClass)
    {        
        return pointStorage.getHighestObjectNumberUsed(deviceID, objectClass);
    }
    
    /**
     * Return the highest mapping object number in use for points in the data base for
     * the given deviceID/ObjectClass combination. Where the object class is the
     * FLEX binary coded value.
     * @param deviceID
     * @param objectClass
     * @return Number >= MINIMUM_POINTS_TO_ALLOCATE
     */
    public int getHighestMappingObjectNumberUsed(int deviceID, int objectClass)
    {
         return pointStorage.getHighestMappingObjectNumberUsed(deviceID, objectClass);
    }
    
    /**
     * Called when the data type of the point has been changed to some
     * other data type in the same exchange type. Ensures that the the point ID
     * is updated appropriately. If the point ID was automatically assigned
     * then we have to remove the point and reallocate it.
     * @param dataPoint Data point which has had the data type changed.
     */
    private void dataPointTypeChanged(ENodeDataPoint dataPoint)
    {
        if(dataPoint.getID().getObjectNumber() >= UNRESERVED_OBJECT_NUMBER_START)
        {
            // Only automatically numbered points (100 and up) are moved to a slot under the new
            // object class. Removal drops every mapping of the point, and the new object number is
            // the first free one, so it may differ from the old one.
            removeDataPoint(dataPoint);
            addDataPoint(dataPoint, null);
        }
        else
        {
            // Explicitly numbered points cannot change object class. The listener is detached
            // while the old data type is restored, so the revert does not re-enter this method;
            // the change is then refused with an exception.
            IENodeDataPointIdentifier id = dataPoint.getID();
            dataPoint.removePropertyChangeListener(dataPointPropertyChanged);                
            dataPoint.changePointType(dataPoint.getExchangeType(), ENodeDataPointDataType.fromBinary(id.getObjectClass()));
            dataPoint.addPropertyChangeListener(dataPointPropertyChanged);
            throw new ENodeRuntimeException(MessageFormat.format(eNodeBundle.getString("CANNOT CHANGE THE DATA POINT {0}"), dataPoint));
        }
    }
    
    /**
     * Get a unique tag name given the desired new tag name. This should ensure
     * the tag name provided is unique. If that fails it will seach for a candidate
     * that is unique.
     * @param desired preferred new name
     * @param dataPoint data point that will be changed.
     * @return the desired name if unused, otherwise the desired name with a
     * numeric suffix.
     */
    private String getUniqueTagName(String desired, ENodeDataPoint dataPoint)
    {
        HashMap<String, ENodeDataPoint> tagMap = pointStorage.tagMap;
        if(!tagMap.containsKey(desired))
        {
            return desired;
        }
        else
        {
            int count = 1;
            String find;
            ENodeDataPoint get;
            do
            {
                // Suffixes are tried from _1 upward until a name is free or held by dataPoint
                // itself. Example: "Pump" and "Pump_1" are taken by other points, so "Pump_2" is
                // returned.
                find = desired + "_" + count;
                count ++;
                get = tagMap.get(find);
            }
            while(get != null && get != dataPoint);
            return find;
        }
    }
    
    /**
     * Listener for data point properties that this needs to deal with.
     */
    private final PropertyChangeListener dataPointPropertyChanged =
            new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent pce)
        {
            // Only tag and type changes are handled; other properties are ignored.
            switch(pce.getPropertyName())
            {
                case "tagName":
                    pointStorage.dataPointTagChanged((ENodeDataPoint)pce.getSource(),
                            (String)pce.getOldValue(), (String)pce.getNewValue());
                    break;

                case "pointType":
                    dataPointTypeChanged((ENodeDataPoint)pce.getSource());
                    break;
            }
            
        }
    };
    
    /**
     * Assign consecutive mapping object numbers to the points of each
     * deviceID/ObjectClass combination, taking the range of each point into account.
     */
    public void calculateMappingObjectNumber()
    {
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
        int tmpDeviceID = 0;
        int tmpObjectClass = 0;
        int tmpObjectNumber = 0;
        int j = 0;
        
        for (ENodeDataPoint i : ENodeDataPoints)
        {         
            // The starting values of 0 never match a stored ID, because inBounds keeps device IDs
            // and classes at 1 or more. So the first point always starts a new group, and so does
            // every later device or class change.
            if (tmpDeviceID != i.getID().getDeviceID())
            {
                tmpDeviceID = i.getID().getDeviceID();
                tmpObjectClass = 0;
                tmpObjectNumber = 0;
                j = 0;
            }
            if (tmpObjectClass != i.getID().getObjectClass())
            {
                tmpObjectClass = i.getID().getObjectClass();
                tmpObjectNumber = 0;
                j = 0;
            }
            // The first point of each device/class group keeps its own object number as its
            // mapping number. Later points are packed straight after the previous point's range.
            // Example: numbers 100 (range 3), 105 (range 2) and 110 get mapping numbers 100, 103
            // and 105.
            if (j == 0)
            {
                i.getID().setMappingObjectNumber(i.getID().getObjectNumber());
                tmpObjectNumber = i.getID().getObjectNumber()+i.getRange().intValue();
            }
            else
            {
                i.getID().setMappingObjectNumber(tmpObjectNumber);
                tmpObjectNumber += i.getRange().intValue();
            }
            j++;
        }
    }
    
    /**
     * This is a diagnostic function which will run through the current
     * datapoints and revise the point ID to be that of the mapping object
     * number. In doing so it will add a tag suffix of "=:=0" and then call
     * the rebuild function to rebuild the point ranges.
     */
     
    public void diagnosticDataPointsDatabaseMapping()
    {
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
        String tmpPointID = "";
        // Popping from the stack moves points in reverse storage order, highest device, class and
        // number first.
        Stack stackPoints = new Stack();
        
        for (ENodeDataPoint i : ENodeDataPoints)
        {
            stackPoints.push(i);
        }
        
        while (stackPoints.empty() == false)
        {
            ENodeDataPoint p = (ENodeDataPoint)stackPoints.pop();
            // The ID string is assumed to be "device,class,number"; device and class are kept and
            // the number becomes the mapping object number.
            tmpPointID = p.getPointIdentifier().split(",")[0]+','+p.getPointIdentifier().split(",")[1]+','+p.getMapping_ObjectNumber();
            ENodeDataPointIdentifier oldID = new ENodeDataPointIdentifier(p.getPointIdentifier());
            ENodeDataPointIdentifier newID = new ENodeDataPointIdentifier(tmpPointID);
            // Each run appends "=:=0"; the rebuild keeps only the text before the first "=:=".
            p.setTagName(p.getTagName()+"=:=0");
            // setID runs before putDataPoint, so putDataPoint sees the new ID rather than the old
            // one and will not free the old slot itself. The old slot is therefore cleared
            // explicitly just below.
            p.setID(newID, setIdSecurityObject);
            // The old slot is cleared only if it still holds this point.
            if (pointStorage.getDataPoint(oldID) == p)
                pointStorage.removeStorageDataPoint(oldID);
            else    // a point moved before took its old place: only its tag entry is left
                pointStorage.tagMap.remove(p.getTagName());
            pointStorage.putDataPoint(newID, p);
        }
        diagnosticDataPointsDatabaseRebuild();
    }
    
    /**
     * This is a diagnostic function which will run through the current
     * datapoints and, for each point with a range greater than one, add a copy
     * of the point for every further object number in its range. Each copy
     * gets the tag name suffix "=:=" followed by its offset in the range.
     */
    
    public void diagnosticDataPointsDatabaseRebuild()
    {
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
        String tmpPointID = "";
      
        for (ENodeDataPoint i : ENodeDataPoints)
        {
            if(i.getRange().intValue() > 1)
            {
              for (int r=1; r < i.getRange().intValue(); r++)
              {
                // Copies fill number + 1 through number + range − 1. Example: range 3 at 100 adds
                // 101 and 102, tagged base=:=1 and base=:=2.
                tmpPointID = i.getPointIdentifier().split(",")[0]+','+i.getPointIdentifier().split(",")[1]+','+(Integer.valueOf(i.getPointIdentifier().split(",")[2])+r);
                ENodeDataPointIdentifier rangeID = new ENodeDataPointIdentifier(tmpPointID);
                if (pointStorage.hasDataPoint(rangeID))
                    continue;   // keep the point that holds this object number
                ENodeDataPoint iCopy = i.cloneBasicDetails();
                // putDataPoint frees the slot of any ID a point already carries, so clearing the
                // copy's ID keeps the original in place.
                iCopy.setID(null, setIdSecurityObject);    

                iCopy.setTagName(i.getTagName().split("=:=")[0]+"=:="+r);

                    for (int s =0; s < i.getMappedList().size(); s++)
                    {
                        // Each copy is mapped to the same points as the original.
                        iCopy.addMapping(i.getMappedList().get(s));
                    }

                pointStorage.putDataPoint(rangeID, iCopy);
              }
            }
        }
    }
    
       /**
     * This is a diagnostic function which will list the database contents
     */
    
    public void showENodeDataPoints()
    {
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
      
        for (ENodeDataPoint i : ENodeDataPoints)
        {
          ENodeDataPointIdentifier newID = new ENodeDataPointIdentifier(i.getPointIdentifier());
          System.out.println("For Diagnostic Debug to showENodeDataPoints :"+i.getPointIdentifier()+" - "+i.getTagName()+" - "+i.getID()+" - "+i.getRange());
          System.out.println("For Diagnostic Debug to showENodeDataPoints :"+pointStorage.getDataPoint(newID));
          System.out.println("For Diagnostic Debug to showENodeDataPoints :"+i.getMappedList());
        }
    }
    
    /**
     * Match frame tag name to database representation.
     * 
     * @param tagString frame tagname to find.
     * @return ID of the last point with that tag name, or an empty string if
     * none found.
     */
    public String matchENodeDataPoints(String tagString)
    {
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
        String matchID = "";
        
        for (ENodeDataPoint i : ENodeDataPoints)
        {
            // Later matches overwrite earlier ones, so the last point in storage order wins.
            if(tagString.equals(i.getTagName()))
            {
                matchID = i.getID().toString();
            }
        }
        return matchID;
    }
    
    public PointStorage getPointStorage()
    {
        return pointStorage;
    }
    
    /**
     * Adds copies of the points in the supplied storage to this database,
     * keeping their object numbers and ranges.
     * @param pointStorage storage to copy points from
     */
    public void setPointStorage(PointStorage pointStorage)
    {
        // The argument shadows the field: points are read from the argument and added to this
        // database.
        ArrayList<ENodeDataPoint> ENodeDataPoints = pointStorage.calculateAllDataPoints();
        for (ENodeDataPoint i : ENodeDataPoints)
        {
            ENodeDataPoint n = i.cloneBasicDetails();
            n.setID(null, setIdSecurityObject);
            n.setRange(i.getRange());
            // Object numbers are kept, but device ID and object class come from current settings
            // and data types. addDataPoint throws if a number is already taken here.
            addDataPoint(n, i.getID().getObjectNumber());
        }
    }
   
    
    /**
     * Class to do in memory management of the stored points
     */
    private class PointStorage
    {
        /**
         * Nesting is device ID, then object class, then object number, all kept sorted.
         */
        private final TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, ENodeDataPoint>>> store;

        /**
         * One point per tag; putDataPoint and dataPointTagChanged keep tags unique.
         */
        private final HashMap<String, ENodeDataPoint> tagMap;
        
        public PointStorage()
        {
            store = new TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, ENodeDataPoint>>>();
            tagMap = new HashMap<>();
        }
        
       
        private ArrayList<ENodeDataPoint> calculateAllDataPoints()
        {
            ArrayList<ENodeDataPoint> allDataPoints = new ArrayList<ENodeDataPoint>();
            for(TreeMap<Integer, TreeMap<Integer, ENodeDataPoint>> x : store.values())
            {
                for(TreeMap<Integer, ENodeDataPoint> y : x.values())
                {
                    allDataPoints.addAll(y.values());
                }
            }        
            return allDataPoints;
        }

        public int getHighestObjectNumberUsed(int deviceID, int objectClass)
        {
            // The floor of 99 means an empty group reports 99, so the next automatic number is
            // 100. A group whose highest number is 150 reports 150.
            int minReturnValue = MINIMUM_POINTS_TO_ALLOCATE;
            int returnValue=0;

            // Does a point with this deviceID/ObjectClass combination exist?
            if ( store.get(deviceID) != null && store.get(deviceID).get(objectClass) != null && !store.get(deviceID).get(objectClass).isEmpty())
            {
              returnValue = store.get(deviceID).get(objectClass).lastKey();
            }
            return Math.max(returnValue, minReturnValue);
        }
        
        public int getHighestMappingObjectNumberUsed(int deviceID, int objectClass)
        {
            int minReturnValue = MINIMUM_POINTS_TO_ALLOCATE;
            int returnValue=0;
            
            // Does a point with this deviceID/ObjectClass combination exist?
            if ( store.get(deviceID) != null && store.get(deviceID).get(objectClass) != null && !store.get(deviceID).get(objectClass).isEmpty())
            {
              ENodeDataPoint tmpnode = store.get(deviceID).get(objectClass).get(store.get(deviceID).get(objectClass).lastKey());
              // This is the last mapping number the top point covers, so it relies on
              // calculateMappingObjectNumber having run. Example: mapping number 120 with range 4
              // gives 123.
              returnValue = tmpnode.getID().getMappingObjectNumber() + tmpnode.getRange().intValue() -1;
            }
            return Math.max(returnValue, minReturnValue);
        }
        
        
        /**
        * Called when the tag name of a point has been changed.
        * Ensures that the tag continues to be a unique tag.
        * @param dataPoint Data point representing the tag.
        * @param oldTag Previous tag used by the point
        * @param newTag New tag for the point
        */
       private void dataPointTagChanged(ENodeDataPoint dataPoint, String oldTag, String newTag)
       {
           if(!oldTag.equals(newTag))
           {
               if(tagMap.containsKey(newTag))
               {
                   // The listener is detached so the corrected tag does not re-enter this method.
                   dataPoint.removePropertyChangeListener(dataPointPropertyChanged);
                   dataPoint.setTagName(getUniqueTagName(newTag, dataPoint));
                   newTag = dataPoint.getTagName();
                   dataPoint.addPropertyChangeListener(dataPointPropertyChanged);
               }               
               // The old tag entry is dropped only after the new tag has been made unique.
               tagMap.remove(oldTag);
               tagMap.put(newTag, dataPoint);           
           }
       }
        
       /**
        * Store the supplied dataPoint at the designated position.
        * A null dataPoint removes the point stored at that position.
        * @param position position within storage to store the point.
        * @param dataPoint the point to store.
        */
       public void putDataPoint(IENodeDataPointIdentifier position, ENodeDataPoint dataPoint)
       {
           if(inBounds(position))
           {
               // Inner maps are created lazily and are never removed once empty. That is why the
               // highest-number queries check isEmpty before lastKey.
               store.putIfAbsent(position.getDeviceID(), new TreeMap<>());
               store.get(position.getDeviceID()).putIfAbsent(position.getObjectClass(), new TreeMap<>());
               if(dataPoint != null)
               {
                   if(dataPoint.getID() != null)
                   {
                       // A point lives in only one slot. Re-putting it frees its old slot and its
                       // old tag entry first.
                       removeStorageDataPoint(dataPoint.getID());
                   }
                   
                   // The listener is detached while the ID and tag are set, so the tag rename
                   // below is not handled as a tag change event.
                   dataPoint.removePropertyChangeListener(dataPointPropertyChanged);
                   store.get(position.getDeviceID()).get(position.getObjectClass()).put(position.getObjectNumber(), dataPoint);
                   // The ID takes its object class from the point's data type, while the slot uses
                   // the position's class. Callers that build positions with getObjectClass keep
                   // the two equal.
                   dataPoint.setID(new ENodeDataPointIdentifier(position.getDeviceID(), dataPoint.getDataType().getBinaryObjectClass(), position.getObjectNumber()), setIdSecurityObject);
                   dataPoint.setTagName(getUniqueTagName(dataPoint.getTagName(), dataPoint));
                   tagMap.put(dataPoint.getTagName(), dataPoint);
                   dataPoint.addPropertyChangeListener(dataPointPropertyChanged);
               }
               else
               {
                   // A null point clears the slot at this position.
                   removeStorageDataPoint(position);
               }
           }
           else
           {
               throw new IllegalArgumentException("Data point ID out of bounds " + position);
           }
       }
       
       void removeStorageDataPoint(IENodeDataPointIdentifier position)
       {
           if(hasDataPoint(position))
            {
                ENodeDataPoint dataPoint = store.get(position.getDeviceID()).get(position.getObjectClass()).remove(position.getObjectNumber());
                if(dataPoint != null)
                {
                    tagMap.remove(dataPoint.getTagName());
                }
            }            
       }

       /**
        * Is there a data point at that position?
        * @param position position to investigate
        * @return True if there is a data point at that location.
        */
       public boolean hasDataPoint(IENodeDataPointIdentifier position)
       {
           // A null position gives false, so removeStorageDataPoint(null) does nothing for a point
           // that has no ID yet.
           return position != null && getDataPoint(position) != null;
       }
        
       /**
        * Get a data point from a position.
        * @param position position to investigate
        * @return the ENodeDataPoint at that location or null if none found.
        */
       public ENodeDataPoint getDataPoint(IENodeDataPointIdentifier position)
       {
           // A lookup never bounds-checks; a missing device or class level simply gives null.
           if(store.get(position.getDeviceID()) != null && store.get(position.getDeviceID()).get(position.getObjectClass()) != null)
           {
               return store.get(position.getDeviceID()).get(position.getObjectClass()).get(position.getObjectNumber());
           }
           else
           {
               return null;
           }
       }

       /**
        * Find a free position for the supplied point.
        * @param dataPoint point to find a position for
        * @param objectNumber requested object number, or null to use the first
        * free object number from UNRESERVED_OBJECT_NUMBER_START
        * @return the free position, or null if none is available.
        */
       public ENodeDataPointIdentifier getFreeStoragePosition(ENodeDataPoint dataPoint, Integer objectNumber)
       {
           if(objectNumber == null)
           {
               ENodeDataPointIdentifier position = new ENodeDataPointIdentifier(
                       getDeviceID(dataPoint), getObjectClass(dataPoint), 
                       UNRESERVED_OBJECT_NUMBER_START);
               // This is a linear scan from 100 to 65535 that returns the first gap, so freed
               // numbers are reused. It returns null only when every number in that range is
               // taken.
               while(position.getObjectNumber() <= 0xFFFF)
               {
                   if(getDataPoint(position) == null)
                   {
                       return position;
                   }
                   position.setObjectNumber(position.getObjectNumber() + 1);
               }
               return null;
           }
           else
           {
               ENodeDataPointIdentifier position = new ENodeDataPointIdentifier(
                       getDeviceID(dataPoint), getObjectClass(dataPoint), objectNumber);
               // An explicit number is accepted only if its slot is empty; there is no fallback to
               // another number.
               if(getDataPoint(position) == null)
               {
                   return position;
               }
               else
               {
                   return null;
               }
           }
       }
 
       public boolean inBounds(IENodeDataPointIdentifier position)
       {
           // Valid ranges are device ID 1 to 255, object class 1 to 16 and object number 1 to
           // 65535.
           return inBounds(position.getDeviceID(), 1, 0xFF) &&
                   inBounds(position.getObjectClass(), 1, 0x10) &&
                   inBounds(position.getObjectNumber(), 1, 0xFFFF);
       }
       
       private boolean inBounds(int test, int min, int max)
       {
           return (min <= test && test <= max);
       }
    }
}
