/*
 * Delivers received diagnostic packets to listeners held in two registries. Unfiltered listeners
 * sit in a Swing EventListenerList, and type-filtered listeners sit in a list of NamedListener
 * pairs. Firing calls every unfiltered listener first, then each named listener whose type is null
 * or equals the packet's response type. Removal takes the listener out of both registries.
 */
package rentaNix.diagnostics.events;

import rentaNix.diagnostics.responses.DiagnosticResponseType;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

/**
 * The handler that fires events that carry any received diagnostic packets.
 *
 */
public class DiagnosticPacketEventHandler {
    protected EventListenerList listenerList = new EventListenerList();
    protected final ArrayList<NamedListener> namedListenerList = new ArrayList<NamedListener>();

    public void addDiagnosticPacketListener(DiagnosticPacketEventListener l) {
        listenerList.add(DiagnosticPacketEventListener.class, l);
    }

    /**
     * A null type makes this listener receive every response type.
     */
    public void addDiagnosticPacketListener(DiagnosticResponseType diagnosticResponseType, DiagnosticPacketEventListener l) {
        namedListenerList.add(new NamedListener(diagnosticResponseType, l));
    }

    public void removeDiagnosticPacketListener(DiagnosticPacketEventListener l) {
        listenerList.remove(DiagnosticPacketEventListener.class, l);
        // Matching is by reference, so every typed registration of this listener is dropped,
        // whatever its type.
        namedListenerList.removeIf(namedListener -> namedListener.listener == l);
    }

    /**
     * Fires the event to indicate a new packet has been received so all Event Listeners know about it
     *
     * @param packetEvent The diagnostic packet captured into an event
     */
    public void fireDiagnosticPacketEvent(DiagnosticPacketEvent packetEvent) {
        Object[] listeners = listenerList.getListenerList();
        // getListenerList returns alternating class and listener entries, so the loop steps by two
        // and reads the listener at i + 1.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == DiagnosticPacketEventListener.class) {
                ((DiagnosticPacketEventListener) listeners[i + 1]).diagnosticPacketReceived(packetEvent);
            }
        }
        for (NamedListener namedListener : namedListenerList) {
            // A listener registered twice under matching types is called twice for one event.
            if (namedListener.diagnosticResponseType == null || namedListener.diagnosticResponseType == packetEvent.getDiagnosticResponsePacket().getDiagnosticResponseType()) {
                namedListener.listener.diagnosticPacketReceived(packetEvent);
            }
        }
    }

    protected static class NamedListener {
        private final DiagnosticResponseType diagnosticResponseType;
        private final DiagnosticPacketEventListener listener;

        public NamedListener(DiagnosticResponseType diagnosticResponseType, DiagnosticPacketEventListener listener) {
            this.diagnosticResponseType = diagnosticResponseType;
            this.listener = listener;
        }
    }
}
