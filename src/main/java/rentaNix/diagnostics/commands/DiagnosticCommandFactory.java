package rentaNix.diagnostics.commands;

import enode.common.interfac.ENodeDeviceSettings;

/**
 * A factory to create common diagnostic commands
 *
 */
public class DiagnosticCommandFactory {
    /**
     * Return a disconnect diagnostic command.
     *
     * @return A diagnostic command for disconnect
     */
    public static IDiagnosticCommand newDisconnectCommand() {
        // Like REBOOT and CLOSE, this has no payload; getPacketContents() returns null.
        return new DiagnosticCommand(DiagnosticCommandType.DISCONNECT);
    }

    /**
     * Return a database periodic request diagnostic command
     *
     * @param deviceSettings The device settings
     * @return A database request diagnostic command
     */
    public static IDiagnosticCommand newDatabaseRequestCommand(ENodeDeviceSettings deviceSettings)
    {
        // The settings become the destination only. The source is left unset and is written as
        // device 0, port 0.
        return DiagnosticsDatabaseCommand.newDatabaseRequest(deviceSettings);
    }

    /**
     * Return a reboot diagnostic command
     *
     * @return A reboot diagnostic command
     */
    public static IDiagnosticCommand newRebootCommand()
    {
        return new DiagnosticCommand(DiagnosticCommandType.REBOOT);
    }

    /**
     * Returns a close diagnostic command
     *
     * @return A close diagnostic command
     */
    public static IDiagnosticCommand newCloseCommand()
    {
        return new DiagnosticCommand(DiagnosticCommandType.CLOSE);
    }

    /**
     *  Returns a command that calls to enable or disable communication port monitoring.
     *
     * @param requestState A state for either start or stop
     * @param applicationNumber Application Number
     * @param applicationCommandPort Application Command Port
     * @param ipCommandPort IP Commanding Port
     *
     * @return A port monitor command specified by the given parameters
     */
    public static DiagnosticsPortMonitorCommand newPortMonitorCommand
    (
            DiagnosticsPortMonitorCommand.RequestingState requestState,
            int applicationNumber,
            int applicationCommandPort,
            int ipCommandPort
    )
    {
        // No range checks here. When serialized, applicationNumber keeps only its low 8 bits and
        // each port its low 16 bits, so larger values are silently cut.
        return new DiagnosticsPortMonitorCommand(
            requestState, applicationNumber, applicationCommandPort, ipCommandPort
        );
    }
}
