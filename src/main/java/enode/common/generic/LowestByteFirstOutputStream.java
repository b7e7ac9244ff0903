package enode.common.generic;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes unsigned numbers lowest byte first (little-endian).
 */
public class LowestByteFirstOutputStream extends FilterOutputStream
{
    /**
     * @param out the stream to write to
     */
    public LowestByteFirstOutputStream(OutputStream out)
    {
        super(out);
    }

    /**
     * Write the lowest 8 bits of value.
     */
    public void writeU8(int value) throws IOException
    {
        // For example, 0x1234 writes the single byte 0x34.
        out.write(value & 0xFF);
    }

    /**
     * Write the lowest 16 bits of value, lowest byte first.
     */
    public void writeU16(int value) throws IOException
    {
        writeU8(value);
        // The unsigned shift means the high byte of a negative value is taken as raw bits. For
        // example, 0x1234 is written as 34 12.
        writeU8(value >>> 8);
    }

    /**
     * Write the 32 bits of value, lowest byte first.
     */
    public void writeU32(int value) throws IOException
    {
        writeU16(value);
        // For example, 0x12345678 is written as 78 56 34 12. Negative ints are written as their
        // two's complement bits.
        writeU16(value >>> 16);
    }

    /**
     * Write the bytes in one piece (not byte by byte as FilterOutputStream does).
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        // FilterOutputStream would otherwise write through write(int), one byte at a time.
        out.write(buffer, offset, length);
    }

    /**
     * The stream written to when it is a {@code ByteArrayOutputStream}, else null.
     */
    public ByteArrayOutputStream getByteArrayOutputStream()
    {
        return out instanceof ByteArrayOutputStream ? (ByteArrayOutputStream) out : null;
    }
}
