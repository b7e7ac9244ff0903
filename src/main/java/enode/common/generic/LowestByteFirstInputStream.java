package enode.common.generic;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads unsigned numbers written lowest byte first (little-endian).
 */
public class LowestByteFirstInputStream extends FilterInputStream
{
    /**
     * @param in the stream to read from
     */
    public LowestByteFirstInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Read one unsigned byte.
     *
     * @throws EOFException at the end of the stream
     */
    public int readU8() throws IOException
    {
        int value = read();
        // read() returns -1 at the end of the stream; it is turned into an exception rather than
        // being returned as a value.
        if (value < 0)
        {
            throw new EOFException();
        }
        return value;
    }

    /**
     * Read an unsigned 16-bit number, lowest byte first.
     *
     * @throws EOFException at the end of the stream
     */
    public int readU16() throws IOException
    {
        int low = readU8();
        int high = readU8();
        // For example, the bytes 0x34 then 0x12 give 0x1234. The result always lies between 0 and
        // 65535.
        return low | (high << 8);
    }

    /**
     * Read exactly length bytes into the start of buffer.
     *
     * @throws EOFException when the stream ends first
     */
    public void readAll(byte[] buffer, int length) throws IOException
    {
        int done = 0;
        while (done < length)
        {
            // read may return fewer bytes than asked for, so the loop repeats until length bytes
            // have arrived. A length of 0 reads nothing.
            int count = read(buffer, done, length - done);
            if (count < 0)
            {
                throw new EOFException();
            }
            done += count;
        }
    }
}
