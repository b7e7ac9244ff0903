/*
 * Builds a small project with the tree driver, selects the project's root in the main tree so the
 * project panel is shown, and reads the panel's tab titles and summary tables. Which tabs appear
 * depends on who logs in. The first test logs in as a newly created user and sees both the device
 * and the application summary, while the admin in the second test sees only the application
 * summary. Table rows are flattened into strings whose cell values are joined by "|", so a whole
 * table can be compared against one list.
 */
package rentaNix.GUI;

import enode.common.treenode.ENodeTreeNode;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The device and application summaries on the project panel (shown when the project's root is selected).
 */
public class ProjectSummariesTest
{
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void theSummariesListTheDevicesAndApplicationsWithTheirPointCounts() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = buildProject();

        ENodeProjectSettingsMainPanel panel = selectRoot(tree);
        // The second title comes from the resource bundle, so the expected text follows the
        // program's localisation.
        assertEquals(List.of("Devices", ENodeMain.getResourceBundle().getString("ENodeProjectSettingsMainPanel.jPanel1.TabConstraints.tabTitle"),
                "Device summary", "Application summary"), tabs(panel));
        // Both devices, including the one inside the group, appear in the device summary; the
        // "null" cells are cells whose value is null, turned into text by rows.
        assertEquals(List.of("0|SE5901 (1)|SE5901|null|null", "1|SE5901 (1)|SE5901|null|null"),
                rows((JTable) ProgramDriver.field(panel, "jTableDeviceSummary")));
        // The two applications differ only in their last column: the ETH1 one shows 3 against 2
        // for the COM1 one, because buildProject added one reference to it.
        assertEquals(List.of("0|SE5901 (1)/ETH1/Modbus (C) (1)|Modbus|7|3", "1|SE5901 (1)/COM1/Modbus (C) (1)|Modbus|7|2"),
                rows((JTable) ProgramDriver.field(panel, "jTableApplicationSummary")));
    }

    @Test
    public void otherUsersSeeOnlyTheApplicationSummary() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = buildProject();

        ENodeProjectSettingsMainPanel panel = selectRoot(tree);
        assertEquals(List.of("Devices", "Application summary"), tabs(panel));
        // The admin still sees both applications, one row per application built by buildProject.
        assertEquals(2, rows((JTable) ProgramDriver.field(panel, "jTableApplicationSummary")).size());
    }

    /**
     * A device with an application on each port (the Ethernet one with a reference more) and a device in a group.
     */
    private ModuleTreeDriver buildProject() throws Exception
    {
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode client = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        tree.addApplication(ModuleTreeDriver.child(device, "COM1"));
        // This extra reference is the cause of the higher count on the ETH1 row of the application
        // summary.
        tree.addReferences(client, "Active power_1");
        // The group is made by calling the main window's createAndAddNewGroup by name, and the
        // second device is added inside the group it returns.
        tree.addDevice((ENodeTreeNode) driver.call("createAndAddNewGroup", tree.root(), "Station B"));
        return tree;
    }

    private ENodeProjectSettingsMainPanel selectRoot(ModuleTreeDriver tree) throws Exception
    {
        JTree jTree = (JTree) ProgramDriver.field(driver.main, "jTree");
        ENodeTreeNode root = tree.root();
        return ProgramDriver.onEdt(() ->
        {
            // Selecting the root path makes the main window show the project panel; the lookup
            // runs in the same event-thread task just after the selection and picks the panel that
            // is showing.
            jTree.setSelectionPath(new TreePath(root.getPath()));
            return ProgramDriver.find(driver.frame(), ENodeProjectSettingsMainPanel.class, panel -> panel.isShowing());
        });
    }

    private static List<String> tabs(ENodeProjectSettingsMainPanel panel) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            // The predicate accepts any pane, so this takes the first JTabbedPane that find meets
            // under the panel.
            JTabbedPane tabs = ProgramDriver.find(panel, JTabbedPane.class, pane -> true);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++)
            {
                titles.add(tabs.getTitleAt(i));
            }
            return titles;
        });
    }

    private static List<String> rows(JTable table) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                List<String> cells = new ArrayList<>();
                for (int column = 0; column < table.getColumnCount(); column++)
                {
                    // String.valueOf writes an empty (null) cell as the text "null", which is why
                    // the expected device rows contain it.
                    cells.add(String.valueOf(table.getValueAt(row, column)));
                }
                rows.add(String.join("|", cells));
            }
            return rows;
        });
    }
}
