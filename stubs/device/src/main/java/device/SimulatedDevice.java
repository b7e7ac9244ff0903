/*
 * Stand-in for the gateway devices (SE5901 protocol gateways) that the eNode Designer discovers and
 * configures; the real devices are not available here. It binds only the loopback addresses given.
 */
package device;

import enode.common.generic.ModuleBitEnum;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * One simulated SE5901 gateway on its own loopback address. Its state lives in
 * {@code <state folder>/<address>/}: {@code device.properties} (network settings received by CONFIG),
 * {@code ftp/} (the FTP home: {@code Config/}, {@code home/Config/}, {@code home/model.txt}) and
 * {@code firmware/} (firmware files received).
 * <ul>
 * <li>UDP 55954: the discovery protocol of the tope stand-in (INVITE, LOCATE, CONFIG, REBOOT).</li>
 * <li>HTTP 80: {@code /} a status page; {@code /model.txt} the protocol bit mask over
 * {@link ModuleBitEnum} bits and {@code /modelscm.txt} ({@code SE5901-<scm version>}), both behind
 * basic authentication with the device login.</li>
 * <li>FTP 21 (Apache FtpServer): the device login, home {@code ftp/}.</li>
 * <li>TCP 55950: firmware upgrade ({@link FirmwareReceiver}); TCP 3100: diagnostics ({@link DiagnosticsServer}).</li>
 * </ul>
 * CONFIG applies the new host name, mask, gateway and DHCP flag and remembers the new IP address, but
 * the device keeps listening on (and reporting) its loopback address, so nothing leaves this machine.
 */
public class SimulatedDevice implements AutoCloseable
{
    private static final Logger LOGGER = Logger.getLogger(SimulatedDevice.class.getName());

    /** Default model name (option --model): the sample device module is named SE5901. */
    public static final String MODEL = "SE5901-E";

    static final String KERNEL = "4.19.0-se5901";

    static final int DISCOVERY_PORT = 55954;

    static final int HTTP_PORT = 80;

    static final int FTP_PORT = 21;

    /** AP information code of each protocol, indexed by its {@link ModuleBitEnum} bit (0 Modbus TCP Client ...). */
    private static final List<String> PROTOCOL_CODES = List.of("MBTC", "MBTS", "MBRM", "MBRS", "I01M", "I01S", "I04C",
            "I04S", "I03M", "I03S", "I85C", "I85S", "DNTC", "DNTS", "DNSM", "DNSS", "PFBM", "PFBS");

    private final InetAddress address;

    private final DeviceStandIn.Options options;

    private final Path folder;

    private final String mac;

    private final String apInfo;

    private final AtomicInteger locateCount = new AtomicInteger();

    private final AtomicInteger rebootCount = new AtomicInteger();

    private volatile String hostName;

    private volatile String configuredIP;

    private volatile String subnetMask = "255.0.0.0";

    private volatile String gateway = "0.0.0.0";

    private volatile boolean dhcp;

    private volatile String lastFirmware = "";

    private DatagramSocket discoverySocket;

    private HttpServer httpServer;

    private FtpServer ftpServer;

    private FirmwareReceiver firmwareReceiver;

    private DiagnosticsServer diagnosticsServer;

    SimulatedDevice(final InetAddress address, final DeviceStandIn.Options options)
    {
        this.address = address;
        this.options = options;
        this.folder = options.stateFolder.resolve(address.getHostAddress());
        final byte[] ip = address.getAddress();
        this.mac = String.format("00:60:E9:%02X:%02X:%02X", ip[1], ip[2], ip[3]);
        this.hostName = "SE5901-" + mac.substring(9).replace(":", "");
        this.configuredIP = address.getHostAddress();
        this.apInfo = apInfo(options.protocols);
    }

    /** Creates the state folder and opens all services of the device. */
    void start() throws IOException
    {
        Files.createDirectories(getFtpHome().resolve("Config"));
        Files.createDirectories(getFtpHome().resolve("home").resolve("Config"));
        Files.writeString(getFtpHome().resolve("home").resolve("model.txt"), options.protocols + "\n");
        loadSettings();

        discoverySocket = new DatagramSocket(new InetSocketAddress(address, DISCOVERY_PORT));
        daemon(this::receiveDiscovery, "discovery");
        startWeb();
        startFtp();
        firmwareReceiver = new FirmwareReceiver(this);
        diagnosticsServer = new DiagnosticsServer(this);
    }

    @Override
    public void close()
    {
        if (discoverySocket != null)
        {
            discoverySocket.close();
        }
        if (httpServer != null)
        {
            httpServer.stop(0);
        }
        if (ftpServer != null)
        {
            ftpServer.stop();
        }
        if (firmwareReceiver != null)
        {
            firmwareReceiver.close();
        }
        if (diagnosticsServer != null)
        {
            diagnosticsServer.close();
        }
    }

    public InetAddress getAddress()
    {
        return address;
    }

    public String getMAC()
    {
        return mac;
    }

    public String getHostName()
    {
        return hostName;
    }

    /** The IP address last set by CONFIG (the device still listens on its loopback address). */
    public String getConfiguredIP()
    {
        return configuredIP;
    }

    public String getSubnetMask()
    {
        return subnetMask;
    }

    public String getGateway()
    {
        return gateway;
    }

    public boolean isDHCP()
    {
        return dhcp;
    }

    public int getLocateCount()
    {
        return locateCount.get();
    }

    /** Restarts asked for by discovery REBOOT, diagnostics REBOOT or a finished firmware upgrade. */
    public int getRebootCount()
    {
        return rebootCount.get();
    }

    /** The device's state folder. */
    public Path getFolder()
    {
        return folder;
    }

    /** The FTP home folder. */
    public Path getFtpHome()
    {
        return folder.resolve("ftp");
    }

    DeviceStandIn.Options getOptions()
    {
        return options;
    }

    /** Runs the task on a daemon thread named after the device. */
    Thread daemon(final Runnable task, final String name)
    {
        final Thread thread = new Thread(task, "device-" + address.getHostAddress() + "-" + name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The device restarts: its diagnostics connections drop. */
    void reboot(final String reason)
    {
        rebootCount.incrementAndGet();
        LOGGER.info(address.getHostAddress() + ": reboot (" + reason + ")");
        if (diagnosticsServer != null)
        {
            diagnosticsServer.closeConnections();
        }
    }

    /** Called by the firmware receiver when a firmware file has been written. */
    void firmwareWritten(final String fileName)
    {
        lastFirmware = fileName;
        reboot("firmware " + fileName + " written");
    }

    // ---- discovery (UDP) ----

    private void receiveDiscovery()
    {
        final byte[] buffer = new byte[4096];
        while (!discoverySocket.isClosed())
        {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                discoverySocket.receive(packet);
                final String reply = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (reply != null)
                {
                    final byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    discoverySocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            }
            catch (IOException e)
            {
                if (!discoverySocket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "Discovery failed on " + address.getHostAddress(), e);
                }
            }
        }
    }

    /** The reply to one discovery message, or null when this device stays silent. */
    String answer(final String message)
    {
        final String[] lines = message.split("\n");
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

        if (type.equals("INVITE"))
        {
            return "DEVICE\nmodel=" + options.model + "\nip=" + address.getHostAddress() + "\nmac=" + mac
                    + "\nhost=" + hostName + "\nkernel=" + KERNEL + "\nap=" + apInfo + "\nmask=" + subnetMask
                    + "\ngateway=" + gateway + "\ndhcp=" + dhcp + "\n";
        }
        if (!List.of("LOCATE", "CONFIG", "REBOOT").contains(type) || !mac.equalsIgnoreCase(fields.get("mac")))
        {
            return null;
        }
        String error = null;
        if (type.equals("LOCATE"))
        {
            locateCount.incrementAndGet();
            LOGGER.info(address.getHostAddress() + ": LOCATE, the device's LEDs blink");
        }
        else if (!options.user.equals(fields.get("user")) || !options.password.equals(fields.get("password")))
        {
            error = "wrong user name or password";
        }
        else if (type.equals("CONFIG"))
        {
            error = applyConfig(fields);
        }
        else
        {
            reboot("REBOOT request");
        }
        if (error != null)
        {
            LOGGER.info(address.getHostAddress() + ": " + type + " refused: " + error);
        }
        return "ACK\nseq=" + fields.getOrDefault("seq", "") + "\nmac=" + mac + "\nresult=" + (error == null ? "ok" : "error")
                + "\n" + (error == null ? "" : "message=" + error + "\n");
    }

    /** Takes the network settings of a CONFIG request; returns the reason when they are refused. */
    private String applyConfig(final Map<String, String> fields)
    {
        final boolean newDHCP = Boolean.parseBoolean(fields.get("dhcp"));
        final String ipv4 = "\\d{1,3}(\\.\\d{1,3}){3}";
        final String host = fields.getOrDefault("host", "").trim();
        if (host.isEmpty())
        {
            return "empty host name";
        }
        if (!newDHCP)
        {
            for (String key : List.of("ip", "mask", "gateway"))
            {
                if (!fields.getOrDefault(key, "").matches(ipv4))
                {
                    return "invalid " + key + " '" + fields.getOrDefault(key, "") + "'";
                }
            }
            configuredIP = fields.get("ip");
            subnetMask = fields.get("mask");
            gateway = fields.get("gateway");
        }
        dhcp = newDHCP;
        hostName = host;
        saveSettings();
        LOGGER.info(address.getHostAddress() + ": CONFIG host=" + hostName + " dhcp=" + dhcp + " ip=" + configuredIP
                + " mask=" + subnetMask + " gateway=" + gateway + " (still listening on " + address.getHostAddress() + ")");
        return null;
    }

    private Path settingsFile()
    {
        return folder.resolve("device.properties");
    }

    private void loadSettings() throws IOException
    {
        if (Files.exists(settingsFile()))
        {
            final Properties settings = new Properties();
            try (Reader in = Files.newBufferedReader(settingsFile(), StandardCharsets.UTF_8))
            {
                settings.load(in);
            }
            hostName = settings.getProperty("host", hostName);
            configuredIP = settings.getProperty("ip", configuredIP);
            subnetMask = settings.getProperty("mask", subnetMask);
            gateway = settings.getProperty("gateway", gateway);
            dhcp = Boolean.parseBoolean(settings.getProperty("dhcp", String.valueOf(dhcp)));
        }
    }

    private void saveSettings()
    {
        final Properties settings = new Properties();
        settings.setProperty("host", hostName);
        settings.setProperty("ip", configuredIP);
        settings.setProperty("mask", subnetMask);
        settings.setProperty("gateway", gateway);
        settings.setProperty("dhcp", String.valueOf(dhcp));
        try (Writer out = Files.newBufferedWriter(settingsFile(), StandardCharsets.UTF_8))
        {
            settings.store(out, "Network settings received by CONFIG");
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Cannot save " + settingsFile(), e);
        }
    }

    /**
     * The AP information: {@code eNodeAP 1.0 <CODE(ver)-...>} with one code per protocol bit set in the mask.
     * The codes are the designer's resource bundle keys for the {@link ModuleBitEnum} protocols
     * (keys MBTC ... PFBS of ENodeBundle), indexed by bit.
     */
    static String apInfo(final long protocols)
    {
        final List<String> codes = new ArrayList<>();
        for (int bit = 0; bit < PROTOCOL_CODES.size(); bit++)
        {
            if ((protocols & (1L << bit)) != 0)
            {
                codes.add(PROTOCOL_CODES.get(bit) + "(1.0)");
            }
        }
        return "eNodeAP 1.0 " + String.join("-", codes);
    }

    // ---- web page (HTTP) ----

    private void startWeb() throws IOException
    {
        final BasicAuthenticator login = new BasicAuthenticator("SE5901")
        {
            @Override
            public boolean checkCredentials(final String user, final String password)
            {
                return options.user.equals(user) && options.password.equals(password);
            }
        };
        httpServer = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
        httpServer.createContext("/", exchange -> send(exchange, exchange.getRequestURI().getPath().equals("/")
                ? statusPage() : null, "text/html"));
        httpServer.createContext("/model.txt", exchange -> send(exchange, options.webModel
                ? options.protocols + "\n" : null, "text/plain")).setAuthenticator(login);
        httpServer.createContext("/modelscm.txt", exchange -> send(exchange, options.webModel
                ? "SE5901-" + options.scm + "\n" : null, "text/plain")).setAuthenticator(login);
        httpServer.start();
    }

    /** Sends the text, or 404 when it is null. */
    private static void send(final HttpExchange exchange, final String text, final String contentType) throws IOException
    {
        final byte[] body = (text == null ? "Not Found\n" : text).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(text == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private String statusPage()
    {
        final ConfiguredPoints configuration = ConfiguredPoints.read(getFtpHome());
        final StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(options.model)
                .append("</title></head><body>\n<h1>").append(options.model).append(" (stand-in)</h1>\n<table>\n");
        final String[][] rows = {
            {"Host name", hostName}, {"MAC", mac}, {"Listening on", address.getHostAddress()},
            {"Configured IP", configuredIP}, {"Subnet mask", subnetMask}, {"Gateway", gateway},
            {"DHCP", String.valueOf(dhcp)}, {"Kernel", KERNEL}, {"AP", apInfo},
            {"Protocol mask (model.txt)", String.valueOf(options.protocols)}, {"Last firmware", lastFirmware},
            {"Locate requests", String.valueOf(locateCount)}, {"Reboots", String.valueOf(rebootCount)},
            {"Configuration", configuration.describe()}};
        for (String[] row : rows)
        {
            page.append("<tr><th align=\"left\">").append(row[0]).append("</th><td>").append(escape(row[1]))
                    .append("</td></tr>\n");
        }
        return page.append("</table>\n</body></html>\n").toString();
    }

    private static String escape(final String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- FTP ----

    private void startFtp() throws IOException
    {
        final FtpServerFactory serverFactory = new FtpServerFactory();
        final ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(address.getHostAddress());
        listenerFactory.setPort(FTP_PORT);
        final DataConnectionConfigurationFactory dataConnections = new DataConnectionConfigurationFactory();
        dataConnections.setPassiveAddress(address.getHostAddress());
        listenerFactory.setDataConnectionConfiguration(dataConnections.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        serverFactory.setFtplets(new LinkedHashMap<>(Map.of("rmd", new DefaultFtplet()
        {
            /** Like the device's FTP server, removes a directory that is the working directory (leaving it first). */
            @Override
            public FtpletResult onRmdirStart(final FtpSession session, final FtpRequest request) throws FtpException
            {
                if (request.hasArgument() && session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath()
                        .equals(session.getFileSystemView().getWorkingDirectory().getAbsolutePath()))
                {
                    session.getFileSystemView().changeWorkingDirectory("..");
                }
                return FtpletResult.DEFAULT;
            }
        })));

        final PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        final UserManager userManager = userManagerFactory.createUserManager();
        final BaseUser user = new BaseUser();
        user.setName(options.user);
        user.setPassword(options.password);
        user.setHomeDirectory(getFtpHome().toAbsolutePath().toString());
        user.setAuthorities(List.of(new WritePermission()));
        try
        {
            userManager.save(user);
            serverFactory.setUserManager(userManager);
            ftpServer = serverFactory.createServer();
            ftpServer.start();
        }
        catch (FtpException e)
        {
            throw new IOException("FTP server on " + address.getHostAddress() + " failed: " + e.getMessage(), e);
        }
    }
}
