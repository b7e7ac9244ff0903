/*
 * Stand-in for the tope device-discovery library (the real one is not available),
 * written from its callers in rentaNix. See Tope.java for the wire format.
 */
package tope;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The receiving side of discovery: a daemon thread reading the replies arriving on
 * {@link Tope#recevieSocket} and handing them to its {@link Tope}. Holds the listener told about
 * device list changes; it outlives restarts of the socket.
 */
public class UDPServer
{
    private static final Logger LOGGER = Logger.getLogger(UDPServer.class.getName());

    private final Tope tope;

    private volatile DeviceListChangeListener listener;

    UDPServer(final Tope tope)
    {
        this.tope = tope;
    }

    /** Sets the one listener told (on the event dispatch thread) when the device list changes. */
    public void setOnDeviceListChangeListener(final DeviceListChangeListener listener)
    {
        this.listener = listener;
    }

    DeviceListChangeListener getListener()
    {
        return listener;
    }

    /** Starts a thread receiving on the given socket until that socket is closed. */
    void receiveOn(final DatagramSocket socket)
    {
        final Thread thread = new Thread(() -> receive(socket), "tope-udp-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void receive(final DatagramSocket socket)
    {
        final byte[] buffer = new byte[4096];
        while (!socket.isClosed())
        {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
                tope.handleReply(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                if (!socket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "Discovery receive failed", e);
                }
            }
        }
    }
}
