package rentaNix.diagnostics.commands;

/**
 * The class that handles any commands relating to diagnostic port monitoring
 *
 */
public class DiagnosticsPortMonitorCommand implements IDiagnosticCommand
{
    private final RequestingState requestState;
    private final int applicationNumber;
    private final int applicationCommandPort;
    private final int ipPort;

    /**
     * The constructor for the Diagnostics Port Monitor Command
     *
     * @param requestState The state change that the command wants.
     * @param applicationNumber The application number of the application desiring a port monitor
     * @param applicationCommandPort The command port of the device
     * @param ipPort The port of the device
     */
    public DiagnosticsPortMonitorCommand(RequestingState requestState, int applicationNumber, int applicationCommandPort, int ipPort)
    {
        this.requestState = requestState;
        this.applicationNumber = applicationNumber;
        this.applicationCommandPort = applicationCommandPort;
        this.ipPort = ipPort;
    }

    /**
     * Returns the diagnostic command that handles the function of Diagnostic Port Monitoring
     *
     * @return a DiagnosticCommandType that refers to PORT_MONITORING
     */
    @Override
    public DiagnosticCommandType getDiagnosticCommandType()
    {
        return DiagnosticCommandType.PORT_MONITORING;
    }

    /**
     *
     * @return a 6-byte array that contains the contents of the packet
     */
    @Override
    public byte[] getPacketContents()
    {
        // Layout: application number, request state, command port low and high byte, IP port low
        // and high byte. For example, port 5000 (0x1388) is written as 0x88, 0x13.
        byte[] bytes = new byte[6];
        bytes[0] = (byte) applicationNumber;
        // requestState must not be null, or this throws NullPointerException.
        bytes[1] = (byte) requestState.intValue;
        bytes[2] = (byte) applicationCommandPort;
        bytes[3] = (byte) (applicationCommandPort >> 8);
        bytes[4] = (byte) ipPort;
        bytes[5] = (byte) (ipPort >> 8);
        return bytes;
    }

    /**
     * RequestingState enumerator that contains the values of start and stop.
     */
    public enum RequestingState
    {
        /**
         * The written byte is this code, not the ordinal: START is 1, STOP is 0.
         */
        START(1),
        STOP(0);

        private final int intValue;

        RequestingState(int intValue)
        {
            this.intValue = intValue;
        }
    }
}
