package rentaNix.diagnostics.events;

import java.util.EventListener;

/**
 * An EventListener that waits for Diagnostic Packets to arrive
 *
 */
public interface DiagnosticPacketEventListener extends EventListener
{
    /**
     * When a Diagnostic Packet has been received, perform this action.
     *
     * @param packetEvent The diagnostic packet event
     */
    public void diagnosticPacketReceived(DiagnosticPacketEvent packetEvent);
}
