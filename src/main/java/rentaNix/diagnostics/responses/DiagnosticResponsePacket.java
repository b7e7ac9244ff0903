package rentaNix.diagnostics.responses;

/**
 * A received diagnostics response packet.
 *
 */
public class DiagnosticResponsePacket {
    private final DiagnosticResponseType diagnosticResponseType;
    private final byte[] packetData;

    /**
     * The constructor for generic diagnostic response packets
     *
     * @param diagnosticResponseType The type of DiagnosticResponse packet
     * @param packetData The actual data portion of the response packet received
     */
    protected DiagnosticResponsePacket(DiagnosticResponseType diagnosticResponseType, byte[] packetData) {
        this.diagnosticResponseType = diagnosticResponseType;
        // Stored as given, not copied; subclasses parse this same array.
        this.packetData = packetData;
    }

    /**
     *
     * Generates a specific DiagnosticResponsePacket (Database Packet, Port Monitor, or Generic) to handle the data accordingly.
     *
     * @param diagnosticResponseType The type of packet that was received
     * @param packetData The actual data portion of the packet received
     * @return DiagnosticsPacket reference to the type of packet that was received to be handled
     */
    public static DiagnosticResponsePacket interpret(DiagnosticResponseType diagnosticResponseType, byte[] packetData) {
        // A null type throws NullPointerException. DiagnosticResponseType.valueOf(int) returns
        // null for unknown codes, so check its result first.
        switch (diagnosticResponseType) {
            case DATABASE_DATA:
                return new DiagnosticResponseDatabaseData(diagnosticResponseType, packetData);
            case PORT_DATA:
                return new DiagnosticResponsePortMonitor(diagnosticResponseType, packetData);
            default:
                // COMMAND_ACKNOWLEDGEMENT and COMMAND_DATA land here, so they keep only the raw
                // data.
                System.out.println("Unknown or generic response packet: " + diagnosticResponseType);
                return new DiagnosticResponsePacket(diagnosticResponseType, packetData);
        }
    }

    /**
     * Returns the type of response packet that has been received
     *
     * @return the DiagnosticResponseType
     */
    public DiagnosticResponseType getDiagnosticResponseType() {
        return diagnosticResponseType;
    }

    /**
     * Gets the actual information received
     *
     * @return the byte array of the packet contents
     */
    public byte[] getPacketData() {
        return packetData;
    }
}
