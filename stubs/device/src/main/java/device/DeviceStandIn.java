/*
 * Stand-in for the gateway devices (SE5901 protocol gateways) that the eNode Designer discovers and
 * configures; the real devices are not available here. It binds only the loopback addresses given.
 */
package device;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Runs one or more simulated devices, each on its own IPv4 loopback address (127.0.0.2, 127.0.0.3 ...).
 * Each device answers discovery (UDP 55954), serves its web page (HTTP 80), FTP (21), firmware
 * upgrade (TCP 55950) and diagnostics (TCP 3100) on its own address; see {@link SimulatedDevice}.
 * <p>
 * Start: {@code java -cp "target/test-classes:target/device-lib/*:target/classes" device.DeviceStandIn [options]}
 * (ports below 1024 need root). Tests start it in-process with {@link #start(String...)} and stop it with
 * {@link #close()}.
 */
public class DeviceStandIn implements AutoCloseable
{
    private static final Logger LOGGER = Logger.getLogger(DeviceStandIn.class.getName());

    static final String USAGE = String.join("\n",
            "Options:",
            "  --count N            number of devices, on 127.0.0.2, 127.0.0.3 ... (default 1)",
            "  --addresses A,B,...  the devices' IPv4 loopback addresses (instead of --count)",
            "  --state DIR          state folder, one sub-folder per device (default target/devices)",
            "  --user U             device login for CONFIG, REBOOT, FTP and model.txt (default admin)",
            "  --password P         (default admin)",
            "  --model NAME         model name reported by discovery (default SE5901-E)",
            "  --protocols MASK     protocol bit mask served as model.txt (default 15: the four Modbus bits)",
            "  --scm N              version number served in modelscm.txt (default 2105)",
            "  --no-web-model       HTTP /model.txt and /modelscm.txt answer 404 (FTP /home/model.txt stays)",
            "  --fail STEP          the firmware upgrade refuses STEP: LOGIN, DATA or END",
            "A firmware file whose name contains fail-data or fail-end makes that step fail.");

    private final List<SimulatedDevice> devices = new ArrayList<>();

    private DeviceStandIn()
    {
    }

    /**
     * Starts the devices described by the options (see {@link #USAGE}).
     *
     * @throws IllegalArgumentException for a wrong option
     * @throws IOException when a device cannot bind its ports
     */
    public static DeviceStandIn start(final String... args) throws IOException
    {
        final Options options = Options.parse(args);
        final DeviceStandIn standIn = new DeviceStandIn();
        try
        {
            for (InetAddress address : options.addresses)
            {
                final SimulatedDevice device = new SimulatedDevice(address, options);
                standIn.devices.add(device);
                device.start();
            }
        }
        catch (IOException | RuntimeException e)
        {
            standIn.close();
            throw e;
        }
        return standIn;
    }

    /** The running devices, in the order of their addresses. */
    public List<SimulatedDevice> getDevices()
    {
        return Collections.unmodifiableList(devices);
    }

    /** Stops every device. */
    @Override
    public void close()
    {
        for (SimulatedDevice device : devices)
        {
            device.close();
        }
    }

    public static void main(final String[] args) throws Exception
    {
        final DeviceStandIn standIn;
        try
        {
            standIn = start(args);
        }
        catch (IllegalArgumentException e)
        {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            System.exit(2);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        for (SimulatedDevice device : standIn.getDevices())
        {
            LOGGER.info("Device " + device.getMAC() + " running on " + device.getAddress().getHostAddress()
                    + ", state in " + device.getFolder());
        }
        Thread.currentThread().join();
    }

    /** The settings shared by all devices of one run. */
    static final class Options
    {
        final List<InetAddress> addresses = new ArrayList<>();

        Path stateFolder = Path.of("target", "devices");

        String user = "admin";

        String password = "admin";

        String model = SimulatedDevice.MODEL;

        long protocols = 15;

        int scm = 2105;

        boolean webModel = true;

        String failStep = "";

        static Options parse(final String[] args)
        {
            final Options options = new Options();
            int count = 1;
            String addressList = null;
            for (int i = 0; i < args.length; i++)
            {
                final String option = args[i];
                switch (option)
                {
                    case "--count":
                        count = Integer.parseInt(value(args, ++i, option));
                        break;
                    case "--addresses":
                        addressList = value(args, ++i, option);
                        break;
                    case "--state":
                        options.stateFolder = Path.of(value(args, ++i, option));
                        break;
                    case "--user":
                        options.user = value(args, ++i, option);
                        break;
                    case "--password":
                        options.password = value(args, ++i, option);
                        break;
                    case "--model":
                        options.model = value(args, ++i, option);
                        break;
                    case "--protocols":
                        options.protocols = Long.parseLong(value(args, ++i, option));
                        break;
                    case "--scm":
                        options.scm = Integer.parseInt(value(args, ++i, option));
                        break;
                    case "--no-web-model":
                        options.webModel = false;
                        break;
                    case "--fail":
                        options.failStep = value(args, ++i, option).toUpperCase(Locale.ROOT);
                        if (!List.of("LOGIN", "DATA", "END").contains(options.failStep))
                        {
                            throw new IllegalArgumentException("--fail takes LOGIN, DATA or END");
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown option " + option);
                }
            }
            if (addressList != null)
            {
                for (String literal : addressList.split(","))
                {
                    options.addresses.add(loopback(literal.trim()));
                }
            }
            else
            {
                if (count < 1 || count > 250)
                {
                    throw new IllegalArgumentException("--count takes 1 to 250");
                }
                for (int i = 0; i < count; i++)
                {
                    options.addresses.add(loopback("127.0.0." + (2 + i)));
                }
            }
            return options;
        }

        private static String value(final String[] args, final int index, final String option)
        {
            if (index >= args.length)
            {
                throw new IllegalArgumentException(option + " needs a value");
            }
            return args[index];
        }

        /** The address of an IPv4 loopback literal; anything else is refused (and never looked up). */
        private static InetAddress loopback(final String literal)
        {
            if (literal.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
            {
                try
                {
                    final InetAddress address = InetAddress.getByName(literal);
                    if (address instanceof Inet4Address && address.isLoopbackAddress())
                    {
                        return address;
                    }
                }
                catch (IOException e)
                {
                    // falls through to the refusal
                }
            }
            throw new IllegalArgumentException("Not an IPv4 loopback address: '" + literal + "'");
        }
    }
}
