/*
 * Immutable value describing a diagnostics connection: a state type plus an optional error
 * message. The error constructor always sets the type to ERROR. toString prints the message when
 * there is one, and otherwise the type name. equals and hashCode both use the type and the
 * message.
 */
package rentaNix.diagnostics;

import enode.common.error.ENodeErrorMessage;

import java.util.Objects;

public class ENodeDiagnosticsConnectionState {
    private final DiagnosticConnectionStateType type;
    private final ENodeErrorMessage eNodeErrorMessage;
    
    public enum DiagnosticConnectionStateType {
        NONE, // No diagnostics worker
        CONNECTING, // Connecting to device
        CONNECTED, // Connected to device
        CONNECTED_DATA_RECEIVED, // Connected to device and data received
        ERROR, // Device has been disconnected due to an error
        CANCELLED, // Device connection has been cancelled
        CLOSED // Device connection has been closed
    }

    public ENodeDiagnosticsConnectionState(DiagnosticConnectionStateType type) {
        this.type = type;
        this.eNodeErrorMessage = null;
    }

    public ENodeDiagnosticsConnectionState(ENodeErrorMessage eNodeErrorMessage) {
        this.type = DiagnosticConnectionStateType.ERROR;
        this.eNodeErrorMessage = eNodeErrorMessage;
    }

    @Override
    public String toString() {
        return eNodeErrorMessage == null ? type.toString() : eNodeErrorMessage.toString();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Summing the ordinal and the message hash agrees with equals, since equal objects share
        // both parts.
        hash += type.ordinal();
        hash += (eNodeErrorMessage == null ? 0 : eNodeErrorMessage.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ENodeDiagnosticsConnectionState other = (ENodeDiagnosticsConnectionState) obj;
        // Objects.equals makes two null messages compare equal, so plain states of the same type
        // match.
        return this.getType() == other.getType() && Objects.equals(this.eNodeErrorMessage, other.eNodeErrorMessage);
    }

    public DiagnosticConnectionStateType getType() {
        return type;
    }

    public ENodeErrorMessage getENodeErrorMessage() {
        return eNodeErrorMessage;
    }
}
