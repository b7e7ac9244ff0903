package rentaNix.diagnostics.commands;

import java.io.IOException;

/**
 * An interface for basic diagnostic commands.
 *
 */
public interface IDiagnosticCommand
{
    /**
     * Returns the DiagnosticCommandType that this diagnostic command is using
     *
     * @return a DiagnosticCommandType
     */
    public DiagnosticCommandType getDiagnosticCommandType();

    /**
     * Returns the packet contents of this diagnostic command.
     *
     * @return The packet contents
     * @throws IOException If anything goes wrong processing the packet contents
     */
    public byte[] getPacketContents() throws IOException;
}
