package rentaNix.diagnostics.responses;

import rentaNix.datapoints.ENodeDataPointIdentifier;
import rentaNix.diagnostics.DiagnosticsDataPointStatus;
import rentaNix.diagnostics.DiagnosticsTimestamp;

import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.generic.ENodeHelper;
import enode.common.generic.LowestByteFirstInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Broadcast packet.
 *
 */
public class DiagnosticResponseDatabaseData extends DiagnosticResponsePacket
{
    private final int deviceID;
    private final int dataTypeInteger;
    private final int objectNumber;
    private final byte[] dataPointValue;
    private final DiagnosticsTimestamp time = new DiagnosticsTimestamp();
    private final DiagnosticsDataPointStatus pointStatus = new DiagnosticsDataPointStatus();
    private final Calendar localTimeReceived;

    /**
     * The constructor for DiagnosticResponseDatabaseData
     *
     * @param diagnosticResponseType Essentially the type of packet that was received
     * @param packetData The actual data portion of the packet received
     */
    public DiagnosticResponseDatabaseData(DiagnosticResponseType diagnosticResponseType, byte[] packetData)
    {
        // Layout, lowest byte first: device ID (1 byte), data type (1), object number (2), value,
        // status (2), timestamp (7).
        super(diagnosticResponseType, packetData);

        try
        {
            LowestByteFirstInputStream in = new LowestByteFirstInputStream(new ByteArrayInputStream(packetData));
            this.deviceID = in.readU8();
            this.dataTypeInteger = in.readU8();
            this.objectNumber = in.readU16();

            // the value of an unknown data type is what lies between the object number and the status and time
            int valueSizeInBits = (getDataType() == null) ? 8 * (packetData.length - 4 - 2 - 7) : getDataType().getSizeInBits();
            // Rounds up to whole bytes; 12 bits become 2 bytes.
            int valueSizeInBytes = (valueSizeInBits + 7) / 8;
            this.dataPointValue = new byte[valueSizeInBytes];

            in.readAll(dataPointValue, dataPointValue.length);

            this.pointStatus.setStatusFlags(in.readU16());

            byte[] timeBuffer = new byte[7];
            in.readAll(timeBuffer, 7);
            this.time.setTimestamp(timeBuffer);

            // This records when the packet was parsed, not when it arrived, and only after parsing
            // succeeded.
            this.localTimeReceived = new GregorianCalendar();
        }
        catch (IOException ex)
        {
            // Read failures leave the constructor as unchecked exceptions, so callers get no
            // checked IOException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Get the local time that this packet was received.
     *
     * @return A Calendar object with the local time at which this packet was constructed
     */
    public Calendar getLocalTimeReceived()
    {
        return localTimeReceived;
    }

    /**
     *
     * @return the point status of the current diagnostic server response packet
     */
    public DiagnosticsDataPointStatus getPointStatus()
    {
        return pointStatus;
    }

    /**
     * Retrieves the corresponding device ID of the packet
     *
     * @return the device ID
     */
    public int getDeviceID()
    {
        return deviceID;
    }

    /**
     * Gets the integer value tied to the data type.
     *
     * @return the DataType as an integer
     */
    public int getDataTypeInteger()
    {
        return dataTypeInteger;
    }

    /**
     * Looks at {@link ENodeDataPointDataType} and tries to find a match to the binary integer value
     *
     * @return a corresponding ENodeDataPointDataType from binary integer value
     */
    public ENodeDataPointDataType getDataType()
    {
        return ENodeDataPointDataType.fromBinary(dataTypeInteger);
    }

    /**
     *
     * @return the database object number
     */
    public int getObjectNumber()
    {
        return objectNumber;
    }

    /**
     * Create a byte array to represent the data
     *
     * @return the byte[] of the data portion only
     */
    public byte[] getDataPointValueBytes()
    {
        return dataPointValue;
    }

    /**
     * Gets the data point value representation
     *
     * @return Object representation of hex bytes
     */
    public Object getDataPointValueRepresentation()
    {
        ENodeDataPointDataType dataType = getDataType();
        Object returnValue;
        if (dataType != null)
        {
            long value = 0;
            // Builds the value from the last byte down, because the bytes are lowest first. For
            // example, {0x34, 0x12} gives 0x1234. uint() stops negative bytes from sign-extending.
            for (int i = dataPointValue.length - 1; i >= 0; i--)
            {
                value = (value << 8) + uint(dataPointValue[i]);
            }
            if (dataType.isIntegerType())
            {
                // Two's complement: for 16 bits, 65535 is at least 32768, so 2L << 15 = 65536 is
                // subtracted, giving -1. The shift binds looser than the minus, so it is 2 to the
                // power of size.
                if (dataType.isSigned() && value >= (1L << (dataType.getSizeInBits() - 1)))
                {
                    value -= 2L << dataType.getSizeInBits() - 1;
                }
                returnValue = value;
            }
            else if (dataType == ENodeDataPointDataType.FLOAT_32)
            {
                // Reinterprets the low 32 bits as an IEEE float instead of converting the number.
                returnValue = Float.intBitsToFloat((int) value);
            }
            else
            {
                returnValue = "0x" + ENodeHelper.toHexString(dataPointValue, " ");
            }
        }
        else
        {
            // Unknown types show the raw bytes as signed decimals.
            returnValue = Arrays.toString(dataPointValue);
        }
        // Any status other than exactly GOOD_FLAG turns the result into a String with a "### "
        // prefix. Callers expecting a Long or Float must handle that case.
        if (getPointStatus().getStatusFlags() != DiagnosticsDataPointStatus.Flag.GOOD_FLAG.asInt())
        {
            returnValue = "### " + returnValue.toString();
        }
        return returnValue;
    }

    /**
     *
     * @return the time
     */
    public DiagnosticsTimestamp getTime()
    {
        return time;
    }

    /**
     * Return a string containing deviceID, dataTypeInteger, getDataType(), objectNumber, dataPointValue and time
     *
     * @return the string
     */
    @Override
    public String toString()
    {
        return String.format
        (
            "Packet{deviceID=%-3d dataType=%-2d (%-20s) objectnumber=%-5d value=%-20s time=%s}",
            deviceID,
            dataTypeInteger,
            getDataType(),
            objectNumber,
            Arrays.toString(dataPointValue),
            time.getTimestampString()
        );
    }

    /**
     * Return the unsigned int value of the byte
     *
     * @param b A byte
     * @return the int corresponding to the unsigned byte
     */
    private int uint(byte b)
    {
        // For example, -1 becomes 255.
        if (b < 0)
        {
            return b + 0x100;
        }
        return b;
    }

    /**
     * Returns the Database Packet ID
     *
     * @return an ENodeDataPointIdentifier containing device ID, data type integer, and object number
     */
    public ENodeDataPointIdentifier generateID()
    {
        // Value and time are left out, so packets for the same point produce equal identifiers.
        return new ENodeDataPointIdentifier
                (
                    getDeviceID(),
                    getDataTypeInteger(),
                    getObjectNumber()
                );
    }
}
