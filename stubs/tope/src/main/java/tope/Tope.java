/*
 * Stand-in for the tope device-discovery library (the real one is not available),
 * written from its callers in rentaNix (ENodeMain, ENodeProjectSettingsMainPanel,
 * ENodeGUIFWUpgrade, ENodeGUIProjectHistoryBrowser). Its wire format is its own.
 */
package tope;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device discovery and device commands over UDP, on this machine only.
 *
 * <h2>Where it sends</h2>
 * The multicast group given to the constructor is NOT used. Requests go to the addresses in the
 * system property {@code tope.address}: a comma-separated list of IPv4 loopback literals, e.g.
 * {@code 127.0.0.2,127.0.0.3} or {@code 127.255.255.255}. Default: {@code 127.0.0.1}. An entry that
 * is not an IPv4 loopback literal (127.x.x.x) is refused (logged, never sent to, and no name lookup
 * is made). The destination port is the system property {@code tope.port}, default the constructor's
 * port (55954). Requests are sent from the receiving socket, bound to 127.0.0.1 on a free port;
 * devices reply to the source address and port of the request. The NIC chosen with
 * {@link #setNICIP(String)} is only recorded: this stand-in never sends through a real interface.
 * The device IP used by {@link #openWeb(int)} and {@link FWUpgrade} must be a loopback address too.
 *
 * <h2>Datagram format</h2>
 * One UTF-8 text message per datagram, lines separated by {@code \n} (a trailing {@code \r} is
 * ignored). Line 1 is the message type; every further line is {@code key=value} (split at the first
 * '='; the value is the rest of the line and may contain spaces). Unknown keys are ignored.
 *
 * <h3>Requests (program to device)</h3>
 * <pre>
 * INVITE                               every device answers with one DEVICE reply
 *
 * LOCATE                               the device makes itself seen (blinks / beeps)
 * seq=&lt;n&gt;
 * mac=&lt;MAC as reported in DEVICE&gt;
 *
 * CONFIG                               the device takes new network settings
 * seq=&lt;n&gt;
 * mac=&lt;MAC&gt;
 * user=&lt;user name&gt;
 * password=&lt;password&gt;
 * dhcp=true|false
 * ip=&lt;IPv4&gt;
 * mask=&lt;IPv4 subnet mask&gt;
 * gateway=&lt;IPv4&gt;
 * host=&lt;host name&gt;
 *
 * REBOOT                               the device restarts
 * seq=&lt;n&gt;
 * mac=&lt;MAC&gt;
 * user=&lt;user name&gt;
 * password=&lt;password&gt;
 * </pre>
 * A device acts on LOCATE / CONFIG / REBOOT only when {@code mac} equals its own MAC (compare
 * ignoring case); other devices stay silent. It checks {@code user}/{@code password} for CONFIG and
 * REBOOT.
 *
 * <h3>Replies (device to program)</h3>
 * <pre>
 * DEVICE                               answer to INVITE (may also be sent unasked)
 * model=&lt;model name, e.g. SE5901-E&gt;
 * ip=&lt;IPv4 address of the device&gt;
 * mac=&lt;MAC, e.g. 00:60:E9:00:00:02&gt;
 * host=&lt;host name&gt;
 * kernel=&lt;kernel / firmware version&gt;
 * ap=&lt;AP information, see below&gt;
 * mask=&lt;subnet mask&gt;
 * gateway=&lt;default gateway&gt;
 * dhcp=true|false
 *
 * ACK                                  answer to LOCATE / CONFIG / REBOOT, within 3 seconds
 * seq=&lt;seq of the request&gt;
 * mac=&lt;MAC of the answering device&gt;
 * result=ok|error
 * message=&lt;reason, when result=error, e.g. wrong user name or password&gt;
 * </pre>
 * DEVICE replies fill {@link #getDevice()}: a reply whose MAC is already listed replaces that entry,
 * otherwise it is appended; the listener is told when the list changed.
 *
 * <h3>Field contents the designer relies on</h3>
 * <ul>
 * <li>{@code model}: the part before the first '-' (or the whole name) must be a device module's
 * name for "add to project"; the project history browser matches modules by prefix.</li>
 * <li>{@code ap}: three space-separated words {@code <AP name> <AP version> <protocols>}, e.g.
 * {@code eNodeAP 1.0 MBTS(1.2)-MBRM(1.0)}. {@code <protocols>} is a '-'-separated list of
 * 4-character codes each followed by its version in parentheses (digits, '.' and '-' only); the
 * designer removes the {@code (version)} parts, splits on '-' and looks each 4-character code up
 * as a key of the resource bundle {@code ENodeBundle}, whose text names the protocol module and
 * its role ("Client", "Server", "Master" or "Slave").</li>
 * </ul>
 *
 * Firmware upgrade over TCP: see {@link FWUpgrade}.
 */
public class Tope
{
    private static final Logger LOGGER = Logger.getLogger(Tope.class.getName());

    /** Milliseconds to wait for the ACK of a LOCATE / CONFIG / REBOOT request. */
    private static final long ACK_TIMEOUT = 3000;

    /** The socket replies are received on (and requests sent from); null until the server starts. */
    public static DatagramSocket recevieSocket;

    /** The devices found so far, in order of their first reply. */
    public final List<Device> devices = new CopyOnWriteArrayList<>();

    private final int port;

    private final UDPServer udpServer = new UDPServer(this);

    private final AtomicInteger sequence = new AtomicInteger();

    private final Map<String, CompletableFuture<Map<String, String>>> pendingAcks = new ConcurrentHashMap<>();

    private volatile String nicIP = "0.0.0.0";

    /** The receiving socket this Tope started (replies on another Tope's socket go to that Tope). */
    private volatile DatagramSocket ownSocket;

    /**
     * @param port             UDP port the devices listen on (overridden by {@code tope.port})
     * @param multicastAddress the real library's multicast group; not used by this stand-in
     */
    public Tope(final int port, final String multicastAddress)
    {
        this.port = port;
        LOGGER.info("Discovery stand-in: " + multicastAddress + " is not used, sending to tope.address");
    }

    /** Records the network interface address chosen in the designer (not used for sending). */
    public void setNICIP(final String nicIP)
    {
        this.nicIP = nicIP;
    }

    /** (Re)starts the receiving socket and its thread; closes the previous socket. */
    public synchronized void UDPServerStart() throws IOException
    {
        if (recevieSocket != null)
        {
            recevieSocket.close();
        }
        final DatagramSocket socket = new DatagramSocket(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        recevieSocket = socket;
        ownSocket = socket;
        udpServer.receiveOn(socket);
        LOGGER.info("Discovery server on " + socket.getLocalSocketAddress() + " (NIC " + nicIP + ")");
    }

    public UDPServer getUDPServer()
    {
        return udpServer;
    }

    /** The live device list; callers may remove entries. */
    public List<Device> getDevice()
    {
        return devices;
    }

    /** Clears the device list and asks every device to announce itself. */
    public void invite() throws IOException
    {
        devices.clear();
        notifyListener();
        send("INVITE\n");
    }

    /** Asks the device at the index of {@link #getDevice()} to make itself seen. */
    public void locate(final int index) throws IOException
    {
        request("LOCATE", devices.get(index), new LinkedHashMap<>());
    }

    /** Sends new network settings to the device at the index; user name and password authorise it. */
    public void config(final int index, final String name, final String password, final boolean dhcp,
            final String ip, final String mask, final String gateway, final String hostname) throws IOException
    {
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user", name);
        fields.put("password", password);
        fields.put("dhcp", String.valueOf(dhcp));
        fields.put("ip", ip);
        fields.put("mask", mask);
        fields.put("gateway", gateway);
        fields.put("host", hostname);
        request("CONFIG", devices.get(index), fields);
    }

    /** Restarts the device at the index; user name and password authorise it. */
    public void reboot(final int index, final String name, final String password) throws IOException
    {
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user", name);
        fields.put("password", password);
        request("REBOOT", devices.get(index), fields);
    }

    /**
     * Opens the web page {@code http://<device IP>/} of the device at the index in the browser. Where
     * Java cannot browse, the address goes to the desktop's URL opener: the command in the system
     * property {@code tope.opener}, default {@code xdg-open}.
     */
    public void openWeb(final int index) throws IOException
    {
        final InetAddress address = loopbackAddress(devices.get(index).getIP());
        final URI page = URI.create("http://" + address.getHostAddress() + "/");
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            Desktop.getDesktop().browse(page);
        }
        else
        {
            new ProcessBuilder(System.getProperty("tope.opener", "xdg-open"), page.toString()).inheritIO().start();
        }
    }

    /** A firmware upgrade of the device at the IP with the given firmware file; see {@link FWUpgrade}. */
    public FWUpgrade FWUpgrade(final String firmwareFile, final String ip)
    {
        return new FWUpgrade(firmwareFile, ip);
    }

    /**
     * The address for an IPv4 literal, refused (IOException) unless it is a loopback address.
     * Never looks a name up.
     */
    static InetAddress loopbackAddress(final String text) throws IOException
    {
        final String literal = text == null ? "" : text.trim();
        if (literal.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
        {
            final InetAddress address = InetAddress.getByName(literal);
            if (address.isLoopbackAddress())
            {
                return address;
            }
        }
        throw new IOException("Refused address '" + literal + "': the tope stand-in only talks to IPv4 loopback addresses");
    }

    private List<InetAddress> destinations() throws IOException
    {
        final List<InetAddress> addresses = new ArrayList<>();
        for (String entry : System.getProperty("tope.address", "127.0.0.1").split(","))
        {
            try
            {
                addresses.add(loopbackAddress(entry));
            }
            catch (IOException e)
            {
                LOGGER.warning(e.getMessage());
            }
        }
        if (addresses.isEmpty())
        {
            throw new IOException("No loopback address to send to: check the system property tope.address");
        }
        return addresses;
    }

    private void send(final String message) throws IOException
    {
        DatagramSocket socket = recevieSocket;
        if (socket == null || socket.isClosed() || socket != ownSocket)
        {
            UDPServerStart();
            socket = recevieSocket;
        }
        final byte[] data = message.getBytes(StandardCharsets.UTF_8);
        final int destinationPort = Integer.getInteger("tope.port", port);
        for (InetAddress address : destinations())
        {
            socket.send(new DatagramPacket(data, data.length, address, destinationPort));
        }
    }

    /** Sends a request addressed to the device's MAC and waits for its ACK; fails on error or silence. */
    private void request(final String type, final Device device, final Map<String, String> fields) throws IOException
    {
        final String seq = String.valueOf(sequence.incrementAndGet());
        final StringBuilder message = new StringBuilder(type).append('\n');
        message.append("seq=").append(seq).append('\n');
        message.append("mac=").append(device.getMAC()).append('\n');
        for (Map.Entry<String, String> field : fields.entrySet())
        {
            final String value = field.getValue() == null ? "" : field.getValue();
            if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
            {
                throw new IllegalArgumentException("Line break in " + field.getKey());
            }
            message.append(field.getKey()).append('=').append(value).append('\n');
        }

        final CompletableFuture<Map<String, String>> ack = new CompletableFuture<>();
        pendingAcks.put(seq, ack);
        try
        {
            send(message.toString());
            final Map<String, String> reply = ack.get(ACK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!"ok".equalsIgnoreCase(reply.get("result")))
            {
                throw new IOException(type + " refused by device " + device.getMAC() + ": "
                        + reply.getOrDefault("message", "no reason given"));
            }
        }
        catch (TimeoutException e)
        {
            throw new IOException("No answer from device " + device.getMAC() + " to " + type);
        }
        catch (InterruptedException | ExecutionException e)
        {
            throw new IOException(type + " interrupted", e);
        }
        finally
        {
            pendingAcks.remove(seq);
        }
    }

    /** Called by the UDP server for every datagram received. */
    void handleReply(final String text)
    {
        final String[] lines = text.split("\n");
        final String type = lines[0].trim();
        final Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++)
        {
            final String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
            final int equals = line.indexOf('=');
            if (equals > 0)
            {
                fields.put(line.substring(0, equals).trim(), line.substring(equals + 1));
            }
        }

        if ("DEVICE".equals(type))
        {
            deviceFound(new Device(fields));
        }
        else if ("ACK".equals(type))
        {
            final CompletableFuture<Map<String, String>> ack = pendingAcks.get(fields.get("seq"));
            if (ack != null)
            {
                ack.complete(fields);
            }
        }
        else
        {
            LOGGER.log(Level.FINE, "Ignored discovery message {0}", type);
        }
    }

    private void deviceFound(final Device device)
    {
        if (device.getMAC().isEmpty())
        {
            LOGGER.warning("Ignored DEVICE reply without mac");
            return;
        }
        synchronized (devices)
        {
            for (int i = 0; i < devices.size(); i++)
            {
                if (devices.get(i).getMAC().equalsIgnoreCase(device.getMAC()))
                {
                    if (devices.get(i).sameAs(device))
                    {
                        return;
                    }
                    devices.set(i, device);
                    notifyListener();
                    return;
                }
            }
            devices.add(device);
        }
        notifyListener();
    }

    private void notifyListener()
    {
        final DeviceListChangeListener listener = udpServer.getListener();
        if (listener != null)
        {
            EventQueue.invokeLater(listener::onDeviceListChange);
        }
    }
}
