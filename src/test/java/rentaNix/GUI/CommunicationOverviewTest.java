/*
 * Drives the Communication overview window through its Swing components, reached by reflection
 * with ProgramDriver.field, and checks the ADH group manager after each action. Every test first
 * calls open. It starts the program as a new ATOP_Superuser, builds two devices whose second
 * application references a point of the first, and opens the window. Changes to components go
 * through ProgramDriver.onEdt so they run on the event thread. Clicks that may raise a modal
 * message are queued with invokeLater, so the test thread stays free to answer the box through the
 * driver.
 */
package rentaNix.GUI;

import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeMain;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * View > Communication overview as ATOP_Superuser: one tab per ADH group drawing its devices and the lines of their
 * mappings, a "+" tab that adds a group, the group's name and "default" box, the tab's close button that deletes an
 * empty group (refused for the last group and for a group holding modules), and moving a device to another group
 * with the devices connected to it (Yes) or alone (No, which drops its mappings to the others).
 * The project: SE5901 (1) and SE5901 (2), each with Modbus on ETH1; SE5901 (2)'s references "Breaker status" of
 * SE5901 (1).
 */
public class CommunicationOverviewTest
{
    /**
     * Labels and messages are looked up in the program's own resource bundle, so the assertions
     * match whichever language it loads.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    /**
     * Set by open and read by every helper; JUnit builds a new instance for each test, so these
     * always belong to the current test's program.
     */
    private ProgramDriver driver;
    private ENodeADHGroupManager groups;
    private IENodeModule device1;
    private IENodeModule device2;
    private ENodeTreeNode application2;
    private ENodeGUICommunicationOverview window;
    private JTabbedPane tabs;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void groupIsDrawnWithItsDevicesAndTheLineOfTheirMapping() throws Exception
    {
        open();
        // One group exists at the start, so the window shows its tab followed by the trailing "+"
        // tab.
        assertEquals(List.of(groups.getADHGroupList().get(0).getName(), "+"), titles());
        ENodeGUICommunicationOverviewTabPanel panel = ProgramDriver.onEdt(() -> (ENodeGUICommunicationOverviewTabPanel) tabs.getComponentAt(0));

        // labels only counts laid-out labels, so this waits until both devices are really drawn,
        // not merely created.
        ProgramDriver.waitUntil("the devices drawn", () -> labels(panel).containsAll(List.of("SE5901 (1)", "SE5901 (2)")));
        Object lines = ProgramDriver.field(panel, "jPanelLines");
        // The panel is repainted on every poll before its lineList is read; exactly one entry with
        // isData true is expected, for the single reference between the two devices.
        ProgramDriver.waitUntil("the mapping's line drawn", () ->
        {
            panel.repaint();
            List<?> lineList = (List<?>) ProgramDriver.field(lines, "lineList");
            return lineList != null && lineList.size() == 1 && (Boolean) ProgramDriver.field(lineList.get(0), "isData");
        });
    }

    @Test
    public void addRenameMakeDefaultAndDeleteAGroup() throws Exception
    {
        open();
        ENodeADHGroup first = groups.getADHGroupList().get(0);

        ProgramDriver.onEdt(() ->
        {
            // Selecting the "+" tab is what adds a group, as the next assertions show: a second
            // group, its tab before "+", and that tab selected.
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            return null;
        });
        assertEquals(2, groups.getADHGroupList().size());
        ENodeADHGroup added = groups.getADHGroupList().get(1);
        assertEquals(List.of(first.getName(), added.getName(), "+"), titles());
        assertEquals(1, (int) ProgramDriver.onEdt(tabs::getSelectedIndex), "the new group's tab is selected");

        JTextField name = (JTextField) ProgramDriver.field(window, "jTextFieldADHGroupName");
        ProgramDriver.onEdt(() ->
        {
            // Setting the text alone renames the group and retitles its tab; no Enter or focus
            // change is needed.
            name.setText("Substation B");
            return null;
        });
        assertEquals("Substation B", added.getName());
        assertEquals(List.of(first.getName(), "Substation B", "+"), titles());

        JCheckBox makeDefault = (JCheckBox) ProgramDriver.field(window, "jCheckBoxDefaultGroup");
        ProgramDriver.onEdt(() ->
        {
            makeDefault.doClick();
            return null;
        });
        assertSame(added, groups.getDefaultADHGroup());
        // Once a group is the default its box is disabled, so the default can only move by ticking
        // another group's box.
        assertFalse(makeDefault.isEnabled(), "the default can only be moved to another group");

        // The added group is empty, so the delete succeeds without a message and the default falls
        // back to the first group.
        pressClose(1);
        assertEquals(List.of(first), groups.getADHGroupList());
        assertSame(first, groups.getDefaultADHGroup());
        assertEquals(List.of(first.getName(), "+"), titles());
    }

    @Test
    public void deletingTheLastGroupOrAGroupHoldingModulesIsRefused() throws Exception
    {
        open();
        ENodeADHGroup first = groups.getADHGroupList().get(0);

        // The only group cannot be deleted; the click is queued because the refusal is a modal
        // box, which pressOption closes and returns the text of.
        pressCloseLater(0);
        String message = driver.pressOption("OK");
        assertTrue(message.contains(BUNDLE.getString("errDeleteLastADHGroup")), message);

        // A second, empty group is added so that tab 0, holding both devices, is no longer the
        // last group and is refused for its modules instead.
        ProgramDriver.onEdt(() ->
        {
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            return null;
        });
        pressCloseLater(0);
        message = driver.pressOption("OK");
        assertTrue(message.contains(BUNDLE.getString("errDeleteADHGroupContainingModules")), message);
        assertEquals(2, groups.getADHGroupList().size());
        assertSame(first, groups.getADHGroupList().get(0));
    }

    @Test
    public void deviceMovesWithItsConnectedDevicesOrAlone() throws Exception
    {
        open();
        ENodeADHGroup first = groups.getADHGroupList().get(0);
        // Adds the second group through the "+" tab, then returns to the first group's tab.
        ProgramDriver.onEdt(() ->
        {
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            tabs.setSelectedIndex(0);
            return null;
        });
        ENodeADHGroup second = groups.getADHGroupList().get(1);

        // device1 is referenced by device2, so the move asks whether to take all connected devices
        // and names both of them.
        String question = move(device1, second);
        driver.pressOption("Yes");
        assertTrue(question.contains(BUNDLE.getString("moveModuleADHGroupMoveAllConnected"))
                && question.contains("SE5901 (1)") && question.contains("SE5901 (2)"), question);
        // The move finishes after the answer, so the test polls for device2's group before
        // checking the rest.
        ProgramDriver.waitUntil("both moved", () -> groups.getADHGroup(device2) == second);
        assertSame(second, groups.getADHGroup(device1));
        assertTrue(first.getModuleList().isEmpty());

        ProgramDriver.onEdt(() ->
        {
            // Both devices are now in the second group, whose tab is selected before moving
            // device1 back.
            tabs.setSelectedIndex(1);
            return null;
        });
        move(device1, first);
        // "No" moves device1 alone, leaving device2 behind and cutting the reference that would
        // cross groups.
        driver.pressOption("No");
        ProgramDriver.waitUntil("moved alone", () -> groups.getADHGroup(device1) == first);
        assertSame(second, groups.getADHGroup(device2));
        assertFalse(ModuleTreeDriver.point(application2, "Breaker status").asReference().hasReference(),
                "the mapping between the groups is dropped");
    }

    // ---------------------------------------------------------------- helpers

    private void open() throws Exception
    {
        // Builds the project described in the class comment: each device gets an application on
        // its ETH1, and only the second one references "Breaker status".
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device1Node = tree.addDevice(tree.root());
        tree.addApplication(ModuleTreeDriver.child(device1Node, "ETH1"));
        ENodeTreeNode device2Node = tree.addDevice(tree.root());
        application2 = tree.addApplication(ModuleTreeDriver.child(device2Node, "ETH1"));
        tree.addReferences(application2, "Breaker status");
        device1 = device1Node.getENodeModule();
        device2 = device2Node.getENodeModule();
        // The group manager is read from the program's private field, so assertions see the same
        // instance that the window changes.
        groups = (ENodeADHGroupManager) ProgramDriver.field(driver.main, "eNodeADHGroupManager");

        // The window opens through the View menu, as a user would open it.
        driver.menu(BUNDLE.getString("menuView"), BUNDLE.getString("menuCommunicationOverview"));
        window = driver.waitFor(ENodeGUICommunicationOverview.class);
        tabs = (JTabbedPane) ProgramDriver.field(window, "jTabbedPane");
    }

    private List<String> titles() throws Exception
    {
        // Tab titles are read on the event thread, in tab order, with "+" always last.
        return ProgramDriver.onEdt(() ->
        {
            List<String> titles = new ArrayList<>();
            for (int index = 0; index < tabs.getTabCount(); index++)
            {
                titles.add(tabs.getTitleAt(index));
            }
            return titles;
        });
    }

    /**
     * Collects the text of every visible label under the panel's jPanelMain, searching it to any
     * depth.
     */
    private static List<String> labels(ENodeGUICommunicationOverviewTabPanel panel) throws Exception
    {
        List<String> texts = new ArrayList<>();
        collectLabels((java.awt.Container) ProgramDriver.field(panel, "jPanelMain"), texts);
        return texts;
    }

    private static void collectLabels(java.awt.Container container, List<String> texts)
    {
        for (Component child : container.getComponents())
        {
            // A width of zero means the label has not been laid out yet, so it is skipped.
            if (child instanceof JLabel && child.getWidth() > 0)
            {
                texts.add(((JLabel) child).getText());
            }
            // JLabel is itself a Container, so labels are searched as well; they usually hold no
            // children.
            if (child instanceof java.awt.Container)
            {
                collectLabels((java.awt.Container) child, texts);
            }
        }
    }

    /**
     * Presses the close button on the tab's header (later on the event thread: it may show a message).
     */
    private void pressCloseLater(int tabIndex) throws Exception
    {
        // The close button is the first JButton inside the custom header component of that tab.
        JButton button = ProgramDriver.onEdt(() -> ProgramDriver.find((java.awt.Container) tabs.getTabComponentAt(tabIndex), JButton.class, b -> true));
        // Queued rather than run at once: deleting may show a modal message that must not block
        // the test thread.
        javax.swing.SwingUtilities.invokeLater(button::doClick);
    }

    private void pressClose(int tabIndex) throws Exception
    {
        pressCloseLater(tabIndex);
        // The empty task is queued behind the click, so onEdt returns only after the click has
        // been handled; use this only when no message box is expected.
        ProgramDriver.onEdt(() -> null);
    }

    /**
     * Chooses the device as "Move item" and the group as "Move to", presses Move and returns the question it asks.
     */
    private String move(IENodeModule device, ENodeADHGroup group) throws Exception
    {
        JComboBox<?> items = (JComboBox<?>) ProgramDriver.field(window, "jComboBoxMoveItem");
        JComboBox<?> targets = (JComboBox<?>) ProgramDriver.field(window, "jComboBoxMoveTo");
        ProgramDriver.onEdt(() ->
        {
            // Devices are listed in the combo box by their concise tree location, and groups by
            // name.
            items.setSelectedItem(itemOf(items, device.getTreeNode().getTreeLocationStringConcise()));
            targets.setSelectedItem(itemOf(targets, group.getName()));
            return null;
        });
        JButton moveButton = (JButton) ProgramDriver.field(window, "jButtonMove");
        // The click is queued because Move opens a modal question; the box stays open for the
        // caller to answer.
        javax.swing.SwingUtilities.invokeLater(moveButton::doClick);
        java.awt.Window box = driver.waitFor(java.awt.Window.class,
                w -> ProgramDriver.findOrNull(w, javax.swing.JOptionPane.class, pane -> true) != null);
        return ProgramDriver.texts(box);
    }

    /**
     * Returns the first item whose String.valueOf equals the text; when no item matches, an
     * AssertionError fails the test.
     */
    private static Object itemOf(JComboBox<?> box, String text)
    {
        for (int index = 0; index < box.getItemCount(); index++)
        {
            if (text.equals(String.valueOf(box.getItemAt(index))))
            {
                return box.getItemAt(index);
            }
        }
        throw new AssertionError("no " + text + " to choose");
    }
}
