/*
 * Checks that a timestamp set from a calendar turns into a seven-byte frame and that the same
 * bytes, read into a new object, give back every calendar field down to the millisecond. The
 * expected milliseconds field is 58 * 1000 + 765 = 58765 = 0xE58D, written low byte first as 0x8D,
 * 0xE5.
 */
package rentaNix.diagnostics;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

public class DiagnosticsTimestampTest
{
    @Test
    public void sevenBytesWrittenAndReadBack()
    {
        DiagnosticsTimestamp written = new DiagnosticsTimestamp();
        written.setTimestamp(new GregorianCalendar(2026, Calendar.DECEMBER, 11, 23, 59, 58));
        // The calendar constructor leaves milliseconds at zero, so they are set here to give the
        // low bytes of the milliseconds field a value other than zero.
        written.getTimestamp().set(Calendar.MILLISECOND, 765);
        byte[] bytes = written.getTimestampBytes();

        // milliseconds of the minute, little-endian, then minute, hour, weekday|day, month, year - 2000
        assertArrayEquals(new byte[] {(byte) 0x8D, (byte) 0xE5, 59, 23, (byte) (5 << 5 | 11), 12, 26}, bytes);

        // A fresh object reads the bytes, so every field checked below has to come from the frame
        // and not from anything left in the object that wrote it.
        DiagnosticsTimestamp read = new DiagnosticsTimestamp();
        read.setTimestamp(bytes);
        Calendar c = read.getTimestamp();
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(11, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, c.get(Calendar.MINUTE));
        // Seconds and milliseconds both come back out of the single milliseconds-of-the-minute
        // field: 58765 splits into 58 seconds and 765 milliseconds.
        assertEquals(58, c.get(Calendar.SECOND));
        assertEquals(765, c.get(Calendar.MILLISECOND));
    }
}
