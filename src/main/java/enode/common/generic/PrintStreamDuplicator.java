package enode.common.generic;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream writing everything to a primary stream and to copies, for
 * example standard error to the console and to a log file.
 */
public class PrintStreamDuplicator extends PrintStream
{
    /**
     * @param primary the stream written first (e.g. the old {@code System.err})
     * @param others the streams that get a copy of everything written
     */
    public PrintStreamDuplicator(PrintStream primary, OutputStream[] others)
    {
        // Autoflush is on, so each println is flushed to every stream.
        super(new DuplicatingOutputStream(primary, others), true);
    }

    /** Writes every byte to all its streams. */
    private static class DuplicatingOutputStream extends OutputStream
    {
        private final OutputStream[] streams;

        DuplicatingOutputStream(PrintStream primary, OutputStream[] others)
        {
            // The primary stream goes at index 0 so it is always written before the copies, which
            // follow in array order.
            streams = new OutputStream[others.length + 1];
            streams[0] = primary;
            // The array is copied, so later changes to others do not change the targets.
            System.arraycopy(others, 0, streams, 1, others.length);
        }

        @Override
        public void write(int b) throws IOException
        {
            for (OutputStream stream : streams)
            {
                // An exception from one stream stops the loop, and the streams after it miss that
                // write. PrintStream catches the IOException and sets its error flag, which
                // checkError reports.
                stream.write(b);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            for (OutputStream stream : streams)
            {
                stream.write(buffer, offset, length);
            }
        }

        @Override
        public void flush() throws IOException
        {
            for (OutputStream stream : streams)
            {
                stream.flush();
            }
        }

        @Override
        public void close() throws IOException
        {
            // Closing closes every stream, the primary one included.
            for (OutputStream stream : streams)
            {
                stream.close();
            }
        }
    }
}
