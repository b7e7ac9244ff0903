package rentaNix.diagnostics;

import enode.common.datapoint.ENodeDataPointDataType;
import org.junit.jupiter.api.Test;
import rentaNix.diagnostics.responses.DiagnosticResponseDatabaseData;
import rentaNix.diagnostics.responses.DiagnosticResponsePacket;
import rentaNix.diagnostics.responses.DiagnosticResponseType;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The live value of a DATABASE_DATA frame as the diagnostics table and log show it: signed types keep their sign,
 * including Int64, whose eight bytes already fill the long; a type the program does not know shows its bytes.
 */
public class LiveValueDecodingTest
{
    @Test
    public void int64ValuesKeepTheirSignAndMagnitude()
    {
        assertEquals(5L, value(ENodeDataPointDataType.SIGNED_64, 5));
        assertEquals(-2L, value(ENodeDataPointDataType.SIGNED_64, -2));
        // Only the top bit is set here, so a wrong widening or mask would lose the sign.
        assertEquals(Long.MIN_VALUE, value(ENodeDataPointDataType.SIGNED_64, Long.MIN_VALUE));
        // The single byte 0xFE must be sign-extended to -2.
        assertEquals(-2L, value(ENodeDataPointDataType.SIGNED_8, -2));
    }

    @Test
    public void aFrameOfADataTypeThisProgramDoesNotKnowShowsItsValueBytes()
    {
        // Four header bytes, three value bytes, two more bytes, then the seven-byte timestamp at
        // offset 9: 16 in all.
        byte[] packet = new byte[4 + 3 + 2 + 7];
        packet[0] = 1;
        packet[1] = 12; // the codes known are 1 to 11
        packet[2] = 100;
        packet[4] = 1;
        packet[5] = 2;
        packet[6] = 3;
        System.arraycopy(new DiagnosticsTimestamp().getTimestampBytes(), 0, packet, 9, 7);

        // This goes through interpret, so the cast below also checks that DATABASE_DATA yields a
        // DiagnosticResponseDatabaseData.
        DiagnosticResponsePacket received = DiagnosticResponsePacket.interpret(DiagnosticResponseType.DATABASE_DATA, packet);

        assertEquals("[1, 2, 3]", ((DiagnosticResponseDatabaseData) received).getDataPointValueRepresentation());
    }

    /** Decodes a frame carrying the value (lowest byte first) for a point of the type. */
    private static Object value(ENodeDataPointDataType type, long value)
    {
        int size = type.getSizeInBits() / 8;
        byte[] packet = new byte[4 + size + 2 + 7];
        packet[0] = 1;
        packet[1] = (byte) type.getBinaryObjectClass();
        packet[2] = 100;
        for (int i = 0; i < size; i++)
        {
            // The unsigned shift puts the lowest byte first, and the cast keeps the low eight bits
            // of each.
            packet[4 + i] = (byte) (value >>> (8 * i));
        }
        System.arraycopy(new DiagnosticsTimestamp().getTimestampBytes(), 0, packet, 4 + size + 2, 7);
        return new DiagnosticResponseDatabaseData(DiagnosticResponseType.DATABASE_DATA, packet).getDataPointValueRepresentation();
    }
}
