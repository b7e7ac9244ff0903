/*
 * Stand-in for the gateway devices (SE5901 protocol gateways) that the eNode Designer discovers and
 * configures; the real devices are not available here. It binds only the loopback addresses given.
 */
package device;

import rentaNix.diagnostics.DiagnosticsDataPointStatus;
import rentaNix.diagnostics.DiagnosticsTimestamp;
import rentaNix.diagnostics.commands.DiagnosticCommandType;
import rentaNix.diagnostics.responses.DiagnosticResponseType;

import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.generic.LowestByteFirstInputStream;
import enode.common.generic.LowestByteFirstOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device side of the diagnostics protocol on TCP 3100 (rentaNix.diagnostics): frames of
 * {@code U16 length, U8 type, data}, lowest byte first. Commands handled: DATABASE_COMMAND (the database
 * request: from then on the device sends a DATABASE_DATA frame for each point of the configuration last
 * sent to it over FTP, first all, then every second those whose value changed), REBOOT (the device
 * restarts and drops its diagnostics connections) and DISCONNECT (the connection is closed).
 * PORT_MONITORING is ignored.
 */
final class DiagnosticsServer
{
    private static final Logger LOGGER = Logger.getLogger(DiagnosticsServer.class.getName());

    static final int PORT = 3100;

    private static final long PERIOD_MILLISECONDS = 1000;

    private final SimulatedDevice device;

    private final ServerSocket serverSocket;

    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    DiagnosticsServer(final SimulatedDevice device) throws IOException
    {
        this.device = device;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(device.getAddress(), PORT));
        device.daemon(this::accept, "diagnostics");
    }

    void close()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            LOGGER.fine("Close failed: " + e.getMessage());
        }
        closeConnections();
    }

    /** Drops every open diagnostics connection. */
    void closeConnections()
    {
        for (Socket socket : connections)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                LOGGER.fine("Close failed: " + e.getMessage());
            }
        }
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket = serverSocket.accept();
                connections.add(socket);
                device.daemon(() -> serve(socket), "diagnostics-connection");
            }
            catch (IOException e)
            {
                if (!serverSocket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "Diagnostics accept failed", e);
                }
            }
        }
    }

    private void serve(final Socket socket)
    {
        Thread streamer = null;
        try (socket)
        {
            final LowestByteFirstInputStream in = new LowestByteFirstInputStream(new BufferedInputStream(socket.getInputStream()));
            final OutputStream out = socket.getOutputStream();
            while (true)
            {
                final int length = in.readU16();
                final int type = in.readU8();
                final byte[] data = new byte[length];
                in.readAll(data, length);
                if (type == DiagnosticCommandType.DATABASE_COMMAND.intValue())
                {
                    if (streamer == null)
                    {
                        final ConfiguredPoints configuration = ConfiguredPoints.read(device.getFtpHome());
                        LOGGER.info(device.getAddress().getHostAddress() + ": database request; " + configuration.describe());
                        streamer = device.daemon(() -> stream(socket, out, configuration), "diagnostics-data");
                    }
                }
                else if (type == DiagnosticCommandType.REBOOT.intValue())
                {
                    device.reboot("diagnostics REBOOT");
                    return;
                }
                else if (type == DiagnosticCommandType.DISCONNECT.intValue())
                {
                    return;
                }
                else
                {
                    LOGGER.info(device.getAddress().getHostAddress() + ": diagnostics command " + type + " ignored");
                }
            }
        }
        catch (IOException e)
        {
            LOGGER.fine("Diagnostics connection ended: " + e);
        }
        finally
        {
            connections.remove(socket);
            if (streamer != null)
            {
                streamer.interrupt();
            }
        }
    }

    /** Sends the points' values until the connection closes: first all, then the changed ones each period. */
    private void stream(final Socket socket, final OutputStream out, final ConfiguredPoints configuration)
    {
        final List<ConfiguredPoints.Point> points = configuration.getPoints();
        final long[] lastValues = new long[points.size()];
        try
        {
            for (long tick = 0; !socket.isClosed(); tick++)
            {
                final ByteArrayOutputStream frames = new ByteArrayOutputStream();
                for (int i = 0; i < points.size(); i++)
                {
                    final long value = value(points.get(i).getType(), i, tick);
                    if (tick == 0 || value != lastValues[i])
                    {
                        lastValues[i] = value;
                        writeDatabaseData(frames, points.get(i), value);
                    }
                }
                out.write(frames.toByteArray());
                out.flush();
                Thread.sleep(PERIOD_MILLISECONDS);
            }
        }
        catch (IOException e)
        {
            LOGGER.fine("Diagnostics data stopped: " + e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The raw value (lowest bytes sent) of the point with this index at this tick: each point changes every
     * 1 to 3 periods; bits toggle, integers count 0..99 (signed types -50..49), floats follow a sine wave.
     */
    static long value(final ENodeDataPointDataType type, final int index, final long tick)
    {
        final long step = tick / (1 + index % 3) + index;
        switch (type)
        {
            case SINGLE_BIT:
                return step % 2;
            case DOUBLE_BIT:
                return 1 + step % 2;
            case FLOAT_32:
                return Float.floatToIntBits(Math.round(500 + 500 * Math.sin(step / 5.0)) / 10f) & 0xFFFFFFFFL;
            default:
                return step % 100 - (type.isSigned() ? 50 : 0);
        }
    }

    /** One DATABASE_DATA frame: device ID, data type, object number, value, status flags, time stamp. */
    private static void writeDatabaseData(final OutputStream frames, final ConfiguredPoints.Point point, final long value)
            throws IOException
    {
        final int valueBytes = (point.getType().getSizeInBits() + 7) / 8;
        final LowestByteFirstOutputStream out = new LowestByteFirstOutputStream(frames);
        out.writeU16(1 + 1 + 2 + valueBytes + 2 + 7);
        out.writeU8(DiagnosticResponseType.DATABASE_DATA.intValue());
        out.writeU8(point.getDeviceID());
        out.writeU8(point.getType().getBinaryObjectClass());
        out.writeU16(point.getObjectNumber());
        for (int i = 0; i < valueBytes; i++)
        {
            out.writeU8((int) (value >>> (8 * i)));
        }
        out.writeU16(DiagnosticsDataPointStatus.Flag.GOOD_FLAG.asInt());
        out.write(new DiagnosticsTimestamp().getTimestampBytes());
    }
}
