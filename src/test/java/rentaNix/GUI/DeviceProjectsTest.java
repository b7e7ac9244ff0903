/*
 * Exercises loading projects stored on a device, whose folders the tests reach as local paths
 * through devices.ftp. A test builds a project, saves copies into the device's Config or
 * home/Config folder, and clears the current project with doNewProject. It then browses with File
 * > Load project from device (browseFromMenu) or with the Devices panel's Load project button.
 * Finally it checks the project tree rebuilt from the chosen file. waitForProject polls the tree
 * and answers No to any question that appears meanwhile. The browser's table and status text are
 * read through reflected fields.
 */
package rentaNix.GUI;

import enode.common.treenode.ENodeTreeNode;
import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeZip;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rentaNix.GUI.DeviceTransferDriver.BUNDLE;
import static rentaNix.GUI.DeviceTransferDriver.FIRST;

/**
 * Projects stored on a device: File &gt; Load project from device (for FAE_Superuser) and the Load project button
 * of a discovered device list them with their dates and load one, or create an empty project for the device
 * with the protocols it supports.
 */
public class DeviceProjectsTest
{
    private DeviceTransferDriver devices;

    @AfterEach
    public void close() throws Exception
    {
        // devices stays null when its constructor fails, so there is nothing to close.
        if (devices != null)
        {
            devices.close();
        }
    }

    @Test
    public void loadProjectFromDeviceListsTheStoredProjectsWithTheirDatesAndLoadsOne() throws Exception
    {
        devices = new DeviceTransferDriver("FAE_Superuser", "--addresses", FIRST);
        devices.addDevice(FIRST, "Modbus TCP Client", "Modbus TCP Server");
        Path config = devices.ftp(FIRST, "Config");
        // The date shown in the browser comes from the file name: "_2026-01-02_03-04-05" becomes
        // "2026/01/02 03:04:05".
        File copy = config.resolve("CurrentProject_2026-01-02_03-04-05.EDP").toFile();
        devices.driver.call("saveProjectCopy", copy);
        // Config ends up holding the zipped copy and the unzipped file renamed to Old_…, giving
        // the browser one project of each kind.
        ENodeZip.zip(copy.getPath(), copy.getPath() + ".ZIP", copy.getName());
        Files.move(copy.toPath(), config.resolve("Old_2025-12-31_23-59-58.EDP"));
        // The current project is cleared, and any local copy of the archive is removed, so the
        // final check shows that loading put it into the projects folder.
        devices.driver.call("doNewProject");
        File projects = devices.driver.main.geteNodeDesignerPlatformSettings().getProjectDirectory();
        Files.deleteIfExists(new File(projects, "CurrentProject_2026-01-02_03-04-05.EDP.ZIP").toPath());
        assertEquals(0, devices.root().getChildCount());

        ENodeGUIProjectHistoryBrowser browser = browseFromMenu(FIRST);
        assertEquals(Set.of("CurrentProject_2026-01-02_03-04-05.EDP.ZIP|2026/01/02 03:04:05",
                "Old_2025-12-31_23-59-58.EDP|2025/12/31 23:59:58"), rows(browser));
        // The "create empty project" button stays hidden while the device holds projects.
        assertFalse(ProgramDriver.onEdt(() -> ((JButton) ProgramDriver.field(browser, "jButtonCreateEmptyProject")).isVisible()));

        JTable table = (JTable) ProgramDriver.field(browser, "jTableProjectSelection");
        ProgramDriver.onEdt(() ->
        {
            // The table's row order is not relied on; the .ZIP row is looked up by name.
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if (String.valueOf(table.getValueAt(row, 0)).endsWith(".ZIP"))
                {
                    table.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
        devices.driver.press(ENodeGUIProjectHistoryBrowser.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowser.jButtonLoadProject.text"));
        ENodeTreeNode device = waitForProject();
        assertEquals("SE5901 (1)", device.getText());
        // The device's first child is its ETH1 channel, holding the Modbus client and server that
        // were saved.
        assertEquals(List.of("Modbus (C) (1)", "Modbus (S) (1)"), children((ENodeTreeNode) device.getChildAt(0)));
        assertTrue(new File(projects, "CurrentProject_2026-01-02_03-04-05.EDP.ZIP").isFile());
    }

    @Test
    public void loadingAProjectThatIsAlreadyInTheProjectsFolderAsksOnTheEventThreadWhetherToOverwriteIt() throws Exception
    {
        devices = new DeviceTransferDriver("FAE_Superuser", "--addresses", FIRST);
        devices.addDevice(FIRST, "Modbus TCP Client");
        // The copy is saved straight into the local projects folder, and the same file is put on
        // the device, so loading it meets an existing local file.
        File local = new File(devices.driver.main.geteNodeDesignerPlatformSettings().getProjectDirectory(), "Copy_2026-01-02_03-04-05.EDP");
        devices.driver.call("saveProjectCopy", local);
        Files.copy(local.toPath(), devices.ftp(FIRST, "Config").resolve(local.getName()));
        devices.driver.call("doNewProject");

        // The listener runs on whichever thread shows the dialog while the test thread reads the
        // list afterwards, hence a thread-safe list.
        List<Boolean> askedOnEdt = new CopyOnWriteArrayList<>();
        AWTEventListener shown = e -> // the question shows (on the thread that asks)
        {
            // Records only the moment a JDialog becomes showing with the "file exists" question,
            // noting whether that happens on the event thread.
            if ((((HierarchyEvent) e).getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && e.getSource() instanceof JDialog
                    && ((JDialog) e.getSource()).isShowing() && ProgramDriver.findOrNull((JDialog) e.getSource(), JOptionPane.class,
                            pane -> BUNDLE.getString("fileExistsOpenLocalMsg").equals(pane.getMessage())) != null)
            {
                askedOnEdt.add(SwingUtilities.isEventDispatchThread());
            }
        };
        // The listener is global to the toolkit, so it is removed in the finally block even when
        // the test fails.
        Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
        try
        {
            ENodeGUIProjectHistoryBrowser browser = browseFromMenu(FIRST);
            JTable table = (JTable) ProgramDriver.field(browser, "jTableProjectSelection");
            ProgramDriver.onEdt(() ->
            {
                table.setRowSelectionInterval(0, 0);
                return null;
            });
            devices.driver.press(ENodeGUIProjectHistoryBrowser.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowser.jButtonLoadProject.text"));
            // "Yes" overwrites the local file with the device's copy.
            devices.driver.pressOption("Yes");
            assertEquals(List.of("Modbus (C) (1)"), children((ENodeTreeNode) waitForProject().getChildAt(0)));
        }
        finally
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
        }
        // Exactly one question was shown, and it was shown on the event thread.
        assertEquals(List.of(true), askedOnEdt);
    }

    @Test
    public void theDevicesLoadProjectCreatesAnEmptyProjectForItWithTheProtocolsItSupports() throws Exception
    {
        devices = new DeviceTransferDriver("admin", "--addresses", FIRST, "--protocols", "3");
        // The project settings panel that is showing holds the discovery table and the buttons
        // this test presses.
        ENodeProjectSettingsMainPanel panel = ProgramDriver.onEdt(() -> ProgramDriver.find(devices.driver.frame(), ENodeProjectSettingsMainPanel.class, p -> p.isShowing()));
        JTable discovered = (JTable) ProgramDriver.field(panel, "jTableDevice");
        // Clicks are queued, so a modal dialog opened by the button cannot block the test thread.
        click((JButton) ProgramDriver.field(panel, "jButtonDiscovery"));
        ProgramDriver.waitUntil("the discovered device", () -> discovered.getRowCount() == 1);
        ProgramDriver.pressRow(discovered, 0);
        click((JButton) ProgramDriver.field(panel, "jButtonLoadProject"));

        ENodeGUIProjectHistoryBrowserSelector selector = devices.driver.waitFor(ENodeGUIProjectHistoryBrowserSelector.class);
        // The selector opens prefilled with the discovered device's address.
        assertEquals(FIRST, ProgramDriver.onEdt(() -> ((JTextComponent) ProgramDriver.field(selector, "jIpTextFieldIPAddress")).getText()));
        devices.driver.press(ENodeGUIProjectHistoryBrowserSelector.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowserSelector.jButtonBrowse.text"));
        ENodeGUIProjectHistoryBrowser browser = devices.driver.waitFor(ENodeGUIProjectHistoryBrowser.class);
        // No project is stored on this device, so the browser reports that none was found and
        // offers an empty project.
        waitForStatus(browser, BUNDLE.getString("PROJECT NOT FOUND"));

        devices.driver.press(ENodeGUIProjectHistoryBrowser.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowser.jButtonCreateEmptyProject.text"));
        ENodeTreeNode device = waitForProject();
        // The new device's FTP channel takes the discovered address.
        assertEquals(FIRST, devices.driver.main.getEDPInformation().getENodeDeviceSettings(device.getENodeModule()).getFtpEthernetChannel().getIpAddress());
        // The protocols the device reports give an ETH1 with a Modbus client and server and an
        // empty COM1.
        assertEquals(List.of("ETH1", "COM1"), children(device));
        assertEquals(List.of("Modbus (C) (1)", "Modbus (S) (1)"), children((ENodeTreeNode) device.getChildAt(0)));
        assertEquals(List.of(), children((ENodeTreeNode) device.getChildAt(1)));
    }

    @Test
    public void whenConfigHoldsNoProjectTheBrowserListsThoseUnderHomeAndAnUndatedOneShowsAQuestionMark() throws Exception
    {
        devices = new DeviceTransferDriver("FAE_Superuser", "--addresses", FIRST);
        // Config holds only a file that is not a project, so the browser falls back to
        // home/Config. Undated.EDP has no date in its name and is shown with "?".
        Files.writeString(devices.ftp(FIRST, "Config").resolve("notes.txt"), "not a project");
        Files.writeString(devices.ftp(FIRST, "home/Config").resolve("Undated.EDP"), "<EDPProject/>");

        assertEquals(Set.of("Undated.EDP|?"), rows(browseFromMenu(FIRST)));
    }

    @Test
    public void aPasswordTheDeviceRefusesIsReportedWithoutShowingIt() throws Exception
    {
        devices = new DeviceTransferDriver("FAE_Superuser", "--addresses", FIRST);
        devices.driver.menu("File", BUNDLE.getString("menuLoadProjectFromDevice"));
        ENodeGUIProjectHistoryBrowserSelector selector = devices.driver.waitFor(ENodeGUIProjectHistoryBrowserSelector.class);
        // A password the device refuses is typed into the selector.
        ProgramDriver.onEdt(() ->
        {
            ((JTextComponent) ProgramDriver.field(selector, "jIpTextFieldIPAddress")).setText(FIRST);
            ((JTextComponent) ProgramDriver.field(selector, "jPasswordFieldPassword")).setText("Wrong-Pw7");
            return null;
        });
        devices.driver.press(ENodeGUIProjectHistoryBrowserSelector.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowserSelector.jButtonBrowse.text"));
        JTextArea status = (JTextArea) ProgramDriver.field(devices.driver.waitFor(ENodeGUIProjectHistoryBrowser.class), "jTextAreaStatus");
        // The status names the user that failed but must never contain the typed password.
        ProgramDriver.waitUntil("the refused login", () -> status.getText().startsWith("Login failed."));
        String text = ProgramDriver.onEdt(status::getText);
        assertTrue(text.contains("username=\"admin\"") && !text.contains("Wrong-Pw7"), text);
    }

    /** File &gt; Load project from device, the device's IP address, Browse; returns the browser once it listed. */
    private ENodeGUIProjectHistoryBrowser browseFromMenu(String ip) throws Exception
    {
        devices.driver.menu("File", BUNDLE.getString("menuLoadProjectFromDevice"));
        ENodeGUIProjectHistoryBrowserSelector selector = devices.driver.waitFor(ENodeGUIProjectHistoryBrowserSelector.class);
        ProgramDriver.onEdt(() ->
        {
            ((JTextComponent) ProgramDriver.field(selector, "jIpTextFieldIPAddress")).setText(ip);
            return null;
        });
        devices.driver.press(ENodeGUIProjectHistoryBrowserSelector.class, BUNDLE.getString("ENodeGUIProjectHistoryBrowserSelector.jButtonBrowse.text"));
        ENodeGUIProjectHistoryBrowser browser = devices.driver.waitFor(ENodeGUIProjectHistoryBrowser.class);
        // "SELECT A FILE" appears once the listing is finished, so the returned browser's table is
        // complete.
        waitForStatus(browser, BUNDLE.getString("SELECT A FILE"));
        return browser;
    }

    private static void waitForStatus(ENodeGUIProjectHistoryBrowser browser, String status) throws Exception
    {
        JTextArea text = (JTextArea) ProgramDriver.field(browser, "jTextAreaStatus");
        // The status text is compared on every poll until it equals the expected text exactly.
        ProgramDriver.waitUntil("status " + status, () -> status.equals(text.getText()));
    }

    /** The listed projects as "name|date". */
    private static Set<String> rows(ENodeGUIProjectHistoryBrowser browser) throws Exception
    {
        JTable table = (JTable) ProgramDriver.field(browser, "jTableProjectSelection");
        return ProgramDriver.onEdt(() ->
        {
            // A TreeSet makes the result independent of row order, so it compares equal to a
            // Set.of of the same entries.
            Set<String> rows = new TreeSet<>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1));
            }
            return rows;
        });
    }

    /** Waits until the project holds a device (answering No when asked to save the old project); returns it. */
    private ENodeTreeNode waitForProject() throws Exception
    {
        ProgramDriver.waitUntil("the project's device", () ->
        {
            // Looks through every showing JDialog for a "No" button; if several qualify, the last
            // one found is answered.
            JDialog question = null;
            for (java.awt.Window window : java.awt.Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing()
                        && ProgramDriver.findOrNull((JDialog) window, AbstractButton.class, b -> "No".equals(b.getText())) != null)
                {
                    question = (JDialog) window;
                }
            }
            if (question != null)
            {
                ProgramDriver.find(question, AbstractButton.class, b -> "No".equals(b.getText())).doClick();
            }
            // The wait ends as soon as the root has a child; answering No keeps the old project
            // from being saved.
            return devices.root().getChildCount() > 0;
        });
        // The first child of the root is the device of the loaded or created project.
        return (ENodeTreeNode) devices.root().getChildAt(0);
    }

    private static List<String> children(ENodeTreeNode node) throws Exception
    {
        // Child texts are read on the event thread, in tree order.
        return ProgramDriver.onEdt(() ->
        {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++)
            {
                texts.add(((ENodeTreeNode) node.getChildAt(i)).getText());
            }
            return texts;
        });
    }

    private static void click(JButton button)
    {
        // Queued rather than run at once, because the button may open a modal dialog.
        SwingUtilities.invokeLater(button::doClick);
    }
}
