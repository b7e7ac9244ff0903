/*
 * Drives the running program, logged in as ATOP_Superuser, through the ADH configuration window.
 * buildProject has to run first: it sets driver, tree, database and the applications a, b and c.
 * openWindow then sets panel and bulk, which every other helper reads. Helpers reach private Swing
 * fields through ProgramDriver.field and read or change Swing state inside ProgramDriver.onEdt.
 * Mappings are either made directly through the database or made by ticking rows in the add
 * references dialog that mapMSelected opens, and then checked on the points' reference and mapped
 * count.
 */
package rentaNix.GUI;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.treenode.ENodeTreeNode;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * View > ADH configuration as ATOP_Superuser: one tab per ADH group listing the group's points, filtered by
 * exchange type, client (real point) / server (reference) and data type; mapping a point (Enter on its row opens
 * the add references dialog for it), the question before a mapping is replaced, un-ticking a mapped point, a point
 * mapped with a module refused for another reference of that module, removing a mapping (Delete on the mapped
 * table). The project: SE5901 (1) with Modbus on ETH1 ("a") and COM1 ("c"), SE5901 (2) with Modbus on ETH1 ("b").
 */
public class ADHConfigurationWindowTest
{
    /**
     * Menu, legend and question texts are looked up in the program's bundle, so the tests match
     * whatever language it loads.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;
    private ModuleTreeDriver tree;
    private ENodeDataPointsDatabase database;
    private ENodeTreeNode a;
    private ENodeTreeNode b;
    private ENodeTreeNode c;
    private ENodeGUIADHConfigurationTabPanel panel;
    private JTable bulk;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void filtersByExchangeTypeClientServerAndDataType() throws Exception
    {
        buildProject();
        openWindow();
        // With the root of the window's tree selected, the table shows each point of the three
        // applications exactly once.
        int all = pointsOf(a).size() + pointsOf(b).size() + pointsOf(c).size();
        assertEquals(all, shown().size());

        // The rows are compared with the backgrounds of the legend labels, not with fixed colours,
        // so a change of palette does not break the test.
        assertEquals(legend("jLabelLegendClient"), rowColour(ModuleTreeDriver.point(a, "Breaker control")), "a real command point is a client's");
        assertEquals(legend("jLabelLegendServer"), rowColour(ModuleTreeDriver.point(a, "Remote reset")), "a command reference is a server's");

        // Each filter box is clicked twice, once to hide and once to restore, so the next check
        // starts from the full list again. Clicking Data hides the data points, which leaves only
        // commands.
        filter("jCheckBoxFilterData");
        assertTrue(!shown().isEmpty() && shown().stream().allMatch(AENodeDataPoint::isCommand), shown().toString());
        filter("jCheckBoxFilterData");

        // Hiding Client leaves only references and hiding Server leaves only real points, which
        // fits the legend check above: real points are the clients.
        filter("jCheckBoxFilterClient");
        assertTrue(!shown().isEmpty() && shown().stream().allMatch(AENodeDataPoint::isReference), shown().toString());
        filter("jCheckBoxFilterClient");
        filter("jCheckBoxFilterServer");
        assertTrue(!shown().isEmpty() && shown().stream().allMatch(AENodeDataPoint::isRealPoint), shown().toString());
        filter("jCheckBoxFilterServer");

        // Hiding one data type clears Select all; clicking Select all then brings back every
        // point, the same count as at the start.
        filter("jCheckBoxFilter1bit");
        assertTrue(shown().stream().noneMatch(point -> point.getDataType() == ENodeDataPointDataType.SINGLE_BIT), shown().toString());
        assertFalse(checkBox("jCheckBoxFilterDataTypeSelectAll").isSelected(), "Select all is cleared");
        filter("jCheckBoxFilterDataTypeSelectAll");
        assertEquals(all, shown().size());
    }

    @Test
    public void mappingAPointAsksBeforeReplacingAMappingThenReplacesIt() throws Exception
    {
        buildProject();
        AENodeDataPoint breakerStatusA = ModuleTreeDriver.point(a, "Breaker status");
        AENodeDataPoint remoteAlarmB = ModuleTreeDriver.point(b, "Remote alarm");
        map(breakerStatusA, remoteAlarmB);
        // c's first real single-bit data point, compatible with b's Remote alarm, which the test
        // then maps again to this point.
        AENodeDataPoint breakerStatusC = singleBitDataPointOf(c);
        openWindow();

        ENodeGUIDataPointAddReferences window = mapSelected(breakerStatusC);
        JTable table = AddReferencesTest.bulkTable(window);
        // Both references have the tag "Remote alarm", so rows are told apart by their Application
        // column through rowOfModule.
        assertEquals(List.of("Remote alarm", "Remote alarm"), AddReferencesTest.column(table, 3), "the references of a and b");
        int rowB = rowOfModule(table, b);

        // b's reference is already mapped to a's point, so ticking its row asks before the mapping
        // is replaced. The tick is posted for later, so the test thread is still free to answer
        // the question.
        AddReferencesTest.tickLater(table, rowB);
        String question = driver.pressOption("No");
        assertTrue(question.contains(BUNDLE.getString("willReplaceMappingAskContinue")), question);
        // After "No" the box must end up unticked and the old mapping must stay.
        ProgramDriver.waitUntil("the answer taken", () -> !Boolean.TRUE.equals(table.getValueAt(rowB, 1)));
        assertSame(breakerStatusA, remoteAlarmB.asReference().getReference());

        AddReferencesTest.tickLater(table, rowB);
        // After "Yes" the reference moves to c's point, and a's point no longer counts any
        // mapping.
        driver.pressOption("Yes");
        ProgramDriver.waitUntil("the mapping replaced", () -> remoteAlarmB.asReference().getReference() == breakerStatusC);
        assertEquals(0, breakerStatusA.getMappedCount());
    }

    @Test
    public void unTickingAMappedPointRemovesTheMapping() throws Exception
    {
        buildProject();
        AENodeDataPoint breakerStatusA = ModuleTreeDriver.point(a, "Breaker status");
        AENodeDataPoint remoteAlarmB = ModuleTreeDriver.point(b, "Remote alarm");
        map(breakerStatusA, remoteAlarmB);
        openWindow();

        JTable table = AddReferencesTest.bulkTable(mapSelected(breakerStatusA));
        int rowB = rowOfModule(table, b);
        // The row starts ticked because b's Remote alarm already refers to the point the dialog
        // was opened for.
        assertEquals(Boolean.TRUE, ProgramDriver.onEdt(() -> table.getValueAt(rowB, 1)));

        AddReferencesTest.tickLater(table, rowB);
        ProgramDriver.waitUntil("the mapping removed", () -> !remoteAlarmB.asReference().isMapped());
        assertEquals(0, breakerStatusA.getMappedCount());
        assertEquals(Boolean.FALSE, ProgramDriver.onEdt(() -> table.getValueAt(rowB, 1)));
    }

    @Test
    public void aPointMappedWithAModuleIsRefusedForAnotherReferenceOfThatModule() throws Exception
    {
        buildProject();
        AENodeDataPoint breakerStatusA = ModuleTreeDriver.point(a, "Breaker status");
        // b gets an extra reference with c's tag name, so the dialog has a second row from b; the
        // point is mapped with b's Remote alarm, so that extra row must refuse the tick.
        String tagC = singleBitDataPointOf(c).getTagName();
        tree.addReferences(b, tagC);
        map(breakerStatusA, ModuleTreeDriver.point(b, "Remote alarm"));
        openWindow();

        JTable table = AddReferencesTest.bulkTable(mapSelected(breakerStatusA));
        assertTrue(AddReferencesTest.canTick(table, rowOfModule(table, c)), "c's free reference can be chosen");
        assertFalse(AddReferencesTest.canTick(table, AddReferencesTest.row(table, tagC)),
                "b's other reference cannot: the point is mapped with b already");
    }

    @Test
    public void deleteOnTheMappedTableRemovesTheMapping() throws Exception
    {
        buildProject();
        AENodeDataPoint breakerStatusA = ModuleTreeDriver.point(a, "Breaker status");
        AENodeDataPoint remoteAlarmB = ModuleTreeDriver.point(b, "Remote alarm");
        map(breakerStatusA, remoteAlarmB);
        openWindow();
        // With the point selected, the mapped table lists its single mapping, which the Delete
        // action then removes.
        AddReferencesTest.selectPoint(panel, bulk, breakerStatusA);
        JTable mapped = (JTable) ProgramDriver.field(panel, "jTableDataPointsMapped");
        assertEquals(1, (int) ProgramDriver.onEdt(mapped::getRowCount));

        // The action is run directly and waited for, so the asserts that follow see its result at
        // once.
        ProgramDriver.onEdt(() ->
        {
            mapped.getActionMap().get("Delete").actionPerformed(new ActionEvent(mapped, ActionEvent.ACTION_PERFORMED, "Delete"));
            return null;
        });
        assertNull(remoteAlarmB.asReference().getReference());
        assertEquals(0, (int) ProgramDriver.onEdt(mapped::getRowCount));
        assertEquals(0, breakerStatusA.getMappedCount());
    }

    // ---------------------------------------------------------------- helpers

    private void buildProject() throws Exception
    {
        // a and c are added to the same first device, on ETH1 and COM1; b is added to a second
        // device. These are the three applications of the single ADH group that openWindow
        // expects.
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        tree = new ModuleTreeDriver(driver);
        database = tree.database();
        ENodeTreeNode device1 = tree.addDevice(tree.root());
        a = tree.addApplication(ModuleTreeDriver.child(device1, "ETH1"));
        c = tree.addApplication(ModuleTreeDriver.child(device1, "COM1"));
        b = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
    }

    private void map(AENodeDataPoint realPoint, AENodeDataPoint reference) throws Exception
    {
        // The mapping is made on the event thread, as the window's own changes are.
        ProgramDriver.onEdt(() ->
        {
            database.addMapping(realPoint, reference);
            return null;
        });
    }

    /**
     * View > ADH configuration; shows every point of the group (the root of the window's tree selected).
     */
    private void openWindow() throws Exception
    {
        driver.menu(BUNDLE.getString("menuView"), BUNDLE.getString("menuADHConfiguration"));
        ENodeGUIADHConfigurationWindow window = driver.waitFor(ENodeGUIADHConfigurationWindow.class);
        JTabbedPane tabs = ProgramDriver.find(window, JTabbedPane.class, t -> true);
        // The project has one ADH group, so the window must show exactly one tab.
        assertEquals(1, (int) ProgramDriver.onEdt(tabs::getTabCount), "one tab per ADH group");
        panel = ProgramDriver.find(window, ENodeGUIADHConfigurationTabPanel.class, p -> true);
        bulk = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        // Selecting row 0, the root of the window's tree, makes the table list every point of the
        // group.
        ProgramDriver.onEdt(() ->
        {
            ((javax.swing.JTree) ProgramDriver.field(panel, "jTree")).setSelectionRow(0);
            return null;
        });
    }

    /**
     * The points the main table shows, in its order.
     */
    private List<AENodeDataPoint> shown() throws Exception
    {
        // The size of the list is checked against the table's row count, and a copy is returned so
        // later filtering cannot change a list a test holds.
        return ProgramDriver.onEdt(() ->
        {
            @SuppressWarnings("unchecked")
            List<AENodeDataPoint> displayed = (List<AENodeDataPoint>) ProgramDriver.field(panel, "dataPointsDisplayed");
            assertEquals(displayed.size(), bulk.getRowCount());
            return new ArrayList<>(displayed);
        });
    }

    private java.awt.Color legend(String label) throws Exception
    {
        return ((javax.swing.JLabel) ProgramDriver.field(panel, label)).getBackground();
    }

    /**
     * The background the main table draws the point's (unselected) row with.
     */
    private java.awt.Color rowColour(AENodeDataPoint point) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            // Clearing the selection makes the row draw with its unselected background; the index
            // in dataPointsDisplayed is turned into a view row in case the table is sorted.
            bulk.clearSelection();
            int row = bulk.convertRowIndexToView(shown().indexOf(point));
            return bulk.prepareRenderer(bulk.getCellRenderer(row, 1), row, 1).getBackground();
        });
    }

    private JCheckBox checkBox(String name) throws Exception
    {
        return (JCheckBox) ProgramDriver.field(panel, name);
    }

    /**
     * Clicks a filter check box.
     */
    private void filter(String name) throws Exception
    {
        JCheckBox box = checkBox(name);
        ProgramDriver.onEdt(() ->
        {
            // doClick fires the box's listeners the way a mouse click does.
            box.doClick();
            return null;
        });
    }

    /**
     * Selects the point's row and presses Enter, which opens the add references dialog for that point.
     */
    private ENodeGUIDataPointAddReferences mapSelected(AENodeDataPoint point) throws Exception
    {
        AddReferencesTest.selectPoint(panel, bulk, point);
        javax.swing.Action enter = ProgramDriver.onEdt(() -> bulk.getActionMap().get("Enter"));
        // The Enter action is taken from the table on the event thread but run later with
        // invokeLater, so the test thread is free to wait for the dialog that the action opens.
        SwingUtilities.invokeLater(() -> enter.actionPerformed(new ActionEvent(bulk, ActionEvent.ACTION_PERFORMED, "Enter")));
        return driver.waitFor(ENodeGUIDataPointAddReferences.class);
    }

    private static List<AENodeDataPoint> pointsOf(ENodeTreeNode application)
    {
        return application.getENodeModule().getDataPoints();
    }

    /**
     * Returns the first real point of exchange type DATA and data type SINGLE_BIT, in module
     * order; if there is none it throws AssertionError, which fails the test.
     */
    private static AENodeDataPoint singleBitDataPointOf(ENodeTreeNode application)
    {
        for (AENodeDataPoint point : pointsOf(application))
        {
            if (point.isRealPoint() && point.getExchangeType() == ENodeDataPointExchangeType.DATA
                    && point.getDataType() == ENodeDataPointDataType.SINGLE_BIT)
            {
                return point;
            }
        }
        throw new AssertionError("no single bit data point in " + application.getText());
    }

    /**
     * The row of the dialog's table showing a point of the application (by the Application column).
     */
    private static int rowOfModule(JTable table, ENodeTreeNode application) throws Exception
    {
        // Column 2 holds each row's application location; the first row whose location matches is
        // used, and the test fails when none matches.
        List<Object> locations = AddReferencesTest.column(table, 2);
        int row = locations.indexOf(application.getTreeLocationStringConcise());
        assertTrue(row >= 0, application.getTreeLocationStringConcise() + " not in " + locations);
        return row;
    }
}
