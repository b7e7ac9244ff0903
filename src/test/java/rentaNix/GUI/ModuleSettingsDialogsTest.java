/*
 * Drives the three settings windows of a device through the running program. Before each test the
 * program logs in and adds one device under the tree's root, and after each test it closes. Each
 * test opens a window by calling a popup-menu getter by name and clicking the returned item, then
 * edits Swing fields it reaches through their private field names. It then presses OK or Cancel
 * and reads the result back from the program's settings manager. Widget edits run on the event
 * thread through ProgramDriver.onEdt, while button and menu clicks are posted with invokeLater so
 * the test thread stays free while a modal window is open.
 */
package rentaNix.GUI;

import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Window;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import rentaNix.configuration.ENodeDiagnosticApplication;
import rentaNix.configuration.ENodeDiagnosticApplication.CommunicationLinkType;
import rentaNix.main.ENodeModuleSettingsManager;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The settings windows of a sample device and its applications, opened from the tree's popup menu items
 * Device settings, Diagnostics settings and Application information.
 */
public class ModuleSettingsDialogsTest
{
    /**
     * A new program is started for each test and closed in close, so settings changed by one test
     * do not carry into the next.
     */
    private ProgramDriver driver;
    private ModuleTreeDriver tree;
    /**
     * The single device node that every test opens its windows from, either directly or through
     * its ETH1 port child.
     */
    private ENodeTreeNode device;

    @BeforeEach
    public void start() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        tree = new ModuleTreeDriver(driver);
        device = tree.addDevice(tree.root());
    }

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void deviceSettingsIncludingTheFtpSettingsAreKeptOnOk() throws Exception
    {
        // open returns once a window of the given class has appeared, so the edits below find it
        // built.
        ENodeGUIDeviceSettings window = open("getMenuDeviceSettings", device, ENodeGUIDeviceSettings.class);
        ProgramDriver.onEdt(() ->
        {
            text(window, "jTextFieldName").setText("Substation A");
            ((JSpinner) ProgramDriver.field(window, "jSpinnerCFEStartupTime")).setValue(45);
            Object ftp = ProgramDriver.field(window, "eNodeGUIFTPSettingsPanel");
            JTextField username = (JTextField) ProgramDriver.field(ftp, "jTextFieldFTPUsername");
            username.setText("ftpuser");
            // postActionEvent fires the field's action listeners as Enter would, and the FTP panel
            // writes the username into the settings at that point; the next test shows this
            // happening before OK is pressed.
            username.postActionEvent();
            ((JSpinner) ProgramDriver.field(ftp, "jSpinnerFTPPort")).setValue(2121);
            return null;
        });
        // press returns only after the window has stopped showing, so the settings read below are
        // the ones OK applied.
        press(window, "jButtonOK");

        ENodeDeviceSettings settings = settingsManager().getDeviceSettings(device.getENodeModule());
        assertEquals("Substation A", settings.getName());
        assertEquals(45, settings.getCFEStartupTime());
        assertEquals("ftpuser", settings.getFtpLoginInformation().getUsername());
        assertEquals(2121, settings.getFtpLoginInformation().getPort());
        // The password field was not touched, so it keeps its starting value "admin"; OK must not
        // blank the FTP values that were left alone.
        assertEquals("admin", settings.getFtpLoginInformation().getPassword());
    }

    @Test
    public void cancellingTheDeviceSettingsPutsBackTheFtpValuesTheFtpPanelWroteThrough() throws Exception
    {
        ENodeGUIDeviceSettings window = open("getMenuDeviceSettings", device, ENodeGUIDeviceSettings.class);
        // This settings object is fetched before any edit, and the same instance is checked after
        // Cancel, so the assertions see what Cancel does to the live object.
        ENodeDeviceSettings settings = settingsManager().getDeviceSettings(device.getENodeModule());
        ProgramDriver.onEdt(() ->
        {
            text(window, "jTextFieldName").setText("never kept");
            Object ftp = ProgramDriver.field(window, "eNodeGUIFTPSettingsPanel");
            JTextField username = (JTextField) ProgramDriver.field(ftp, "jTextFieldFTPUsername");
            username.setText("someone");
            username.postActionEvent();
            return null;
        });
        // The FTP panel's write-through has already changed the live settings before any button is
        // pressed, which is what Cancel then has to undo.
        assertEquals("someone", settings.getFtpLoginInformation().getUsername());
        press(window, "jButtonCancel");

        // Cancel restores the username that was there before the window opened, and the name typed
        // into the text field never reaches the settings.
        assertEquals("admin", settings.getFtpLoginInformation().getUsername());
        assertEquals("SE5901 1", settings.getName());
    }

    @Test
    public void applicationInformationAndDiagnosticsSettingsAreKeptOnOk() throws Exception
    {
        // The application is added on the device's ETH1 port child, and its window opens from that
        // application node.
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeGUIApplicationInformation window = open("getMenuApplicationInformation", application, ENodeGUIApplicationInformation.class);
        // For an ordinary application the diagnostic port spinner is hidden; the same window class
        // shows it for the diagnostic application below.
        assertEquals(false, ProgramDriver.onEdt(() -> ((JSpinner) ProgramDriver.field(window, "jSpinnerDiagnosticPort")).isVisible()));
        ProgramDriver.onEdt(() ->
        {
            text(window, "jTextFieldName").setText("Feeder 1 Modbus");
            ((JSpinner) ProgramDriver.field(window, "jSpinnerLED")).setValue(3);
            return null;
        });
        press(window, "jButtonOK");
        ENodeInformationADHApplication information = settingsManager().getApplicationInformation(application.getENodeModule());
        assertEquals("Feeder 1 Modbus", information.getName());
        assertEquals(3, information.getLED());

        // The diagnostics window reuses the application information class but is opened from the
        // device node itself.
        ENodeGUIApplicationInformation diagnostics = open("getMenuDiagnosticApplicationInformation", device, ENodeGUIApplicationInformation.class);
        // The diagnostic application is fetched before OK, and the same object is checked
        // afterwards to see the values written into it.
        ENodeDiagnosticApplication diagnosticApplication = settingsManager().getDiagnosticsApplication((IENodeDeviceModule) device.getENodeModule());
        // Before any change, the link type combo box shows the default ETHERNET_OR_USB.
        assertEquals(CommunicationLinkType.ETHERNET_OR_USB, ProgramDriver.onEdt(() ->
                ((JComboBox<?>) ProgramDriver.field(diagnostics, "jComboBoxCommunicationLinkType")).getSelectedItem()));
        ProgramDriver.onEdt(() ->
        {
            ((JSpinner) ProgramDriver.field(diagnostics, "jSpinnerDiagnosticPort")).setValue(3200);
            ((JComboBox<?>) ProgramDriver.field(diagnostics, "jComboBoxCommunicationLinkType")).setSelectedItem(CommunicationLinkType.ETHERNET);
            return null;
        });
        press(diagnostics, "jButtonOK");
        assertEquals(3200, diagnosticApplication.getDiagnosticPort());
        assertEquals(CommunicationLinkType.ETHERNET, diagnosticApplication.getCommunicationLinkType());
        // Only the port and the link type were edited, so the diagnostic application's name stays
        // "Diagnostic Application".
        assertEquals("Diagnostic Application", settingsManager().getDiagnosticApplicationInformation((IENodeDeviceModule) device.getENodeModule()).getName());
    }

    private ENodeModuleSettingsManager settingsManager() throws Exception
    {
        // The settings manager is read from a private field of the main window, so the tests see
        // the live model rather than a copy made through the GUI.
        return (ENodeModuleSettingsManager) ProgramDriver.field(driver.main, "eNodeModuleSettingsManager");
    }

    /**
     * Chooses a popup menu item of the node (later, the window is modal) and waits for its window.
     */
    private <T extends Window> T open(String menuMethod, ENodeTreeNode node, Class<T> type) throws Exception
    {
        // driver.call invokes the named menu-building method with the node and hands back the menu
        // item it returns.
        JMenuItem item = (JMenuItem) driver.call(menuMethod, node);
        // The click is posted to the event thread, which then stays inside the modal window while
        // this thread goes on to wait for it.
        SwingUtilities.invokeLater(item::doClick);
        return driver.waitFor(type);
    }

    private static JTextField text(Window window, String name) throws Exception
    {
        return (JTextField) ProgramDriver.field(window, name);
    }

    private static void press(Window window, String button) throws Exception
    {
        AbstractButton found = (AbstractButton) ProgramDriver.field(window, button);
        SwingUtilities.invokeLater(found::doClick);
        // The button name labels the wait, so a press that leaves the window open is reported
        // under that button.
        ProgramDriver.waitUntil(button + " closed the window", () -> !window.isShowing());
    }
}
