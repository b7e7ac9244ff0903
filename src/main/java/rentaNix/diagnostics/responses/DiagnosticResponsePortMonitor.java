package rentaNix.diagnostics.responses;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A diagnostic serial port monitor packet.
 *
 */
public class DiagnosticResponsePortMonitor extends DiagnosticResponsePacket {
    private final MonitorDirection monitorDirection;
    private final CommunicationPortType communicationPortType;
    private final byte[] portID;
    private final byte[] data;

    /**
     * Constructor for a port monitor packet
     *
     * @param diagnosticResponseType A type of diagnostic packet
     * @param packetPart A portion of the packet that was received as information
     */
    public DiagnosticResponsePortMonitor(DiagnosticResponseType diagnosticResponseType, byte[] packetPart) {
        super(diagnosticResponseType, packetPart);

        // Layout: direction byte, port type byte, port ID of getDataSize() bytes, then the
        // payload. An unknown direction yields null without error.
        this.monitorDirection = MonitorDirection.fromIntValue(packetPart[0]);
        // An unknown port type yields null, and the next step then throws NullPointerException.
        this.communicationPortType = CommunicationPortType.fromIntValue(packetPart[1]);

        int byteIndex = 2;
        // The += inside the call moves byteIndex to the start of the payload. For Ethernet the
        // port ID is bytes 2 to 17 and data starts at 18. A port ID running past the packet is
        // padded with zeros, but the payload copy then throws because its start passes the end.
        this.portID = Arrays.copyOfRange(packetPart, byteIndex, byteIndex += this.communicationPortType.dataSize);
        this.data = Arrays.copyOfRange(packetPart, byteIndex, packetPart.length);
    }

    public MonitorDirection getMonitorDirection() {
        return monitorDirection;
    }

    public CommunicationPortType getCommunicationPortType() {
        return communicationPortType;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Get an object representing the port ID. For Ethernet, the return is a String
     * @return the port ID as a String for Ethernet, otherwise as an Integer
     */
    public Object getPortID() {
        switch (communicationPortType) {
            case ETHERNET:
                return new String(portID, StandardCharsets.UTF_8);
            default:
                // The byte is signed, so IDs 128 to 255 come back negative; 0xFF gives -1.
                return (int) portID[0];
        }
    }

    /**
     * The monitor direction type.
     * TX: Transmission.
     * RX: Receiving.
     */
    public enum MonitorDirection {
        TX(0),
        RX(1);

        private final byte intValue;

        MonitorDirection(int intValue) {
            this.intValue = (byte) intValue;
        }

        public byte getByteValue() {
            return intValue;
        }

        /**
         * Returns null for an unknown code. Raw packet bytes arrive sign-extended, which matches
         * here only because the codes are small and non-negative.
         */
        public static MonitorDirection fromIntValue(int intValue) {
            for (MonitorDirection value : values()) {
                if (value.intValue == intValue) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * The enum class CommunicationPortType
     * Serial: Serial Communication. Data Sizing value is 1.
     * CAN: Controller Area Network (CAN Bus). Data Sizing value is 1.
     * Ethernet: Ethernet Communication. Data Sizing value is 16.
     */
    public enum CommunicationPortType {
        SERIAL(0, 1),
        CAN(1, 1),
        ETHERNET(2, 16);

        private final byte intValue;
        private final int dataSize;

        CommunicationPortType(int intValue, int dataSize) {
            this.intValue = (byte) intValue;
            this.dataSize = dataSize;
        }

        public byte getByteValue() {
            return intValue;
        }

        public int getDataSize() {
            return dataSize;
        }

        /**
         * Returns null for an unknown code; the constructor above then fails when it reads
         * dataSize.
         */
        public static CommunicationPortType fromIntValue(int intValue) {
            for (CommunicationPortType value : values()) {
                if (value.intValue == intValue) {
                    return value;
                }
            }
            return null;
        }
    }
}
