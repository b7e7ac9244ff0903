/*
 * Drives the running program through ProgramDriver to check groups in the project tree, the panel
 * shown for the selected node and the saved version history. Each test starts its own driver with
 * a new ATOP_Superuser login and closes it afterwards. An action that opens a dialog is started
 * with callLater and then answered with press, pressOption or answerInput, while an action with no
 * dialog to answer uses call. Swing values are read and changed inside ProgramDriver.onEdt, and
 * waitUntil covers results that appear only after a dialog has been answered.
 */
package rentaNix.main;

import enode.common.generic.VersionRecords;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeProjectSettingsMainPanel;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupSelectStyleSheet;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.treegroup.ENodeTreeGroupStyleSheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Groups in the project tree (add with a style sheet, rename, delete), the panel shown for the selected node
 * and the project properties with their version history, as ATOP_Superuser (who has Add group in the tree's menu).
 */
public class TreeGroupsTest
{
    /**
     * Expected texts come from the program's own resource bundle, so the assertions match the
     * locale the bundle resolves to.
     */
    private final ResourceBundle bundle = ENodeMain.getResourceBundle();
    private ProgramDriver driver;

    @BeforeEach
    public void start() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
    }

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    private ENodeTreeNode root() throws Exception
    {
        // Read through onEdt, as are the other Swing values in this class.
        return ProgramDriver.onEdt(() -> driver.main.rootTreeNode);
    }

    private ENodeTreeGroupManager groupManager() throws Exception
    {
        // Read from the eNodeTreeGroupManager field of the main object; it holds the per-group
        // information, such as the style sheet, that the assertions check.
        return (ENodeTreeGroupManager) ProgramDriver.field(driver.main, "eNodeTreeGroupManager");
    }

    private ENodeTreeNode addGroup(String name) throws Exception
    {
        // Calls createAndAddNewGroup with no name dialog; "North" is added this way even though
        // rename later refuses such a name.
        return (ENodeTreeNode) driver.call("createAndAddNewGroup", root(), name);
    }

    private void select(ENodeTreeNode treeNode) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            ((javax.swing.JTree) ProgramDriver.field(driver.main, "jTree")).setSelectionPath(new TreePath(treeNode.getPath()));
            // The lambda returns null because setSelectionPath has no result.
            return null;
        });
    }

    private Component rightPanel() throws Exception
    {
        // The first component of the right scroll pane is taken as the panel for the selected
        // node.
        return ProgramDriver.onEdt(() -> driver.frame().jScrollPaneRight.getComponent(0));
    }

    @Test
    public void addGroupWithTheChosenStyleSheet() throws Exception
    {
        // The style sheet is registered before the dialog opens, so the combo box can list it.
        ProgramDriver.onEdt(() -> groupManager().addStyleSheet(new ENodeTreeGroupStyleSheet("Substation")));

        // callLater, because requestAddGroup opens the style sheet dialog that is filled in below.
        driver.callLater("requestAddGroup", root());

        ENodeGUITreeGroupSelectStyleSheet window = driver.waitFor(ENodeGUITreeGroupSelectStyleSheet.class);
        ProgramDriver.onEdt(() ->
        {
            ((JTextField) ProgramDriver.field(window, "jTextFieldGroupName")).setText("North");
            JComboBox<?> styleSheets = (JComboBox<?>) ProgramDriver.field(window, "jComboBoxStyleSheets");
            for (int i = 0; i < styleSheets.getItemCount(); i++)
            {
                // startsWith rather than equals, since the item text may hold more than the name;
                // if several items match, the last one ends up selected.
                if (styleSheets.getItemAt(i).toString().startsWith("Substation"))
                {
                    styleSheets.setSelectedIndex(i);
                }
            }
            return null;
        });
        // The OK button is found by its localized text.
        driver.press(ENodeGUITreeGroupSelectStyleSheet.class, bundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonOK.text"));

        // The group appears only after the dialog closes; a count of exactly one shows that no
        // extra node was added.
        ProgramDriver.waitUntil("the new group", () -> root().getChildCount() == 1);
        ENodeTreeNode group = (ENodeTreeNode) root().getChildAt(0);
        assertEquals("North", group.getCustomName());
        assertEquals("Substation", groupManager().getTreeNodeInformation(group).getStyleSheet().getName());
        // The new group also becomes the selected tree node.
        assertEquals(group, ProgramDriver.onEdt(() -> ProgramDriver.invoke(driver.main, "getSelectedTreeNode")));
    }

    @Test
    public void addGroupWithAnEmptyNameIsRefused() throws Exception
    {
        driver.callLater("requestAddGroup", root());

        // OK is pressed with the name field left empty.
        driver.press(ENodeGUITreeGroupSelectStyleSheet.class, bundle.getString("ENodeGUITreeGroupSelectStyleSheet.jButtonOK.text"));

        assertTrue(driver.pressOption("OK").contains(bundle.getString("nameTooShort")));
        assertEquals(0, root().getChildCount());
    }

    @Test
    public void renameRefusesAnEmptyNameAndNamesOtherThanANumberInBrackets() throws Exception
    {
        ENodeTreeNode group = addGroup("North");

        driver.callLater("requestRename", group);
        driver.answerInput("South");
        // A plain word is refused with formatError; only a number in brackets, such as (12), is
        // accepted further down.
        assertTrue(driver.pressOption("OK").contains(bundle.getString("formatError")));

        driver.callLater("requestRename", group);
        driver.answerInput("");
        assertTrue(driver.pressOption("OK").contains(bundle.getString("nameTooShort")));
        // Neither refusal changed the name.
        assertEquals("North", group.getCustomName());

        driver.callLater("requestRename", group);
        driver.answerInput("(12)");
        ProgramDriver.waitUntil("the new name", () -> "(12)".equals(group.getCustomName()));
    }

    @Test
    public void deleteGroupAfterConfirmation() throws Exception
    {
        ENodeTreeNode group = addGroup("(1)");

        // The confirmation this opens is answered with Yes below.
        driver.callLater("requestDeleteTreeNode", group, true);

        assertTrue(driver.pressOption("Yes").contains(bundle.getString("deleteTreeNode")));
        ProgramDriver.waitUntil("the group gone", () -> root().getChildCount() == 0);
        // Deleting also drops the group's entry in the group manager.
        assertEquals(null, groupManager().getTreeNodeInformation(group));
    }

    @Test
    public void theProjectRootIsNotDeleted() throws Exception
    {
        addGroup("(1)");

        // call, not callLater: no confirmation is answered for the root, and the root keeps its
        // single child.
        driver.call("requestDeleteTreeNode", root(), true);

        assertEquals(1, root().getChildCount());
        // The root is still the object the tree model returns as its root.
        assertEquals(root(), ProgramDriver.onEdt(() -> ((javax.swing.JTree) ProgramDriver.field(driver.main, "jTree")).getModel().getRoot()));
    }

    @Test
    public void theSelectedNodeShowsItsPanel() throws Exception
    {
        ENodeTreeNode group = addGroup("(1)");

        select(root());
        // The panel's toString is the failure message, so a failure names what was shown instead.
        assertTrue(rightPanel() instanceof ENodeProjectSettingsMainPanel, rightPanel().toString());

        select(group);
        Component panel = rightPanel();
        assertFalse(panel instanceof ENodeProjectSettingsMainPanel);
        // The group's panel is recognized by a label reading Location 1.
        assertNotNull(ProgramDriver.findOrNull((java.awt.Container) panel, JLabel.class, label -> "Location 1".equals(label.getText())));
    }

    @Test
    public void projectPropertiesKeepTheVersionHistory() throws Exception
    {
        select(root());
        ENodeProjectSettingsMainPanel panel = (ENodeProjectSettingsMainPanel) rightPanel();

        driver.press(rentaNix.GUI.ENodeGUIFrame.class, bundle.getString("ENodeProjectSettingsMainPanel.jButtonAddVersion.text"));
        // The versions table is found by its first column header; after Add version it should hold
        // 2 rows.
        JTable versions = ProgramDriver.find(panel, JTable.class, table -> table.getColumnName(0).equals("Version"));
        ProgramDriver.waitUntil("a second version row", () -> versions.getRowCount() == 2);
        ProgramDriver.onEdt(() ->
        {
            // Row 1 is the added version; columns 0 and 3 take its version and its description.
            versions.setValueAt("1.1", 1, 0);
            versions.setValueAt("second release", 1, 3);
            return null;
        });
        // The copy goes to a new temporary folder, so runs do not share a file.
        File file = new File(Files.createTempDirectory("v5-versions").toFile(), "versions.EDP");
        driver.call("saveProjectCopy", file);
        driver.call("doNewProject");
        // A new project and then a reload replace the edited state, so the two records checked
        // below come from the saved file.
        driver.call("doLoadProject", file);

        VersionRecords records = ((ENodeProjectSettings) ProgramDriver.field(driver.main, "eNodeProjectSettings")).getVersionRecords();
        assertEquals(2, records.getRecords().size());
        // The raw file is also checked for the edited values as XML elements.
        assertTrue(Files.readString(file.toPath()).contains("<version>1.1</version>"));
        assertTrue(Files.readString(file.toPath()).contains("<description>second release</description>"));
    }
}
