/*
 * Runs the program's Module management window against the module folder, which holds a sample
 * device JAR and a sample protocol JAR. The tests check listing and enabling of modules,
 * rescanning, importing over an installed module, rejecting JARs without the module class, and
 * showing the file of a selected row. Window widgets are reached by field name through
 * ProgramDriver.field and changed inside ProgramDriver.onEdt. click queues doClick for later so
 * the test thread stays free to answer the dialogs the button opens; press also waits for the
 * window to close. The module folder is shared between tests, so close removes the Broken.jar and
 * backup files the tests create there.
 */
package rentaNix.GUI;

import enode.common.generic.ENode;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tools > Module management with the two sample module JARs in the home's module folder.
 */
public class ModuleManagementTest
{
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        // The program is closed first, then the shared module folder is brought back to the two
        // sample JARs.
        driver.close();
        new File(modules(), "Broken.jar").delete();
        File backup = new File(modules(), "backup");
        if (backup.isDirectory())
        {
            // File.delete does not remove a directory with files in it, so the backup files go
            // first.
            for (File file : backup.listFiles())
            {
                file.delete();
            }
            backup.delete();
        }
    }

    @Test
    public void theTwoModulesAreListedAndADisabledOneIsNotOfferedUntilEnabledAgain() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        // The device's ETH1 port is where the Add application menu is read after each change.
        ENodeTreeNode port = ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1");

        ENodeGUIModuleManagementWindow window = open();
        // Rows read as enabled|name|version, and each table lists exactly one sample module.
        assertEquals(List.of("true|SE5901|260"), rows(window, "DeviceTable"));
        assertEquals(List.of("true|Modbus|260"), rows(window, "ADHAppsTable"));
        setEnabled(window, false);
        assertEquals(List.of("false|Modbus|260"), rows(window, "ADHAppsTable"));
        press(window, "jButtonOK");
        // With the only protocol disabled, the port's Add application menu offers none and says
        // why.
        assertEquals(List.of(BUNDLE.getString("noItemsAvailable") + " (disabled)"), tree.itemTexts((JMenuItem) driver.call("getMenuAddADHApplication", port)));

        window = open();
        setEnabled(window, true);
        press(window, "jButtonOK");
        // Enabling it again brings the protocol back as "Modbus    v260".
        assertEquals(List.of("Modbus    v260"), tree.itemTexts((JMenuItem) driver.call("getMenuAddADHApplication", port)));
    }

    @Test
    public void aRescanListsAJarWithoutTheModuleClassAsInvalid() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ENodeGUIModuleManagementWindow window = open();
        assertEquals(List.of(), invalid(window));

        // The broken JAR is written after the window opened, so only the rescan can find it.
        brokenJar(new File(modules(), "Broken.jar"));
        click(window, "jButtonScanDirectory");
        ProgramDriver.waitUntil("invalid module listed", () -> invalidCount(window) == 1);
        // The list shows the file name, and the tool tip names the class the JAR lacks; valid
        // modules are unaffected.
        assertEquals(List.of("Broken.jar: eNodeModuleImplementation.ENodeModule"), invalid(window));
        assertEquals(List.of("true|SE5901|260"), rows(window, "DeviceTable"));
        assertEquals(List.of("true|Modbus|260"), rows(window, "ADHAppsTable"));
    }

    @Test
    public void anImportedJarReplacesTheInstalledModuleWhichIsKeptAsBackup() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        File newer = new File(Files.createTempDirectory("modules").toFile(), "SampleProtocol.jar");
        Files.copy(new File(modules(), "SampleProtocol.jar").toPath(), newer.toPath());
        // Rounded down to a whole second and set 60 s ahead, so the copy is newer and its time
        // survives file systems that store whole seconds only.
        newer.setLastModified(System.currentTimeMillis() / 1000 * 1000 + 60000);

        ENodeGUIModuleManagementWindow window = open();
        click(window, "jButtonImportModule");
        driver.chooseFile(newer);
        // The replace question must mention replacingModule; answering YES installs the newer JAR.
        assertTrue(driver.pressOption(BUNDLE.getString("YES")).contains(BUNDLE.getString("replacingModule")));
        // The installed file taking the imported file's time shows the import copied it in.
        ProgramDriver.waitUntil("module replaced", () -> new File(modules(), "SampleProtocol.jar").lastModified() == newer.lastModified());
        assertEquals(List.of("true|Modbus|260"), rows(window, "ADHAppsTable"));
        // The replaced JAR is kept as the single file in backup.
        assertEquals(1, new File(modules(), "backup").listFiles().length);
        assertEquals("[Modbus]", ProgramDriver.onEdt(() -> window.getModifiedModulesInformation().toString()));

        // The root is taken before OK so waitForReload can tell when the tree was rebuilt.
        ENodeTreeNode root = tree.root();
        press(window, "jButtonOK");
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("modulesReplacedRestartENode")));
        tree.waitForReload(root);
        // After the reload, the project still holds the device with its Modbus application under
        // ETH1.
        assertEquals("SE5901 (1)\n  ETH1\n    Modbus (C) (1)\n  COM1\n", ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root())));
    }

    @Test
    public void importingAJarWithoutTheModuleClassIsRefused() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        // The broken JAR lies outside the module folder, so only an import could bring it in.
        File broken = brokenJar(new File(Files.createTempDirectory("modules").toFile(), "Broken.jar"));

        ENodeGUIModuleManagementWindow window = open();
        click(window, "jButtonImportModule");
        driver.chooseFile(broken);
        String message = driver.pressOption(BUNDLE.getString("OK"));
        assertTrue(message.contains(BUNDLE.getString("mmInvalidModuleFile")) && message.contains(broken.toString()), message);
        // A refused import leaves no copy in the module folder.
        assertFalse(new File(modules(), "Broken.jar").exists());
    }

    @Test
    public void theFileOfARowSelectedByKeyboardIsShownAlsoAfterASelectionWasCleared() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ENodeGUIModuleManagementWindow window = open();
        JTable devices = (JTable) ProgramDriver.field(window, "DeviceTable");
        JTable apps = (JTable) ProgramDriver.field(window, "ADHAppsTable");
        JTextArea file = (JTextArea) ProgramDriver.field(window, "jTextAreaSelectedFile");

        pressDown(devices);
        // The keyboard selection shows the device module's JAR path.
        assertEquals(new File(modules(), "SampleDevice.jar").toString(), ProgramDriver.onEdt(file::getText));

        ProgramDriver.onEdt(() ->
        {
            Rectangle cell = devices.getCellRect(0, 1, true);
            // A Ctrl press and release on the selected row's cell toggles that row off, leaving
            // nothing selected.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
            {
                devices.dispatchEvent(new MouseEvent(devices, id, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                        cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        assertEquals(0, (int) ProgramDriver.onEdt(devices::getSelectedRowCount), "a ctrl-click clears the selection");

        pressDown(apps);
        // With the device table's selection cleared, a keyboard selection in the protocol table
        // must still update the file shown.
        assertEquals(new File(modules(), "SampleProtocol.jar").toString(), ProgramDriver.onEdt(file::getText));
    }

    /**
     * Presses the down arrow in a table, which selects its next row.
     */
    private static void pressDown(JTable table) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            // The down-arrow action is looked up in the table's input and action maps and run
            // directly, so no focus or key event is needed.
            Object action = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
            table.getActionMap().get(action).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
    }

    private static File modules()
    {
        return ENode.getDefaultModuleLibraryDirectory();
    }

    private static File brokenJar(File file) throws Exception
    {
        // The JAR holds one text entry and no module class, which makes it invalid.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file)))
        {
            jar.putNextEntry(new ZipEntry("readme.txt"));
            jar.write("no eNodeModuleImplementation.ENodeModule in here".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private ENodeGUIModuleManagementWindow open() throws Exception
    {
        driver.menu(BUNDLE.getString("menuTools"), BUNDLE.getString("menuModuleManagement"));
        return driver.waitFor(ENodeGUIModuleManagementWindow.class);
    }

    /**
     * Ticks or unticks the Enabled box of the protocol module, as a click on the check box does.
     */
    private static void setEnabled(ENodeGUIModuleManagementWindow window, boolean enabled) throws Exception
    {
        JTable table = (JTable) ProgramDriver.field(window, "ADHAppsTable");
        ProgramDriver.onEdt(() ->
        {
            // A Boolean written to column 0 of row 0 acts like a click on that row's check box.
            table.setValueAt(enabled, 0, 0);
            return null;
        });
    }

    private static void click(ENodeGUIModuleManagementWindow window, String button) throws Exception
    {
        AbstractButton found = (AbstractButton) ProgramDriver.field(window, button);
        // invokeLater returns at once, so dialogs the button opens do not block the test thread;
        // callers wait for the outcome themselves.
        SwingUtilities.invokeLater(found::doClick);
    }

    private static void press(ENodeGUIModuleManagementWindow window, String button) throws Exception
    {
        click(window, button);
        // OK and Cancel style buttons close the window, so press waits until it no longer shows.
        ProgramDriver.waitUntil("module management closed", () -> !window.isShowing());
    }

    private static List<String> rows(ENodeGUIModuleManagementWindow window, String tableName) throws Exception
    {
        JTable table = (JTable) ProgramDriver.field(window, tableName);
        return ProgramDriver.onEdt(() ->
        {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                // Only the first three columns are joined: enabled, name and version.
                rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
            }
            return rows;
        });
    }

    private static int invalidCount(ENodeGUIModuleManagementWindow window) throws Exception
    {
        return ((JList<?>) ProgramDriver.field(window, "jListInvalidModules")).getModel().getSize();
    }

    /**
     * The invalid modules listed: the file name the list shows and the reason its tool tip gives.
     */
    private static List<String> invalid(ENodeGUIModuleManagementWindow window) throws Exception
    {
        JList<?> list = (JList<?>) ProgramDriver.field(window, "jListInvalidModules");
        return ProgramDriver.onEdt(() ->
        {
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++)
            {
                @SuppressWarnings("unchecked")
                javax.swing.ListCellRenderer<Object> renderer = (javax.swing.ListCellRenderer<Object>) list.getCellRenderer();
                // Each entry is rendered unselected and without focus, so the text and tool tip
                // match what the list displays.
                javax.swing.JLabel shown = (javax.swing.JLabel) renderer.getListCellRendererComponent((JList<Object>) list, list.getModel().getElementAt(i), i, false, false);
                entries.add(shown.getText() + ": " + shown.getToolTipText());
            }
            return entries;
        });
    }
}
