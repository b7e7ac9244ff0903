/*
 * Checks the Devices tab's command buttons against simulated devices that DeviceTabDriver starts
 * and discovers. Most tests call startAndSelectSecond, which discovers two devices and selects
 * DeviceTabDriver.SECOND. They then press a button by its field name and read the simulated
 * device's counters or settings back. Dialogs are filled in through text fields found by component
 * name, and effects that arrive later are awaited with ProgramDriver.waitUntil. close shuts the
 * tab driver after each test.
 */
package rentaNix.GUI;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The device commands of the Devices tab (locate, network configuration, reboot, web page) on a discovered
 * simulated device.
 */
public class DeviceCommandsTest
{
    private DeviceTabDriver tab;

    @AfterEach
    public void close() throws Exception
    {
        tab.close();
    }

    private void startAndSelectSecond() throws Exception
    {
        // The second device is selected so that each test can also show that the first one was
        // left alone.
        tab = DeviceTabDriver.withDevices();
        tab.discover(2);
        tab.select(DeviceTabDriver.SECOND);
    }

    /** Types into the text field of the dialog with the component name. */
    private static void type(JDialog dialog, String name, String text) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            // Fields are matched by their component name, so the names passed in are the dialog's
            // field names.
            ProgramDriver.find(dialog, JTextField.class, field -> name.equals(field.getName())).setText(text);
            return null;
        });
    }

    /** Presses OK in the network settings dialog and returns the text of the error box that follows. */
    private String configure(String hostName, String password) throws Exception
    {
        tab.click("jButtonConfig");
        ENodeGUIConfigSettings dialog = tab.driver.waitFor(ENodeGUIConfigSettings.class);
        type(dialog, "jTextFieldHostName", hostName);
        type(dialog, "jTextFieldUsername", "admin");
        type(dialog, "jPasswordFieldPassword", password);
        tab.driver.press(ENodeGUIConfigSettings.class, "OK");
        ProgramDriver.waitUntil("the settings dialog to close", () -> !dialog.isShowing());
        // Expects an error box for every password except "admin" and returns that box's text after
        // pressing its OK; with "admin" it returns null.
        return password.equals("admin") ? null : tab.driver.press(JDialog.class, "OK");
    }

    @Test
    public void locateMakesTheChosenDeviceShowItself() throws Exception
    {
        startAndSelectSecond();
        tab.click("jButtonLocate");
        ProgramDriver.waitUntil("the LOCATE request", () -> tab.device(DeviceTabDriver.SECOND).getLocateCount() == 1);
        // Only the selected device receives the request.
        assertEquals(0, tab.device(DeviceTabDriver.FIRST).getLocateCount());
    }

    @Test
    public void networkSettingsWithAWrongPasswordAreRefusedAndWithTheRightOneApplied() throws Exception
    {
        startAndSelectSecond();
        String refused = configure("plant-a", "wrong");
        assertTrue(refused.contains("wrong user name or password"), refused);
        // After the refusal the device keeps its original host name and stays listed.
        assertEquals("SE5901-001303", tab.device(DeviceTabDriver.SECOND).getHostName());
        assertEquals(2, tab.table().getRowCount());

        tab.select(DeviceTabDriver.SECOND);
        configure("plant-a", "admin");
        assertEquals("plant-a", tab.device(DeviceTabDriver.SECOND).getHostName());
        // the reconfigured device leaves the list until it is discovered again
        assertEquals(1, tab.table().getRowCount());
        assertEquals(DeviceTabDriver.FIRST, tab.table().getValueAt(0, 2));
    }

    @Test
    public void networkSettingsWithAnInvalidAddressAreNotSentWhileDHCPNeedsNone() throws Exception
    {
        startAndSelectSecond();
        tab.click("jButtonConfig");
        ENodeGUIConfigSettings dialog = tab.driver.waitFor(ENodeGUIConfigSettings.class);
        // "127.0.19" has only three parts, so the dialog rejects it before anything is sent.
        type(dialog, "jIpTextFieldIPAddress", "127.0.19");
        tab.driver.press(ENodeGUIConfigSettings.class, "OK");
        // Any other JDialog that appears here is the error box raised by the settings dialog.
        JDialog box = tab.driver.waitFor(JDialog.class, d -> !(d instanceof ENodeGUIConfigSettings));
        String message = ProgramDriver.texts(box);
        // OK is queued on the event thread because the box is modal; the test then waits until it
        // has closed.
        javax.swing.SwingUtilities.invokeLater(ProgramDriver.find(box, javax.swing.JButton.class, b -> "OK".equals(b.getText()))::doClick);
        ProgramDriver.waitUntil("the message box to close", () -> !box.isShowing());
        assertTrue(message.contains(ENodeMain.getResourceBundle().getString("ENodeGUIConfigSettings.invalidAddress.text")), message);
        // The settings dialog stays open after the error so the address can be corrected.
        assertTrue(dialog.isShowing());

        // The dialog's only check box is taken as the DHCP switch.
        JCheckBox dhcp = ProgramDriver.find(dialog, JCheckBox.class, check -> true);
        ProgramDriver.onEdt(() ->
        {
            dhcp.doClick();
            return null;
        });
        // With DHCP on, the IP address field is disabled, so the invalid address no longer blocks
        // OK.
        assertFalse(ProgramDriver.find(dialog, JTextField.class, field -> "jIpTextFieldIPAddress".equals(field.getName())).isEnabled());
        type(dialog, "jTextFieldUsername", "admin");
        type(dialog, "jPasswordFieldPassword", "admin");
        tab.driver.press(ENodeGUIConfigSettings.class, "OK");
        ProgramDriver.waitUntil("DHCP applied", () -> tab.device(DeviceTabDriver.SECOND).isDHCP());
    }

    @Test
    public void rebootAsksForTheDeviceLoginAndCancelLeavesTheDeviceRunning() throws Exception
    {
        startAndSelectSecond();
        tab.click("jButtonReboot");
        ENodeGUIAuthorize cancelled = tab.driver.waitFor(ENodeGUIAuthorize.class);
        // Cancelling the login sends nothing: the device stays listed and its reboot count stays
        // at zero.
        tab.driver.press(ENodeGUIAuthorize.class, "Cancel");
        ProgramDriver.waitUntil("the login dialog to close", () -> !cancelled.isShowing());
        assertEquals(2, tab.table().getRowCount());
        assertEquals(0, tab.device(DeviceTabDriver.SECOND).getRebootCount());

        tab.click("jButtonReboot");
        ENodeGUIAuthorize login = tab.driver.waitFor(ENodeGUIAuthorize.class);
        type(login, "jTextFieldUsername", "admin");
        type(login, "jPasswordFieldPassword", "admin");
        tab.driver.press(ENodeGUIAuthorize.class, "OK");
        ProgramDriver.waitUntil("the reboot", () -> tab.device(DeviceTabDriver.SECOND).getRebootCount() == 1);
        // After a reboot the device drops out of the list, like a reconfigured one.
        ProgramDriver.waitUntil("the rebooted device to leave the list", () -> tab.table().getRowCount() == 1);
        assertEquals(0, tab.device(DeviceTabDriver.FIRST).getRebootCount());
    }

    @Test
    public void webHandsTheDevicePageToTheDesktopOpenerWhereJavaCannotBrowse() throws Exception
    {
        // Runs only where Java cannot open a browser itself; otherwise the page would go to the
        // desktop browser instead of the opener.
        Assumptions.assumeTrue(GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE), "Java browses itself");
        Path opened = Files.createTempFile("opened", ".txt");
        Path opener = Files.createTempFile("opener", ".sh");
        // The script writes its first argument, followed by a newline, into the temp file, so the
        // file records the address it was given.
        Files.writeString(opener, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
        opener.toFile().setExecutable(true);
        // The property points the program at the script; it is cleared in the finally block so
        // later tests use the normal opener.
        System.setProperty("tope.opener", opener.toString());
        try
        {
            tab = DeviceTabDriver.withDevices();
            tab.discover(2);
            tab.select(DeviceTabDriver.FIRST);
            tab.click("jButtonOpenWeb");
            // The temp file starts empty, and the newline appears only once echo has written the
            // whole line.
            ProgramDriver.waitUntil("the opener to run", () -> Files.readString(opened).contains("\n"));
            assertEquals("http://" + DeviceTabDriver.FIRST + "/\n", Files.readString(opened));
        }
        finally
        {
            System.clearProperty("tope.opener");
        }
    }
}
