package rentaNix.diagnostics.events;

import rentaNix.diagnostics.responses.DiagnosticResponsePacket;

import java.util.EventObject;

/**
 * This event carries information about a new DiagnosticPacket
 *
 */
public class DiagnosticPacketEvent extends EventObject
{
    private final DiagnosticResponsePacket diagnosticResponsePacket;

    /**
     * EventObject rejects a null source. The packet is not checked, but the handler dereferences
     * it whenever typed listeners exist.
     */
    public DiagnosticPacketEvent(Object source, DiagnosticResponsePacket diagnosticResponsePacket)
    {
        super(source);
        this.diagnosticResponsePacket = diagnosticResponsePacket;
    }

    /**
     *
     * @return a DiagnosticResponsePacket that is contained by this event
     */
    public DiagnosticResponsePacket getDiagnosticResponsePacket()
    {
        return diagnosticResponsePacket;
    }
}
