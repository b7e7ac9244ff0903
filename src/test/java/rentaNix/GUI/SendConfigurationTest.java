/*
 * Runs File > Send configuration files against simulated devices that answer on the local
 * addresses FIRST and SECOND. Devices come from DeviceTransferDriver, whose options (--addresses,
 * --protocols, --scm, --no-web-model) shape how they answer; a few tests start a second device
 * with its own options. Each test adds devices with applications to the project, opens the
 * transfer dialog, and presses buttons by their labels. It answers the dialogs that follow through
 * the text that press returns. It then compares each device's FTP folder with the local
 * configuration, and checks the rows' status text, the progress bar and the reboot counts.
 */
package rentaNix.GUI;

import device.DeviceStandIn;
import enode.common.comport.ENodeEthernet;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeFtpLoginInformation;
import enode.common.interfac.IENodeModule;
import enode.common.generic.JIpTextField;
import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rentaNix.GUI.DeviceTransferDriver.BUNDLE;
import static rentaNix.GUI.DeviceTransferDriver.FIRST;
import static rentaNix.GUI.DeviceTransferDriver.SECOND;

/**
 * File &gt; Send configuration files with simulated devices: the transfer dialog checks each device's protocols
 * (over HTTP, or over FTP when the web page has no model.txt), stores the files on the device's FTP, shows
 * status and progress per device, cancels, offers the reboot, and lets the device settings be changed.
 */
public class SendConfigurationTest
{
    /**
     * The send button is found by its label, so the text is taken from the same resource bundle
     * the dialog uses.
     */
    private static final String SEND = BUNDLE.getString("ENodeGUIFileTransferDialog.jButtonSendConfigurationFiles.text");

    /**
     * Each test creates this itself with different device options; close releases it only if the
     * test got that far.
     */
    private DeviceTransferDriver devices;

    @AfterEach
    public void close() throws Exception
    {
        if (devices != null)
        {
            devices.close();
        }
    }

    @Test
    public void sendsTheFilesToBothDevicesThenRebootsThemOnYes() throws Exception
    {
        devices = DeviceTransferDriver.withDevices();
        IENodeModule first = devices.addDevice(FIRST, "Modbus TCP Client", "Modbus TCP Server");
        IENodeModule second = devices.addDevice(SECOND, "Modbus TCP Client");
        ENodeGUIFileTransferDialog dialog = devices.openTransferDialog();
        List<ENodeGUIFileTransferSingleDevice> rows = DeviceTransferDriver.rows(dialog);
        // Before sending, each row shows only its device's IP address, with rows in the order the
        // devices were added.
        assertEquals("IP address: " + FIRST, DeviceTransferDriver.status(rows.get(0)));
        assertEquals("IP address: " + SECOND, DeviceTransferDriver.status(rows.get(1)));

        devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
        // press returns the text of the dialog it answered, here the restart question.
        String question = devices.driver.press(JDialog.class, "Yes");
        assertTrue(question.contains("Transfers completed. Restart devices?"), question);
        // One question names both devices, so the restart offer comes only after both transfers
        // have finished.
        assertTrue(question.contains("{Project/SE5901 (1)}") && question.contains("{Project/SE5901 (2)}"), question);

        for (String ip : new String[] {FIRST, SECOND})
        {
            IENodeModule device = ip.equals(FIRST) ? first : second;
            Set<String> sent = DeviceTransferDriver.files(devices.ftp(ip, "Config"));
            // The device's Config folder must hold exactly the same relative file names as the
            // local configuration written for that device.
            assertEquals(DeviceTransferDriver.files(devices.localConfiguration(device).toPath()), sent);
            assertTrue(sent.contains("CFG/NETWORK.CFG") && sent.stream().anyMatch(name -> name.matches("CurrentProject_.*\\.EDP\\.ZIP")), sent.toString());
            // The row index follows the order of addDevice, so FIRST is row 0 and SECOND is row 1;
            // each total progress bar ends at 100.
            assertEquals(100, ProgramDriver.onEdt(() -> rows.get(ip.equals(FIRST) ? 0 : 1).getjProgressBarTotal().getValue()));
        }
        for (ENodeGUIFileTransferSingleDevice row : rows)
        {
            // The reboot answer arrives after the question is closed, so each row is waited on
            // rather than read once.
            DeviceTransferDriver.waitForStatus(row, "Reboot message sent and received.");
        }
        // Answering "Yes" reboots each device exactly once.
        assertEquals(1, devices.device(FIRST).getRebootCount());
        assertEquals(1, devices.device(SECOND).getRebootCount());
    }

    @Test
    public void devicesWithTheirOwnLoginsAreSentToAtOnceWithoutTouchingTheProcessWideAuthenticator() throws Exception
    {
        // A separate state directory is made for the second device started below.
        String state = Files.createTempDirectory("devices").toString();
        // The second device requires its own username and password, and the try block shuts it
        // down at the end of the test.
        try (DeviceStandIn operatorDevice = DeviceStandIn.start("--addresses", SECOND, "--user", "operator", "--password", "operator", "--state", state))
        {
            devices = new DeviceTransferDriver("admin", "--addresses", FIRST);
            devices.addDevice(FIRST, "Modbus TCP Client");
            IENodeModule second = devices.addDevice(SECOND, "Modbus TCP Client");
            // The project's FTP login for the second device is changed to match that device, while
            // the first device keeps the default login.
            ENodeFtpLoginInformation login = devices.driver.main.getEDPInformation().getENodeDeviceSettings(second).getFtpLoginInformation();
            login.setUsername("operator");
            login.setPassword("operator");
            // The process-wide default authenticator is captured before sending; afterwards it
            // must still be the very same object.
            Authenticator before = Authenticator.getDefault();
            devices.openTransferDialog();
            devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);

            // "No" declines the restart; a question naming both devices shows that both logins
            // succeeded.
            String question = devices.driver.press(JDialog.class, "No");
            assertTrue(question.contains("{Project/SE5901 (1)}") && question.contains("{Project/SE5901 (2)}"), question);
            assertSame(before, Authenticator.getDefault());
        }
    }

    @Test
    public void cancelStopsTheTransfersThatHang() throws Exception
    {
        // FTP servers that take the connection but never greet: the transfers hang in "Connecting..."
        try (ServerSocket silentFirst = new ServerSocket(21, 5, InetAddress.getByName(FIRST));
             ServerSocket silentSecond = new ServerSocket(21, 5, InetAddress.getByName(SECOND)))
        {
            // Both silent sockets hold port 21 on the two addresses for the whole try block, so
            // the transfers can connect but never progress.
            devices = new DeviceTransferDriver("admin");
            devices.addDevice(FIRST, "Modbus TCP Client");
            devices.addDevice(SECOND, "Modbus TCP Client");
            ENodeGUIFileTransferDialog dialog = devices.openTransferDialog();
            List<ENodeGUIFileTransferSingleDevice> rows = DeviceTransferDriver.rows(dialog);
            devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
            // Both rows must be stuck in the connecting state before Cancel, so Cancel stops
            // transfers that are actually running.
            DeviceTransferDriver.waitForStatus(rows.get(0), "Connecting... IP=" + FIRST);
            DeviceTransferDriver.waitForStatus(rows.get(1), "Connecting... IP=" + SECOND);

            devices.driver.press(ENodeGUIFileTransferDialog.class, BUNDLE.getString("ENodeGUIFileTransferDialog.jButtonCancelSending.text"));
            for (ENodeGUIFileTransferSingleDevice row : rows)
            {
                DeviceTransferDriver.waitForStatus(row, "Cancelled");
            }
            // After cancelling, the send button is enabled again, so a new send can be started.
            assertTrue(ProgramDriver.onEdt(() -> ((javax.swing.JButton) ProgramDriver.field(dialog, "jButtonSendConfigurationFiles")).isEnabled()));
        }
    }

    @Test
    public void aDeviceRebootedAfterTheTransferCanBeRebootedAgainFromItsRow() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST);
        devices.addDevice(FIRST, "Modbus TCP Client");
        ENodeGUIFileTransferDialog dialog = devices.openTransferDialog();
        devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
        // "Yes" triggers the first reboot, which the row reports before its own reboot button is
        // used.
        devices.driver.press(JDialog.class, "Yes");
        ENodeGUIFileTransferSingleDevice row = DeviceTransferDriver.rows(dialog).get(0);
        DeviceTransferDriver.waitForStatus(row, "Reboot message sent and received.");

        // The row's reboot toggle is pressed by its label.
        devices.driver.press(ENodeGUIFileTransferDialog.class, BUNDLE.getString("ENodeGUIFileTransferSingleDevice.jToggleButtonReboot.text"));
        // The count rising to 2 shows the row sent a second reboot on its own, not just a repeated
        // status.
        ProgramDriver.waitUntil("the second reboot", () -> devices.device(FIRST).getRebootCount() == 2);
        DeviceTransferDriver.waitForStatus(row, "Reboot message sent and received.");
    }

    @Test
    public void aDeviceLackingAProtocolOfTheProjectIsRefusedWithTheListOfWhatItSupports() throws Exception
    {
        // Started with "--protocols", "2", the device refuses the project and lists one supported
        // protocol, Modbus TCP Server.
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--protocols", "2");
        devices.addDevice(FIRST, "Modbus TCP Client");
        ENodeGUIFileTransferDialog dialog = devices.openTransferDialog();
        devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);

        String message = devices.driver.press(JDialog.class, "OK");
        assertTrue(message.contains("The device does not support the protocols user configured.")
                && message.contains("1) Modbus TCP Server") && !message.contains("2)"), message);
        ENodeGUIFileTransferSingleDevice row = DeviceTransferDriver.rows(dialog).get(0);
        DeviceTransferDriver.waitForStatus(row, "Failed! The device do not support some protocols.");
        // A refused device receives no files, so its Config folder stays empty.
        assertEquals(Set.of(), DeviceTransferDriver.files(devices.ftp(FIRST, "Config")));
    }

    @Test
    public void aDeviceWithNewerFirmwareIsToldOfOnTheEventThreadAndStillGetsTheFiles() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--scm", "2106");
        IENodeModule device = devices.addDevice(FIRST, "Modbus TCP Client");
        devices.openTransferDialog();
        // A thread-safe list, because the listener runs on whatever thread adds components.
        List<String> offEventThread = new CopyOnWriteArrayList<>();
        // A JOptionPane fires container events as components are added while its message is built,
        // so any such event off the event thread means it was built elsewhere.
        AWTEventListener messageBuilt = event ->
        {
            if (event.getSource() instanceof JOptionPane && !EventQueue.isDispatchThread())
            {
                offEventThread.add(Thread.currentThread().getName());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(messageBuilt, AWTEvent.CONTAINER_EVENT_MASK);
        try
        {
            devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
            String message = devices.driver.press(JDialog.class, "OK");
            assertTrue(message.contains(BUNDLE.getString("ENodeGUIFileTransferDialog.isSupportSCM.message.tip")), message);
            // "No" answers the restart question that follows the firmware notice.
            devices.driver.press(JDialog.class, "No");
        }
        finally
        {
            // The listener is removed in finally so that a failed test does not leave it on the
            // shared toolkit.
            Toolkit.getDefaultToolkit().removeAWTEventListener(messageBuilt);
        }
        // The firmware notice was built only on the event thread.
        assertEquals(List.of(), offEventThread);
        // The firmware notice does not stop the transfer; the device still gets every local file.
        assertEquals(DeviceTransferDriver.files(devices.localConfiguration(device).toPath()),
                DeviceTransferDriver.files(devices.ftp(FIRST, "Config")));
    }

    @Test
    public void withoutModelTxtOnTheWebPageTheProtocolsAreReadOverFtpAndTheFilesGoToHomeConfig() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--no-web-model");
        IENodeModule device = devices.addDevice(FIRST, "Modbus TCP Client");
        devices.openTransferDialog();
        devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
        devices.driver.press(JDialog.class, "No");

        // Without model.txt on the web page, the files are stored under home/Config instead of
        // Config.
        assertEquals(DeviceTransferDriver.files(devices.localConfiguration(device).toPath()),
                DeviceTransferDriver.files(devices.ftp(FIRST, "home/Config")));
        assertEquals(Set.of(), DeviceTransferDriver.files(devices.ftp(FIRST, "Config")));
        // Declining the restart with "No" leaves the device not rebooted.
        assertEquals(0, devices.device(FIRST).getRebootCount());
    }

    @Test
    public void twoDevicesReadOverFtpAtOnceAreEachCheckedAgainstTheirOwnProtocols() throws Exception
    {
        String state = Files.createTempDirectory("devices").toString();
        // The second device runs with other protocols and, like the first, without model.txt on
        // the web page, so both devices are read over FTP at the same time.
        try (DeviceStandIn serverOnly = DeviceStandIn.start("--addresses", SECOND, "--protocols", "2", "--no-web-model", "--state", state))
        {
            devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--protocols", "1", "--no-web-model");
            devices.addDevice(FIRST, "Modbus TCP Client");
            // Each device gets the one application its own protocol option allows; a question
            // naming both shows that neither was checked against the other's list.
            devices.addDevice(SECOND, "Modbus TCP Server");
            devices.openTransferDialog();
            devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);

            String question = devices.driver.press(JDialog.class, "No");
            assertTrue(question.contains("{Project/SE5901 (1)}") && question.contains("{Project/SE5901 (2)}"), question);
        }
    }

    @Test
    public void changeSettingsInTheTransferDialogSendsToTheNewFtpAddress() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST);
        // The device is configured at an address where no simulated device answers, so only the
        // settings change below makes the send reach one.
        IENodeModule device = devices.addDevice("127.0.20.9", "Modbus TCP Client");
        ENodeGUIFileTransferDialog dialog = devices.openTransferDialog();
        ENodeGUIFileTransferSingleDevice row = DeviceTransferDriver.rows(dialog).get(0);
        assertEquals("IP address: 127.0.20.9", DeviceTransferDriver.status(row));

        devices.driver.press(ENodeGUIFileTransferDialog.class, BUNDLE.getString("ENodeGUIFileTransferSingleDevice.jButtonChangeSettings.text"));
        ENodeGUIDeviceSettings settings = devices.driver.waitFor(ENodeGUIDeviceSettings.class);
        ProgramDriver.onEdt(() ->
        {
            ENodeGUIFTPSettingsPanel ftp = ProgramDriver.find(settings, ENodeGUIFTPSettingsPanel.class, panel -> true);
            // The predicate accepts any box, so this takes the first combo box that find meets in
            // the FTP panel, the one holding the FTP source choices.
            JComboBox<?> source = ProgramDriver.find(ftp, JComboBox.class, box -> true);
            for (int i = 0; i < source.getItemCount(); i++)
            {
                // The item is matched by its label text; if several items matched, the loop would
                // leave the last one selected.
                if (String.valueOf(source.getItemAt(i)).equals(BUNDLE.getString("downloadEthernetCustom")))
                {
                    source.setSelectedIndex(i);
                }
            }
            // Only the enabled IP field is written, the one that the custom choice makes editable.
            ProgramDriver.find(ftp, JIpTextField.class, JIpTextField::isEnabled).setText(FIRST);
            return null;
        });
        devices.driver.press(ENodeGUIDeviceSettings.class, BUNDLE.getString("ENodeGUIDeviceSettings.jButtonOK.text"));
        // After OK, the row refreshes to show the new address.
        DeviceTransferDriver.waitForStatus(row, "IP address: " + FIRST);
        ENodeDeviceSettings deviceSettings = devices.driver.main.getEDPInformation().getENodeDeviceSettings(device);
        ENodeEthernet ftpChannel = deviceSettings.getFtpEthernetChannel();
        // The new address is stored as the device's FTP Ethernet channel, which the send below
        // uses.
        assertEquals(FIRST, ftpChannel.getIpAddress());

        devices.driver.press(ENodeGUIFileTransferDialog.class, SEND);
        devices.driver.press(JDialog.class, "No");
        assertFalse(DeviceTransferDriver.files(devices.ftp(FIRST, "Config")).isEmpty());
        assertEquals(DeviceTransferDriver.files(devices.localConfiguration(device).toPath()),
                DeviceTransferDriver.files(devices.ftp(FIRST, "Config")));
    }

    @Test
    public void theModelCheckFallsBackToFtpAndTellsWhenNeitherHasTheModel() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--no-web-model");
        IENodeModule device = devices.addDevice(FIRST, "Modbus TCP Client");
        ENodeDeviceSettings settings = devices.driver.main.getEDPInformation().getENodeDeviceSettings(device);
        // checkModelTxtPath is called directly on the settings; with no model on the web page it
        // finds the model list under /home over FTP.
        assertEquals("Model List from /home", ENodeGUIFileTransferDialog.checkModelTxtPath(settings));

        // Deleting home/model.txt from FIRST's FTP folder leaves neither source with a model.
        Files.delete(devices.ftp(FIRST, "home/model.txt"));
        assertEquals("404-Not Found", ENodeGUIFileTransferDialog.checkModelTxtPath(settings));

        settings.getFtpEthernetChannel().setIpAddress(SECOND);
        // No device answers on SECOND in this test, so the check reports a connection timeout.
        assertEquals("000-Connection timed out", ENodeGUIFileTransferDialog.checkModelTxtPath(settings));
    }
}
