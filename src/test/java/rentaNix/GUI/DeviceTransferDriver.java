package rentaNix.GUI;

import device.DeviceStandIn;
import device.SimulatedDevice;
import enode.common.generic.ENode;
import enode.common.generic.ENodeLocaliser;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.stream.Stream;
import javax.swing.JLabel;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleJARReference;
import rentaNix.main.ProgramDriver;

/**
 * The program with simulated devices on the test addresses 127.0.20.2 and 127.0.20.3: starts the device
 * stand-in in-process (in a fresh state folder), points the program's tope at both addresses, starts the
 * program and logs in. close() ends all of it and restores the system property tope.address.
 */
final class DeviceTransferDriver implements AutoCloseable
{
    static final String FIRST = "127.0.20.2";

    static final String SECOND = "127.0.20.3";

    static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    final ProgramDriver driver;

    private DeviceStandIn standIn;

    /**
     * A field initialiser runs before the constructor body, so close() can restore the value even
     * if construction fails.
     */
    private final String oldAddress = System.getProperty("tope.address");

    /**
     * @param user          logs in as admin, or as this user, added first to the Administrator group (password = name)
     * @param standInOptions the stand-in's options (with --addresses); none: no stand-in
     */
    DeviceTransferDriver(String user, String... standInOptions) throws Exception
    {
        try
        {
            if (standInOptions.length > 0)
            {
                List<String> arguments = new ArrayList<>(List.of(standInOptions));
                arguments.add("--state");
                arguments.add(Files.createTempDirectory("devices").toString());
                standIn = DeviceStandIn.start(arguments.toArray(new String[0]));
            }
            System.setProperty("tope.address", FIRST + "," + SECOND);
            driver = ProgramDriver.start();
            if (!user.equals("admin"))
            {
                // The user is created on the event thread before login, with the name as password.
                ProgramDriver.onEdt(() -> driver.main.eNodeUserManager.addNewUser(user, user,
                        driver.main.eNodeUserManager.getUserGroupByName("Administrator")));
            }
            driver.login(user, user.equals("admin") ? "admin" : user);
            // Login is done once the main frame is shown.
            driver.waitFor(ENodeGUIFrame.class);
        }
        catch (Exception | Error e)
        {
            close();
            throw e;
        }
    }

    /** Admin with the stand-in on both test addresses and the given further options. */
    static DeviceTransferDriver withDevices(String... options) throws Exception
    {
        List<String> arguments = new ArrayList<>(List.of("--addresses", FIRST + "," + SECOND));
        arguments.addAll(List.of(options));
        return new DeviceTransferDriver("admin", arguments.toArray(new String[0]));
    }

    /**
     * Adds a SE5901 device with the IP address on its Ethernet port and the protocols (e.g. "Modbus TCP Client"),
     * as the Devices tab adds a discovered device.
     */
    IENodeModule addDevice(String ip, String... protocols) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            for (ENodeModuleJARReference reference : driver.main.eNodeModuleLoadingManager.getEnabledDeviceReferences())
            {
                // The first enabled SE5901 reference is used; with none the test fails.
                if (reference.getENodeModuleInformation().getModuleID().getModuleName().equals("SE5901"))
                {
                    IENodeModule device = reference.newUninitialisedInstance();
                    // The IP address is passed as the last argument, the way the Devices tab adds
                    // a discovered device.
                    driver.main.addModuleToProject(null, device, null, false, true, ip);
                    driver.main.addProtocol(new ArrayList<>(List.of(protocols)), device);
                    return device;
                }
            }
            throw new AssertionError("no SE5901 device module");
        });
    }

    /** File &gt; Send configuration files, OK in the version dialog; returns the transfer dialog. */
    ENodeGUIFileTransferDialog openTransferDialog() throws Exception
    {
        driver.menu("File", BUNDLE.getString("menuSendConfigurationFiles"));
        // The version dialog must be confirmed before the transfer dialog appears.
        driver.press(ENodeGUIAddVersion.class, BUNDLE.getString("ENodeGUIAddVersion.jButtonOK.text"));
        return driver.waitFor(ENodeGUIFileTransferDialog.class);
    }

    /** The device rows of the transfer dialog, top down. */
    static List<ENodeGUIFileTransferSingleDevice> rows(ENodeGUIFileTransferDialog dialog) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            List<ENodeGUIFileTransferSingleDevice> rows = new ArrayList<>();
            // add always returns true, so the predicate never matches and the search visits every
            // row, collecting them in traversal order.
            ProgramDriver.findOrNull(dialog, ENodeGUIFileTransferSingleDevice.class, row -> !rows.add(row));
            return rows;
        });
    }

    static String status(ENodeGUIFileTransferSingleDevice row) throws Exception
    {
        JLabel label = (JLabel) ProgramDriver.field(row, "jLabelStatus");
        return ProgramDriver.onEdt(label::getText);
    }

    static void waitForStatus(ENodeGUIFileTransferSingleDevice row, String status) throws Exception
    {
        ProgramDriver.waitUntil("status " + status, () -> status.equals(((JLabel) ProgramDriver.field(row, "jLabelStatus")).getText()));
    }

    /** The project's tree root. */
    ENodeTreeNode root() throws Exception
    {
        // The tree root is read from a private field.
        return (ENodeTreeNode) ProgramDriver.field(driver.main, "rootTreeNode");
    }

    SimulatedDevice device(String ip)
    {
        for (SimulatedDevice device : standIn.getDevices())
        {
            if (device.getAddress().getHostAddress().equals(ip))
            {
                return device;
            }
        }
        throw new AssertionError("no simulated device " + ip);
    }

    /** A folder of the device's FTP home, e.g. "Config" or "home/Config". */
    Path ftp(String ip, String folder)
    {
        return device(ip).getFtpHome().resolve(folder);
    }

    /** The local configuration folder the program generated for the device. */
    File localConfiguration(IENodeModule device) throws Exception
    {
        return ENode.getLocalDeviceConfigurationDirectory(device, driver.main.getEDPInformation().getENodeDeviceSettings(device));
    }

    /** The files below a folder, as relative paths (empty when it does not exist). */
    static TreeSet<String> files(Path folder) throws IOException
    {
        TreeSet<String> files = new TreeSet<>();
        // A missing folder gives an empty set rather than an error from Files.walk.
        if (Files.isDirectory(folder))
        {
            try (Stream<Path> paths = Files.walk(folder))
            {
                // Relative paths in a sorted set, so folders can be compared regardless of walk
                // order.
                paths.filter(Files::isRegularFile).forEach(path -> files.add(folder.relativize(path).toString()));
            }
        }
        return files;
    }

    @Override
    public void close() throws Exception
    {
        try
        {
            if (driver != null)
            {
                driver.close();
            }
        }
        finally
        {
            if (standIn != null)
            {
                standIn.close();
            }
            // adding a device's protocols leaves the side of the last one: back to the default for later tests
            ENodeLocaliser.setAutoClient(1);
            if (oldAddress == null)
            {
                System.clearProperty("tope.address");
            }
            else
            {
                System.setProperty("tope.address", oldAddress);
            }
        }
    }
}
