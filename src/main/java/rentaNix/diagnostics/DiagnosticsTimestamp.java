package rentaNix.diagnostics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Wraps a Calendar and converts it to and from a packed 7-byte form. It starts at the current
 * local time.
 */
public class DiagnosticsTimestamp {
    private Calendar timestamp;
    
    public DiagnosticsTimestamp() {
        setTimestamp(new GregorianCalendar());
    }

    /**
     * Layout: bytes 0-1 are milliseconds within the minute (little-endian, 0-59999), byte 2 is the
     * minute, byte 3 the hour, byte 4 the day of week in the top 3 bits and the day of month in
     * the low 5, byte 5 the month 1-12, and byte 6 the year minus 2000 (0-127).
     */
    public byte[] getTimestampBytes() {
        int byteIndex = 0;
        byte[] timeData = new byte[7];
        // For example, 12.345 s gives 12345 = 0x3039, stored as 0x39 then 0x30.
        int milliseconds = 1000 * timestamp.get(Calendar.SECOND) + timestamp.get(Calendar.MILLISECOND);

        timeData[byteIndex++] = (byte) (milliseconds);
        timeData[byteIndex++] = (byte) (milliseconds >> 8);
        timeData[byteIndex++] = (byte) (timestamp.get(Calendar.MINUTE) & 0x3F);
        timeData[byteIndex++] = (byte) (timestamp.get(Calendar.HOUR_OF_DAY) & 0x1F);
        timeData[byteIndex++] = (byte) ((dayOfWeekToByte(timestamp.get(Calendar.DAY_OF_WEEK)) & 0x07) << 5 | (timestamp.get(Calendar.DAY_OF_MONTH) & 0x1F));
        timeData[byteIndex++] = (byte) ((timestamp.get(Calendar.MONTH) + 1) & 0x0F);
        timeData[byteIndex++] = (byte) ((timestamp.get(Calendar.YEAR) - 2000) & 0x7F);
        
        return timeData;
    }

    /**
     * Reads the same layout, so the buffer needs at least 7 bytes. It updates the current Calendar
     * in place and keeps its time zone. The day-of-week bits in byte 4 are masked away.
     */
    public void setTimestamp(byte[] buffer) {
        int milliseconds = uint(buffer[0]) + (uint(buffer[1]) << 8); // Join the two DWORD_8s to a DWORD_16
        timestamp.set(Calendar.SECOND, milliseconds / 1000); //set seconds
        timestamp.set(Calendar.MILLISECOND, milliseconds % 1000); //set milliseconds
        timestamp.set(Calendar.MINUTE, uint(buffer[2]) & 0x3F); //index 2 contains minutes, last 2 bits are padding. extract only the first 6 bits
        timestamp.set(Calendar.HOUR_OF_DAY, uint(buffer[3]) & 0x1F); //index 3 contains hours, last 3 bits are padding. extract only the first 5 bits
        timestamp.set(Calendar.DAY_OF_MONTH, uint(buffer[4]) & 0x1F); //index 4 contains days, extract only the first 5 bits
        timestamp.set(Calendar.MONTH, uint(buffer[5]) - 1); //index 5 contains month (1-12), Calendar months are zero-based
        timestamp.set(Calendar.YEAR, 2000 + (uint(buffer[6]) & 0x7F));
    }

    /**
     * Converts the day of week byte (Monday = 0x01 ... Saturday = 0x06,
     * Sunday = 0x07) to the Calendar day of week constants
     * (Calendar.SUNDAY and so on)
     *
     * @param b byte
     * @return day of week constant
     */
    private int byteToDayOfWeek(byte b) {
        // Monday 0x01 maps to Calendar.MONDAY (2). Sunday 0x07 is special because Calendar.SUNDAY
        // is 1.
        switch (b) {
            case 0x07:
                return Calendar.SUNDAY;
            default:
                return (b - 1) + 2;
        }
    }

    /**
     * Converts the Calendar day of week constant to the day of week byte
     *
     * @param dayOfWeek Calendar day of week constant
     * @return day of week byte
     * @see byteToDayOfWeek
     */
    private byte dayOfWeekToByte(int dayOfWeek) {
        // Calendar.MONDAY (2) gives 0x01 and Calendar.SATURDAY (7) gives 0x06.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return (byte) 0x07;
            default:
                return (byte) (dayOfWeek - 2 + 1);
        }
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the given Calendar itself, so setTimestamp(byte[]) later changes the caller's object
     * too.
     */
    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Converts the byte from 8 bit signed to 8 bit unsigned
     *
     * @param b byte
     * @return the unsigned value (0-255)
     */
    private int uint(byte b) {
        if (b < 0) {
            return b + 256;
        } else {
            return b;
        }
    }

    public String getTimestampString() {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS zz").format(getTimestamp().getTime());
    }
}
