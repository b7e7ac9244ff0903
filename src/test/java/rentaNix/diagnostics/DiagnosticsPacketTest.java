/*
 * Checks the diagnostics packet classes: the byte layout of a database request, the decoding of a
 * database-data response, and listener removal in the event handler. Multi-byte numbers in these
 * frames are little-endian.
 */
package rentaNix.diagnostics;

import enode.common.datapoint.ENodeDataPointDataType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import rentaNix.diagnostics.commands.DiagnosticsDatabaseCommand;
import rentaNix.diagnostics.events.DiagnosticPacketEvent;
import rentaNix.diagnostics.events.DiagnosticPacketEventHandler;
import rentaNix.diagnostics.events.DiagnosticPacketEventListener;
import rentaNix.diagnostics.responses.DiagnosticResponseDatabaseData;
import rentaNix.diagnostics.responses.DiagnosticResponsePacket;
import rentaNix.diagnostics.responses.DiagnosticResponseType;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Diagnostics frames are written and read lowest byte first, and handed to the listeners of their type.
 */
public class DiagnosticsPacketTest
{
    @Test
    public void databaseRequestIsEncodedLowestByteFirst() throws Exception
    {
        byte[] packet = DiagnosticsDatabaseCommand.newDatabaseRequest(null).getPacketContents();
        // The request is the sum of its field widths: 1+3+3+1+2+4+4+2+7+2 = 29 bytes.
        assertEquals(1 + 3 + 3 + 1 + 2 + 4 + 4 + 2 + 7 + 2, packet.length);
        assertEquals(14, packet[0]);
        // the request/response flag 64 as U16, low byte first
        assertArrayEquals(new byte[] {64, 0}, Arrays.copyOfRange(packet, packet.length - 2, packet.length));
    }

    @Test
    public void databaseDataIsDecodedLowestByteFirst()
    {
        byte[] timestamp = new DiagnosticsTimestamp().getTimestampBytes();
        // Layout read below: device ID at byte 0, data type at 1, object number at 2–3, value at
        // 4–5 and the 7-byte timestamp at 8–14; bytes 6 and 7 stay zero.
        byte[] packet = new byte[4 + 2 + 2 + 7];
        packet[0] = 3;
        packet[1] = (byte) ENodeDataPointDataType.SIGNED_16.getBinaryObjectClass();
        // 0x34 then 0x12, low byte first, decode to object number 0x1234 (4660).
        packet[2] = 0x34;
        packet[3] = 0x12;
        // 0xFE then 0xFF give 0xFFFE, which as a signed 16-bit value is -2.
        packet[4] = (byte) 0xFE;
        packet[5] = (byte) 0xFF;
        System.arraycopy(timestamp, 0, packet, 8, 7);

        DiagnosticResponseDatabaseData data = new DiagnosticResponseDatabaseData(DiagnosticResponseType.DATABASE_DATA, packet);
        assertEquals(3, data.getDeviceID());
        assertEquals(ENodeDataPointDataType.SIGNED_16, data.getDataType());
        assertEquals(0x1234, data.getObjectNumber());
        assertEquals(-2L, data.getDataPointValueRepresentation());
    }

    @Test
    public void aListenerOfOneResponseTypeReceivesNoMorePacketsOnceRemoved()
    {
        DiagnosticPacketEventHandler handler = new DiagnosticPacketEventHandler();
        List<DiagnosticPacketEvent> received = new ArrayList<>();
        // The listener records each event it receives.
        DiagnosticPacketEventListener listener = received::add;
        handler.addDiagnosticPacketListener(DiagnosticResponseType.COMMAND_ACKNOWLEDGEMENT, listener);
        DiagnosticPacketEvent event = new DiagnosticPacketEvent(this,
                DiagnosticResponsePacket.interpret(DiagnosticResponseType.COMMAND_ACKNOWLEDGEMENT, new byte[0]));
        handler.fireDiagnosticPacketEvent(event);

        handler.removeDiagnosticPacketListener(listener);
        handler.fireDiagnosticPacketEvent(event);

        // Only the event fired before removal arrived.
        assertEquals(List.of(event), received);
    }
}
