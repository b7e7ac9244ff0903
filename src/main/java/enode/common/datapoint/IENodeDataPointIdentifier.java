package enode.common.datapoint;

/**
 * Unique ID of a real data point in the data point database:
 * device ID, object class and object number.
 */
public interface IENodeDataPointIdentifier
{
    /**
     * @return device ID (1 to 0xFF)
     */
    int getDeviceID();

    /**
     * @return binary object class (1 to 0x10)
     */
    int getObjectClass();

    /**
     * @return object number (1 to 0xFFFF)
     */
    int getObjectNumber();

    /**
     * @return the ID as "deviceID,objectClass,objectNumber"
     */
    String asUniqueString();

    /**
     * @return object number assigned to the point for mapping
     */
    int getMappingObjectNumber();

    /**
     * @param objectNumber object number assigned to the point for mapping
     */
    void setMappingObjectNumber(int objectNumber);
}
