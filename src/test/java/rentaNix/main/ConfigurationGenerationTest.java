/*
 * Drives the running program through File > Send configuration files and checks the results on
 * disk and on screen. Most tests log in and add two SE5901 devices, each with a Modbus
 * application, as the tree's popup menu does. They then confirm the version dialog with OK to
 * reach the transfer dialog and read back the files generated in each device's local configuration
 * folder. The other tests stop at Cancel, at a project with no devices, or at a user whose group
 * lacks the right, and check that the later dialogs never show. Each test starts its own driver,
 * and close shuts it down after every test.
 */
package rentaNix.main;

import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeGUIAddVersion;
import rentaNix.GUI.ENodeGUIFileTransferDialog;
import rentaNix.GUI.ENodeGUIFileTransferSingleDevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * File &gt; Send configuration files: the version dialog, the files generated per device from the project, the
 * transfer dialog listing the devices, and the refusals.
 */
public class ConfigurationGenerationTest
{
    /**
     * Menu and button labels are looked up in the program's own resource bundle, so the tests find
     * the same text the program shows.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private static final String SEND = BUNDLE.getString("menuSendConfigurationFiles");

    /**
     * Each test assigns this first thing; close relies on it being set.
     */
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    /**
     * The description is changed before generation, so the check at the end shows that the CFE
     * file is filled from the current project and not from defaults.
     */
    @Test
    public void eachDeviceGetsItsCfgFilesFilledFromTheProjectWithModuleFilesZippedProjectAndHash() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        IENodeModule[] devices = twoDevicesWithApplications();
        // Project settings are changed on the event thread, as every other model change in these
        // tests is.
        ProgramDriver.onEdt(() ->
        {
            settings(devices[0]).setDescription("Substation A");
            return null;
        });
        openTransferDialog();

        // The common DatabaseHash has to equal the hash the program's database computes now, and
        // every device folder then has to hold a copy of that same value.
        String hash = read(new File(ENode.getLocalBaseConfigurationDirectory(), "common"), "DatabaseHash");
        ENodeDataPointsDatabase database = (ENodeDataPointsDatabase) ProgramDriver.field(driver.main, "eNodeDataPointsDatabase");
        assertEquals(database.generateHash(), hash);
        for (int i = 0; i < 2; i++)
        {
            ENodeDeviceSettings settings = settings(devices[i]);
            File folder = ENode.getLocalDeviceConfigurationDirectory(devices[i], settings);
            TreeSet<String> files = files(folder.toPath());
            // Nine files per device: the seven named below, one MODBUS_n.CFG and one zipped
            // project.
            assertEquals(9, files.size(), files.toString());
            assertTrue(files.containsAll(List.of("CFG/APPSLIST.CFG", "CFG/CFE.CFG", "CFG/DIAGACT.CFG", "CFG/NETWORK.CFG",
                    "CFG/PRIVATE.CFG", "CFG/DEVICE_SETTINGS.INI", "DatabaseHash")), files.toString());
            assertTrue(files.stream().anyMatch(name -> name.matches("CFG/MODBUS_\\d+\\.CFG")), files.toString());
            String zip = files.stream().filter(name -> name.matches("CurrentProject_.*\\.EDP\\.ZIP")).findFirst().orElseThrow();
            // The zip holds the project under its own name minus ".ZIP". For example,
            // CurrentProject_X.EDP.ZIP must start with the entry CurrentProject_X.EDP.
            try (ZipFile zipFile = new ZipFile(new File(folder, zip)))
            {
                assertEquals(zip.substring(0, zip.length() - ".ZIP".length()), zipFile.entries().nextElement().getName());
            }
            assertEquals(hash, read(folder, "DatabaseHash"));

            String cfe = read(folder, "CFG/CFE.CFG");
            // CFE.CFG lines end in CRLF, and the file opens with the [FFB3] section and the CFE
            // Name parameter.
            assertTrue(cfe.startsWith("[FFB3]\r\nParameterName=CFE Name\r\nParameterValue=" + settings.getName() + "\r\n"), cfe);
            assertTrue(cfe.contains("ParameterName=CFE Description\r\nParameterValue=" + settings.getDescription() + "\r\n"), cfe);
            // The device at index i was given 127.0.14.(i + 2), so device 0 has .2 and device 1
            // has .3.
            assertTrue(cfe.contains("ParameterName=CFE IP Address\r\nParameterValue=127.0.14." + (i + 2) + "\r\n"), cfe);
            String applications = read(folder, "CFG/APPSLIST.CFG");
            // Besides the Modbus application added by the test, the device lists the Diagnostic
            // Application, two entries in all.
            assertTrue(applications.contains("ParameterName=Number of entries\r\nParameterValue=2\r\n")
                    && applications.contains("ParameterName=Name 0\r\nParameterValue=Diagnostic Application\r\n")
                    && applications.contains("ParameterName=Name 1\r\nParameterValue=Modbus\r\n"), applications);
            // the network file lists the other devices of the group, not the device itself
            String network = read(folder, "CFG/NETWORK.CFG");
            // With two devices, 1 - i picks the other one: device 0's file must name device 1, and
            // device 0's own name must be missing.
            assertTrue(network.contains("ParameterName=Name 0\r\nParameterValue=" + settings(devices[1 - i]).getName() + "\r\n")
                    && !network.contains("ParameterValue=" + settings.getName() + "\r\n"), network);
        }
        // The description set at the start reaches only device 0's CFE file.
        assertTrue(read(ENode.getLocalDeviceConfigurationDirectory(devices[0], settings(devices[0])), "CFG/CFE.CFG").contains("Substation A"));
    }

    /**
     * A null external channel is the state a project file with an empty externalEthernetChannel
     * loads into. Generation must still write the internal address and leave the external value
     * empty.
     */
    @Test
    public void aDeviceWithoutAnExternalChannelGetsItsCfeFileWithTheExternalAddressLeftEmpty() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        IENodeModule[] devices = twoDevicesWithApplications();
        // no external channel, as a project file with an empty externalEthernetChannel loads
        ProgramDriver.onEdt(() ->
        {
            settings(devices[0]).setExternalEthernetChannel(null);
            return null;
        });
        openTransferDialog();

        String cfe = read(ENode.getLocalDeviceConfigurationDirectory(devices[0], settings(devices[0])), "CFG/CFE.CFG");
        assertTrue(cfe.contains("ParameterName=CFE IP Address\r\nParameterValue=127.0.14.2\r\n")
                && cfe.contains("ParameterName=CFE External IP Address\r\nParameterValue=\r\n"), cfe);
    }

    /**
     * Checks one transfer-dialog row per device, labelled with the device path and its address,
     * and the Open configuration button of the second row.
     */
    @Test
    public void theTransferDialogListsEachDeviceWithItsFtpAddressAndOpenConfigurationOpensThatDevicesFolder() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        IENodeModule[] devices = twoDevicesWithApplications();
        ENodeGUIFileTransferDialog dialog = openTransferDialog();

        // The predicate records each row and answers false, since add on a list returns true. No
        // row counts as the match, so every row the search visits is collected.
        List<ENodeGUIFileTransferSingleDevice> rows = ProgramDriver.onEdt(() ->
        {
            List<ENodeGUIFileTransferSingleDevice> found = new ArrayList<>();
            ProgramDriver.findOrNull(dialog, ENodeGUIFileTransferSingleDevice.class, row -> !found.add(row));
            return found;
        });
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++)
        {
            String texts = ProgramDriver.texts(rows.get(i));
            // Row i is labelled SE5901 (i + 1) and shows address 127.0.14.(i + 2).
            assertTrue(texts.contains("Project/SE5901 (" + (i + 1) + ")") && texts.contains("IP address: 127.0.14." + (i + 2)), texts);
        }

        // Open configuration hands the device's folder to the desktop; without a file manager (Xvfb) the
        // program takes its own error path, a warning naming the folder
        List<String> warnings = new ArrayList<>();
        // Collects the messages logged while the button runs. When the desktop cannot open the
        // folder, the program's error path logs a warning through this logger.
        Handler handler = new Handler()
        {
            @Override
            public void publish(LogRecord record)
            {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
        // Listens on the logger named after ENodeHelper, where the warning about the folder is
        // logged.
        Logger logger = Logger.getLogger(ENodeHelper.class.getName());
        logger.addHandler(handler);
        try
        {
            JButton open = rows.get(1).getjButtonOpenConfiguration();
            // invokeLater clicks on the event thread without waiting, so this thread stays free to
            // poll for a warning.
            SwingUtilities.invokeLater(open::doClick);
            // Polls at most 50 times, 100 ms apart, about five seconds in all, and stops as soon
            // as a warning arrives.
            for (int wait = 0; wait < 50 && warnings.isEmpty(); wait++)
            {
                Thread.sleep(100);
            }
        }
        finally
        {
            // The handler is removed even on failure, so later tests do not feed this list.
            logger.removeHandler(handler);
        }
        File folder = ENode.getLocalDeviceConfigurationDirectory(devices[1], settings(devices[1]));
        assertTrue(folder.isDirectory());
        // No warning means the desktop took the folder, which needs desktop support. Otherwise the
        // single warning must name exactly this folder.
        if (warnings.isEmpty())
        {
            assertTrue(Desktop.isDesktopSupported());
        }
        else
        {
            assertEquals(List.of("Cannot open " + folder), warnings);
        }
    }

    /**
     * The base directory is emptied first, so any file found afterwards can only have come from
     * this run.
     */
    @Test
    public void cancelInTheVersionDialogStopsBeforeAnyFileIsWritten() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        twoDevicesWithApplications();
        ENodeHelper.deleteDirectory(ENode.getLocalBaseConfigurationDirectory().toPath(), false);

        driver.menu("File", SEND);
        ENodeGUIAddVersion version = driver.waitFor(ENodeGUIAddVersion.class);
        driver.press(ENodeGUIAddVersion.class, BUNDLE.getString("ENodeGUIAddVersion.jButtonCancel.text"));
        // The extra second gives late file writing a chance to appear before the folder is
        // checked.
        ProgramDriver.waitUntil("the version dialog to close", () -> !version.isShowing());
        Thread.sleep(1000);

        // files returns an empty set for a missing folder, so a folder never recreated and an
        // empty one both pass.
        assertTrue(files(ENode.getLocalBaseConfigurationDirectory().toPath()).isEmpty());
        assertFalse(ProgramDriver.onEdt(() -> showing(ENodeGUIFileTransferDialog.class)));
    }

    /**
     * With no devices, a message comes before the version dialog, which therefore must not show.
     */
    @Test
    public void aProjectWithoutDevicesIsRefused() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        driver.menu("File", SEND);
        String message = driver.pressOption("OK");
        assertTrue(message.contains("No any device exists!"), message);
        assertFalse(ProgramDriver.onEdt(() -> showing(ENodeGUIAddVersion.class)));
    }

    /**
     * The user is created before login, in a new group that has no right to send configuration
     * files.
     */
    @Test
    public void aUserWithoutTheRightToSendIsRefused() throws Exception
    {
        driver = ProgramDriver.start();
        // a new group, as user management's Add group makes it, has no right to send configuration files
        ProgramDriver.onEdt(() -> driver.main.eNodeUserManager.addNewUser("operator", "operator",
                driver.main.eNodeUserManager.addNewUserGroup("Operators")));
        driver.login("operator", "operator");
        driver.waitFor(rentaNix.GUI.ENodeGUIFrame.class);
        ProgramDriver.onEdt(() ->
        {
            for (ENodeModuleJARReference reference : driver.main.eNodeModuleLoadingManager.getEnabledDeviceReferences())
            {
                driver.main.addModuleToProject(null, reference.newUninitialisedInstance(), null, false, true, "127.0.14.2");
            }
            return null;
        });

        driver.menu("File", SEND);
        String message = driver.pressOption("OK");
        // The expected text comes from the bundle key the program uses for this refusal.
        assertTrue(message.contains(BUNDLE.getString("priverrSendConfigurationFiles")), message);
        assertFalse(ProgramDriver.onEdt(() -> showing(ENodeGUIAddVersion.class)));
    }

    /**
     * Two SE5901 devices on 127.0.14.2 and 127.0.14.3, each with a Modbus application on its ETH1, added as the
     * tree's popup menu adds them.
     */
    private IENodeModule[] twoDevicesWithApplications() throws Exception
    {
        // Devices are added under the root node read from the program.
        ENodeTreeNode root = (ENodeTreeNode) ProgramDriver.field(driver.main, "rootTreeNode");
        IENodeModule[] devices = new IENodeModule[2];
        for (int i = 0; i < 2; i++)
        {
            IENodeModule device = driver.addModule(root, "SE5901");
            String ip = "127.0.14." + (i + 2);
            ProgramDriver.onEdt(() ->
            {
                // The address is set on each device's ADH Ethernet channel; the generated files
                // and the transfer rows show it.
                settings(device).getAdhEthernetChannel().setIpAddress(ip);
                return null;
            });
            // The device's first child is its ETH1 channel, and the Modbus application goes there.
            driver.addModule((ENodeTreeNode) device.getTreeNode().getFirstChild(), "Modbus");
            devices[i] = device;
        }
        return devices;
    }

    /** File &gt; Send configuration files, OK in the version dialog; returns the transfer dialog. */
    private ENodeGUIFileTransferDialog openTransferDialog() throws Exception
    {
        // Pressing OK in the version dialog lets generation run, and the transfer dialog opens
        // once it is done.
        driver.menu("File", SEND);
        driver.press(ENodeGUIAddVersion.class, BUNDLE.getString("ENodeGUIAddVersion.jButtonOK.text"));
        return driver.waitFor(ENodeGUIFileTransferDialog.class);
    }

    /**
     * Device settings are read from the project's EDP information, the same place generation reads
     * them from.
     */
    private ENodeDeviceSettings settings(IENodeModule device)
    {
        return driver.main.getEDPInformation().getENodeDeviceSettings(device);
    }

    /**
     * True when any window of the given class is on screen; a hidden but undisposed window does
     * not count.
     */
    private static boolean showing(Class<? extends Window> type)
    {
        for (Window window : Window.getWindows())
        {
            if (type.isInstance(window) && window.isShowing())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file as UTF-8.
     */
    private static String read(File folder, String name) throws Exception
    {
        return Files.readString(new File(folder, name).toPath(), StandardCharsets.UTF_8);
    }

    /** The files below a folder, as relative paths with '/' (empty when the folder does not exist). */
    private static TreeSet<String> files(Path folder) throws Exception
    {
        TreeSet<String> files = new TreeSet<>();
        if (Files.isDirectory(folder))
        {
            try (Stream<Path> paths = Files.walk(folder))
            {
                // Only regular files are listed, as paths relative to the folder with '/' as
                // separator, so names compare the same on every platform; CFG\CFE.CFG becomes
                // CFG/CFE.CFG.
                paths.filter(Files::isRegularFile).forEach(path -> files.add(folder.relativize(path).toString().replace(File.separatorChar, '/')));
            }
        }
        return files;
    }
}
