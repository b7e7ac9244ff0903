/*
 * Identifies a data point by three integers: device ID, object class and object number. These
 * three alone define the comma-separated unique string, equality and the hash code. A fourth
 * value, the mapping object number, is carried alongside but takes part in none of them.
 */
package rentaNix.datapoints;

import enode.common.datapoint.IENodeDataPointIdentifier;

/**
 * A data point identifier has the job of uniquely identifying a data point on
 * a device.
 */
public class ENodeDataPointIdentifier implements IENodeDataPointIdentifier{
    /**
     * These three fields feed asUniqueString, equals and hashCode, and the setters below change
     * them in place.
     */
    private int deviceID;
    private int objectClass;
    private int objectNumber;
    /**
     * Defaults to 0 and is set only through setMappingObjectNumber.
     */
    private int mapping_objectNumber;
    
    public ENodeDataPointIdentifier(String uniqueString){
        // Reverses asUniqueString: "5,2,17" gives device 5, class 2, object 17. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException,
        // and any extra parts are ignored.
        String[] split = uniqueString.split(",");
        this.deviceID = Integer.valueOf(split[0]);
        this.objectClass = Integer.valueOf(split[1]);
        this.objectNumber = Integer.valueOf(split[2]);
    }
    
    public ENodeDataPointIdentifier(int deviceID, int objectClass, int objectNumber){
        this.deviceID = deviceID;
        this.objectClass = objectClass;
        this.objectNumber = objectNumber;
    }

    @Override
    public String toString() {
        return asUniqueString();
    }
    
    @Override
    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public int getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(int objectClass) {
        this.objectClass = objectClass;
    }

    @Override
    public int getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(int objectNumber) {
        this.objectNumber = objectNumber;
    }

    @Override
    public String asUniqueString() {
        return ""+this.getDeviceID()+","+getObjectClass()+","+getObjectNumber()+"";
    }

    @Override
    public int hashCode() {
        // For device 5, class 2 and object 17: 17 | 131072 | 83886080 = 84017169. Equal
        // identifiers always hash alike, because only the compared fields are used.
        return objectNumber | (objectClass<<16) | (deviceID<<24);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (obj != null && this.getClass() == obj.getClass()){
            final ENodeDataPointIdentifier other = (ENodeDataPointIdentifier) obj;
            return this.deviceID == other.deviceID && this.objectClass == other.objectClass && this.objectNumber == other.objectNumber;
        }
        else{
            return false;
        }
    }

    @Override
    public int getMappingObjectNumber() {
        return mapping_objectNumber;
    }

    @Override
    public void setMappingObjectNumber(int mappingObjectNumber) {
        mapping_objectNumber = mappingObjectNumber;
    }
    
}
