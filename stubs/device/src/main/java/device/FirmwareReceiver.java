/*
 * Stand-in for the gateway devices (SE5901 protocol gateways) that the eNode Designer discovers and
 * configures; the real devices are not available here. It binds only the loopback addresses given.
 */
package device;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device side of the firmware upgrade on TCP 55950 (protocol in tope.FWUpgrade): one line per command,
 * {@code LOGIN}, {@code DATA <length> <file name>} followed by the raw bytes, {@code END}; each answered
 * with {@code OK ...} or {@code ERR <reason>}. The file is kept in the device's {@code firmware/} folder.
 * <p>
 * Failure paths: LOGIN is refused while another upgrade runs; the option {@code --fail LOGIN|DATA|END}
 * refuses that step; a file name containing {@code fail-data} or {@code fail-end} refuses DATA or END.
 */
final class FirmwareReceiver
{
    private static final Logger LOGGER = Logger.getLogger(FirmwareReceiver.class.getName());

    static final int PORT = 55950;

    /** How long END "writes" the firmware (a real device takes up to 2 minutes). */
    private static final long WRITE_MILLISECONDS = 2000;

    private final SimulatedDevice device;

    private final ServerSocket serverSocket;

    private final AtomicBoolean upgrading = new AtomicBoolean();

    FirmwareReceiver(final SimulatedDevice device) throws IOException
    {
        this.device = device;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(device.getAddress(), PORT));
        device.daemon(this::accept, "firmware");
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
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket = serverSocket.accept();
                device.daemon(() -> serve(socket), "firmware-upgrade");
            }
            catch (IOException e)
            {
                if (!serverSocket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "Firmware accept failed", e);
                }
            }
        }
    }

    private void serve(final Socket socket)
    {
        boolean loggedIn = false;
        String fileName = null;
        try (socket)
        {
            final InputStream in = new BufferedInputStream(socket.getInputStream());
            final OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null)
            {
                final String[] words = line.trim().split(" ", 3);
                final String answer;
                if (words[0].equals("LOGIN"))
                {
                    if (fails("LOGIN", ""))
                    {
                        answer = "ERR login refused";
                    }
                    else if (!loggedIn && !upgrading.compareAndSet(false, true))
                    {
                        answer = "ERR an upgrade is already running";
                    }
                    else
                    {
                        loggedIn = true;
                        answer = "OK";
                    }
                }
                else if (words[0].equals("DATA") && words.length > 1)
                {
                    final int length = Integer.parseInt(words[1]);
                    final String name = Path.of(words.length > 2 ? words[2] : "firmware.dld").getFileName().toString();
                    final byte[] data = in.readNBytes(length);
                    if (data.length < length)
                    {
                        return;
                    }
                    if (!loggedIn)
                    {
                        answer = "ERR not logged in";
                    }
                    else if (fails("DATA", name))
                    {
                        answer = "ERR firmware file " + name + " rejected";
                    }
                    else
                    {
                        Files.createDirectories(device.getFolder().resolve("firmware"));
                        Files.write(device.getFolder().resolve("firmware").resolve(name), data);
                        fileName = name;
                        answer = "OK " + length + " bytes received";
                    }
                }
                else if (words[0].equals("END"))
                {
                    if (fileName == null)
                    {
                        answer = "ERR no firmware received";
                    }
                    else
                    {
                        Thread.sleep(WRITE_MILLISECONDS);
                        answer = fails("END", fileName) ? "ERR writing firmware " + fileName + " failed" : "OK firmware written";
                    }
                }
                else
                {
                    answer = "ERR unknown command";
                }
                LOGGER.info(device.getAddress().getHostAddress() + ": firmware " + words[0] + " -> " + answer);
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (words[0].equals("END"))
                {
                    if (answer.startsWith("OK"))
                    {
                        device.firmwareWritten(fileName);
                    }
                    return;
                }
            }
        }
        catch (IOException | NumberFormatException e)
        {
            LOGGER.log(Level.INFO, "Firmware upgrade connection ended: " + e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            if (loggedIn)
            {
                upgrading.set(false);
            }
        }
    }

    /** Whether the step is to fail: by the --fail option or by a magic file name. */
    private boolean fails(final String step, final String fileName)
    {
        return device.getOptions().failStep.equals(step)
                || fileName.toLowerCase(Locale.ROOT).contains("fail-" + step.toLowerCase(Locale.ROOT));
    }

    /** One line of UTF-8 text without its line end; null at the end of the stream. */
    private static String readLine(final InputStream in) throws IOException
    {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n')
        {
            if (b < 0)
            {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r')
            {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
