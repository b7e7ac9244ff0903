package rentaNix.diagnostics.commands;

/**
* The basic diagnostic command.
*
*/
public class DiagnosticCommand implements IDiagnosticCommand
{


    private final DiagnosticCommandType diagnosticCommandType;
    private byte[] packetContents;

    public DiagnosticCommand(DiagnosticCommandType diagnosticCommandType)
    {
        // Commands built this way carry no payload, so getPacketContents() returns null for them.
        this(diagnosticCommandType, null);
    }

    /**
     * Constructor for DiagnosticCommand. This contains the DiagnosticCommandType and a packet with any information that must be sent over.
     *
     * @param diagnosticCommandType The type of Diagnostic Command
     * @param packetContents        The byte[] object which is the packet contents
     */
    public DiagnosticCommand(DiagnosticCommandType diagnosticCommandType, byte[] packetContents)
    {
        this.diagnosticCommandType = diagnosticCommandType;
        this.packetContents = packetContents;
    }

    /**
     * Returns the DiagnosticCommandType that this diagnostic command is using
     *
     * @return a DiagnosticCommandType
     */
    public DiagnosticCommandType getDiagnosticCommandType()
    {
        return diagnosticCommandType;
    }

    /**
     *
     * @return the packet contents
     */
    public byte[] getPacketContents()
    {
        return packetContents;
    }

    /**
     * Sets the packet contents
     *
     * @param packetContents a byte[] containing the packet contents which is to be set
     */
    public void setPacketContents(byte[] packetContents)
    {
        // The array is stored and later returned as given, not copied, so changes the caller makes
        // afterwards show in the packet.
        this.packetContents = packetContents;
    }
}
