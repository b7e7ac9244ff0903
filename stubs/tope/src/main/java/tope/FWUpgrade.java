/*
 * Stand-in for the tope device-discovery library (the real one is not available),
 * written from its callers in rentaNix (ENodeGUIFWUpgrade). Its wire format is its own.
 */
package tope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

/**
 * Firmware upgrade of one device over TCP, in four steps the caller runs in order:
 * {@link #upgradeConnect(int)}, {@link #upgradeLogin()}, {@link #upgradeTransfer()},
 * {@link #upgradeEnd()}. Each returns false when the device refuses the step (the reason is logged)
 * and throws IOException when the connection fails. The device IP must be a loopback address.
 *
 * <h2>TCP protocol (port given to upgradeConnect, 55950 in the designer)</h2>
 * Commands are UTF-8 lines ending in {@code \n}; the device answers each with one line,
 * {@code OK} (optionally followed by a space and text) or {@code ERR <reason>}.
 * <pre>
 * LOGIN                         claim the device for an upgrade (ERR e.g. when an upgrade is running)
 * DATA &lt;length&gt; &lt;file name&gt;     followed by exactly &lt;length&gt; raw bytes of the firmware file;
 *                               answered after all bytes arrived
 * END                           the device checks and writes the firmware, then answers
 *                               (may take up to 2 minutes) and closes the connection
 * </pre>
 */
public class FWUpgrade
{
    private static final Logger LOGGER = Logger.getLogger(FWUpgrade.class.getName());

    private static final int CONNECT_TIMEOUT = 5000;

    private static final int STEP_TIMEOUT = 10000;

    private static final int END_TIMEOUT = 120000;

    private final String firmwareFile;

    private final String ip;

    private Socket socket;

    private BufferedReader in;

    private OutputStream out;

    FWUpgrade(final String firmwareFile, final String ip)
    {
        this.firmwareFile = firmwareFile;
        this.ip = ip;
    }

    /** Connects to the device; false when it cannot be reached. */
    public boolean upgradeConnect(final int port) throws IOException
    {
        final InetSocketAddress address = new InetSocketAddress(Tope.loopbackAddress(ip), port);
        final Socket connection = new Socket();
        try
        {
            connection.connect(address, CONNECT_TIMEOUT);
        }
        catch (IOException e)
        {
            connection.close();
            LOGGER.warning("Firmware upgrade: cannot connect to " + address + ": " + e.getMessage());
            return false;
        }
        socket = connection;
        socket.setSoTimeout(STEP_TIMEOUT);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
        return true;
    }

    public boolean upgradeLogin() throws IOException
    {
        return step("LOGIN\n", null);
    }

    /** Sends the firmware file. */
    public boolean upgradeTransfer() throws IOException
    {
        final Path path = Path.of(firmwareFile);
        final byte[] data = Files.readAllBytes(path);
        return step("DATA " + data.length + " " + path.getFileName() + "\n", data);
    }

    /** Has the device write the firmware; closes the connection. */
    public boolean upgradeEnd() throws IOException
    {
        try
        {
            socket.setSoTimeout(END_TIMEOUT);
            return step("END\n", null);
        }
        finally
        {
            close();
        }
    }

    private boolean step(final String command, final byte[] data) throws IOException
    {
        if (socket == null)
        {
            throw new IOException("Not connected to " + ip);
        }
        try
        {
            out.write(command.getBytes(StandardCharsets.UTF_8));
            if (data != null)
            {
                out.write(data);
            }
            out.flush();
            final String answer = in.readLine();
            if (answer == null)
            {
                throw new IOException("Connection closed by device " + ip);
            }
            if (answer.equals("OK") || answer.startsWith("OK "))
            {
                return true;
            }
            LOGGER.warning("Firmware upgrade of " + ip + ": " + command.trim() + " refused: " + answer);
            close();
            return false;
        }
        catch (IOException e)
        {
            close();
            throw e;
        }
    }

    private void close()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                LOGGER.fine("Close failed: " + e.getMessage());
            }
            socket = null;
        }
    }
}
