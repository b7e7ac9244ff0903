/*
 * Holds one decoded diagnostic data point packet. Code in this package sets the device, data type
 * code, object number and raw value bytes, while the timestamp and status objects are created with
 * the packet and changed through their own setters. getDataPointValueRepresentation turns the raw
 * bytes into a long, a float or hex text according to the data type, and marks any status that is
 * not good. The local receive time stays null until setLocalTimeReceived is called.
 */
package rentaNix.diagnostics;

import rentaNix.datapoints.ENodeDataPointIdentifier;

import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.generic.ENodeHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DiagnosticDataPacketReceival {
    private int deviceID;
    private int dataTypeInteger;
    private int objectNumber;
    private byte[] dataPointValue;
    private final DiagnosticsTimestamp time;
    private final DiagnosticsDataPointStatus pointStatus;
    private Calendar localTimeReceived;

    public DiagnosticDataPacketReceival() {
        time = new DiagnosticsTimestamp();
        pointStatus = new DiagnosticsDataPointStatus();
    }

    /**
     * Records the current local time; call it when the packet arrives, since the getter returns
     * null before that.
     */
    public void setLocalTimeReceived() {
        this.localTimeReceived = new GregorianCalendar();
    }
    
    public Calendar getLocalTimeReceived() {
        return localTimeReceived;
    }
    
    @Override
    public String toString() {
        // Fixed-width fields keep packet lines aligned in a log; the value prints as a byte list.
        return String.format("Packet{deviceID=%-3d dataType=%-2d (%-20s) objectnumber=%-5d value=%-20s time=%s}",
                deviceID,
                dataTypeInteger,
                getDataType(),
                objectNumber,
                Arrays.toString(dataPointValue),
                time.getTimestampString());
    }

    void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    void setDataTypeInteger(int dataTypeInteger) {
        this.dataTypeInteger = dataTypeInteger;
    }

    void setObjectNumber(int objectNumber) {
        this.objectNumber = objectNumber;
    }

    void setDataPointValue(byte[] dataPointValue) {
        this.dataPointValue = dataPointValue;
    }

    public DiagnosticsDataPointStatus getPointStatus() {
        return pointStatus;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public int getDataTypeInteger() {
        return dataTypeInteger;
    }

    /**
     * Decodes the stored code on every call; the value representation treats a null result as an
     * unknown type.
     */
    public ENodeDataPointDataType getDataType() {
        return ENodeDataPointDataType.fromBinary(dataTypeInteger);
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public byte[] getDataPointValueBytes() {
        return dataPointValue;
    }

    /**
     * The result is a long for integer types, a Float for FLOAT_32, hex text for other known
     * types, and the plain byte list for an unknown type; any status other than good turns the
     * result into a String prefixed with "### ".
     */
    public Object getDataPointValueRepresentation() {
        ENodeDataPointDataType dataType = getDataType();
        Object returnValue;

        if (dataType != null) {
            long value = 0;
            // Bytes are assembled little-endian: index 0 is least significant, so {0x34, 0x12}
            // gives 0x1234.
            for (int i = dataPointValue.length-1; i >= 0; i--) {
                value = (value << 8) + uint(dataPointValue[i]);
            }

            if (dataType.isIntegerType()) { //if the datatype is one of the integer types 
                // For a signed 8-bit type, 0xFF gives 255, which reaches the 128 threshold, so 2^8
                // is subtracted to yield -1.
                if (dataType.isSigned() && (value >= (1L << (dataType.getSizeInBits() - 1)))) {
                    //if the datatype is signed and the highest bit is set then subtract 2^(bitsize) from the byte value
                    value -= (2L << dataType.getSizeInBits() - 1);
                }
                returnValue = value; //return the integer. any signing has been applied
            } else if (dataType == ENodeDataPointDataType.FLOAT_32) { //if it is a float, interpret the bits as IEEE 754
                // Only the low 32 bits of the assembled value are used as the float's bit pattern.
                returnValue = Float.intBitsToFloat((int) value);
            } else {
                returnValue = "0x" + ENodeHelper.toHexString(dataPointValue, " ");
            }
        } else {
            returnValue = Arrays.toString(dataPointValue);
        }

        if (getPointStatus().getStatusFlags() != DiagnosticsDataPointStatus.Flag.GOOD_FLAG.asInt()) {
            returnValue = "### " + returnValue.toString();
        }

        return returnValue;
    }

    public DiagnosticsTimestamp getTime() {
        return time;
    }

    /**
     * Converts the byte from 8 bit signed to 8 bit unsigned
     *
     * @param b byte
     * @return the unsigned value (0-255)
     */
    private int uint(byte b) {
        // Example: -1 becomes 255, while 0 to 127 pass through unchanged.
        if (b < 0) {
            return b + 256;
        } else {
            return b;
        }
    }

    /**
     * Builds the point's key from the device ID, the data type code and the object number.
     */
    public ENodeDataPointIdentifier generateID() {
        return new ENodeDataPointIdentifier(
                getDeviceID(),
                getDataTypeInteger(),
                getObjectNumber());
    }
}
