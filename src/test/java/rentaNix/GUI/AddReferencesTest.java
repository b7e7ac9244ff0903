/*
 * Works the add references dialog in the running program, logged in as ATOP_Superuser, both as a
 * module's "Add references..." item opens it and as Enter in the ADH configuration window opens
 * it. Each test calls buildProject first, opens the dialog, and uses the static helpers to find,
 * tick or check rows in its bulk table: column 1 is the Map check box and column 3 the tag name.
 * Results are then read from the target module's points and references. ADHConfigurationWindowTest
 * reuses bulkTable, tickLater, tick, canTick, row, column and selectPoint.
 */
package rentaNix.GUI;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.treenode.ENodeTreeNode;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ModuleTreeDriver;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The add references dialog a module opens (the sample Modbus module's "Add references..."): the check box in the
 * Map column's header ticks every point, rows are ticked one by one, OK gives the module a reference per ticked
 * point, Cancel none; and the same dialog re-mapping one point, opened from the ADH configuration window.
 * The project: SE5901 (1)/ETH1/Modbus ("source") and SE5901 (2)/ETH1/Modbus ("target"), as ATOP_Superuser.
 */
public class AddReferencesTest
{
    /**
     * Button texts come from the bundle, so pressing OK or Cancel works whatever the language.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;
    private ModuleTreeDriver tree;
    private ENodeTreeNode source;
    private ENodeTreeNode target;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void headerCheckBoxSelectsEveryPointAndOkAddsAReferenceToEach() throws Exception
    {
        buildProject();
        ENodeGUIDataPointAddReferences window = chooseAddReferences(target);
        JTable table = bulkTable(window);
        // The dialog opened from the target offers the source's real points, in the source
        // module's order.
        assertEquals(realPointsOf(source), column(table, 3), "the source's real points are offered");

        clickHeaderCheckBox(table);
        assertTrue(column(table, 1).stream().allMatch(Boolean.TRUE::equals), column(table, 1).toString());

        // After OK, each reference of the target that has a point refers to a point of the source
        // module; their tags, in order, equal the source's real points.
        driver.press(ENodeGUIDataPointAddReferences.class, BUNDLE.getString("ENodeGUIDataPointAddReferences.jButtonOK.text"));
        ProgramDriver.waitUntil("dialog closed", () -> !window.isShowing());
        List<String> referenced = new ArrayList<>();
        for (AENodeDataPoint point : target.getENodeModule().getDataPoints())
        {
            if (point.isReference() && point.asReference().hasReference())
            {
                assertSame(source.getENodeModule(), point.asReference().getReference().getOwnerModule());
                referenced.add(point.getTagName());
            }
        }
        assertEquals(realPointsOf(source), referenced);
    }

    @Test
    public void singleTickedPointIsAddedOnOkAndNothingOnCancel() throws Exception
    {
        buildProject();
        // The point count before the dialog opens: Cancel must leave it unchanged, and OK with one
        // tick must raise it by exactly one.
        int pointsBefore = target.getENodeModule().getDataPoints().size();

        ENodeGUIDataPointAddReferences window = chooseAddReferences(target);
        tick(bulkTable(window), "Breaker status");
        driver.press(ENodeGUIDataPointAddReferences.class, BUNDLE.getString("ENodeGUIDataPointAddReferences.jButtonCancel.text"));
        ProgramDriver.waitUntil("dialog closed", () -> !window.isShowing());
        assertEquals(pointsBefore, target.getENodeModule().getDataPoints().size());

        ENodeGUIDataPointAddReferences again = chooseAddReferences(target);
        tick(bulkTable(again), "Tap position");
        driver.press(ENodeGUIDataPointAddReferences.class, BUNDLE.getString("ENodeGUIDataPointAddReferences.jButtonOK.text"));
        ProgramDriver.waitUntil("dialog closed", () -> !again.isShowing());
        List<AENodeDataPoint> points = target.getENodeModule().getDataPoints();
        assertEquals(pointsBefore + 1, points.size());
        // The new reference is appended last, and it refers to the source's own Tap position
        // point.
        AENodeDataPoint added = points.get(points.size() - 1);
        assertSame(ModuleTreeDriver.point(source, "Tap position"), added.asReference().getReference());
    }

    @Test
    public void singleSelectModuleKeepsOnlyTheLastTickedPoint() throws Exception
    {
        buildProject();
        // The flag is set directly on the module information before the dialog opens, so that the
        // dialog keeps one tick only.
        target.getENodeModule().getENodeModuleInformation().singleSelectFlag = true;

        ENodeGUIDataPointAddReferences window = chooseAddReferences(target);
        JTable table = bulkTable(window);
        tick(table, "Breaker status");
        tick(table, "Tap position");

        List<Object> ticked = new ArrayList<>();
        // Collects the tag of every ticked row; of the two ticks only the second should remain.
        for (int row = 0; row < table.getRowCount(); row++)
        {
            if (Boolean.TRUE.equals(table.getValueAt(row, 1)))
            {
                ticked.add(table.getValueAt(row, 3));
            }
        }
        assertEquals(List.of("Tap position"), ticked);
    }

    @Test
    public void configurationWindowReMapsOnePointInTheSameDialog() throws Exception
    {
        buildProject();
        AENodeDataPoint remoteAlarm = ModuleTreeDriver.point(target, "Remote alarm");
        driver.menu(BUNDLE.getString("menuView"), BUNDLE.getString("menuADHConfiguration"));
        ENodeGUIADHConfigurationTabPanel panel = ProgramDriver.find(driver.waitFor(ENodeGUIADHConfigurationWindow.class),
                ENodeGUIADHConfigurationTabPanel.class, p -> true);
        JTable bulk = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        selectPoint(panel, bulk, remoteAlarm);

        // The Enter action runs later, so the test thread can wait for the dialog it opens.
        Object enter = ProgramDriver.onEdt(() -> bulk.getActionMap().get("Enter"));
        SwingUtilities.invokeLater(() -> ((javax.swing.Action) enter).actionPerformed(new ActionEvent(bulk, ActionEvent.ACTION_PERFORMED, "Enter")));
        ENodeGUIDataPointAddReferences window = driver.waitFor(ENodeGUIDataPointAddReferences.class);
        assertEquals(BUNDLE.getString("addReferenceRemapReference"), window.getTitle());
        JTable table = bulkTable(window);
        assertEquals(List.of("Breaker status"), column(table, 3), "only compatible real points (Data, Single Bit) of other modules");

        tick(table, "Breaker status");
        // In the remap dialog the tick maps the reference at once, before OK is pressed.
        assertSame(ModuleTreeDriver.point(source, "Breaker status"), remoteAlarm.asReference().getReference());
        driver.press(ENodeGUIDataPointAddReferences.class, BUNDLE.getString("ENodeGUIDataPointAddReferences.jButtonOK.text"));
        ProgramDriver.waitUntil("dialog closed", () -> !window.isShowing());

        JTable mapped = (JTable) ProgramDriver.field(panel, "jTableDataPointsMapped");
        // The mapped table updates after the dialog closes, so the test waits for its one row;
        // model column 2 holds the tag.
        ProgramDriver.waitUntil("the mapping shows", () -> mapped.getRowCount() == 1);
        assertEquals("Breaker status", ProgramDriver.onEdt(() -> mapped.getModel().getValueAt(0, 2)));
    }

    // ---------------------------------------------------------------- helpers

    private void buildProject() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        tree = new ModuleTreeDriver(driver);
        // The source is added first, on its own device; the target is on a second device, so both
        // applications are on an ETH1 port.
        source = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        target = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
    }

    /**
     * Chooses the module's own menu item "Add references..." and returns the dialog it opens.
     */
    private ENodeGUIDataPointAddReferences chooseAddReferences(ENodeTreeNode application) throws Exception
    {
        // Finds the item by the start of its text on the event thread, then clicks it later so
        // waitFor can pick up the dialog it opens.
        JMenuItem item = ProgramDriver.onEdt(() ->
        {
            for (Component component : application.getPopupMenuItems().getMenus(true))
            {
                if (component instanceof JMenuItem && ((JMenuItem) component).getText().startsWith("Add references"))
                {
                    return (JMenuItem) component;
                }
            }
            throw new AssertionError("no Add references item");
        });
        SwingUtilities.invokeLater(item::doClick);
        return driver.waitFor(ENodeGUIDataPointAddReferences.class);
    }

    static JTable bulkTable(ENodeGUIDataPointAddReferences window) throws Exception
    {
        return (JTable) ProgramDriver.field(window, "jTableDataPointsBulk");
    }

    /**
     * Clicks the check box in the header of the Map column, once it was drawn (it listens to the header then).
     */
    private static void clickHeaderCheckBox(JTable table) throws Exception
    {
        JTableHeader header = table.getTableHeader();
        // The renderer of column 1's header is the CheckBoxHeader; once drawn it is also one of
        // the header's mouse listeners, and the test waits for that so the click is not missed.
        CheckBoxHeader checkBox = (CheckBoxHeader) ProgramDriver.onEdt(() -> table.getColumnModel().getColumn(1).getHeaderRenderer());
        ProgramDriver.waitUntil("header drawn", () -> Arrays.asList(header.getMouseListeners()).contains(checkBox));
        ProgramDriver.onEdt(() ->
        {
            // A single left click at the centre of the Map column's header, dispatched to the
            // header as a MOUSE_CLICKED event.
            Rectangle rect = header.getHeaderRect(1);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    rect.x + rect.width / 2, rect.y + rect.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /**
     * Ticks the Map check box of a row as a click does (through the table's cell editor, which refuses rows that
     * cannot be chosen); later on the event thread, so a question it asks does not block the test.
     */
    static void tickLater(JTable table, int row)
    {
        SwingUtilities.invokeLater(() ->
        {
            // editCellAt is false for a row that cannot be chosen, and then nothing is clicked;
            // otherwise the editor's button toggles the tick.
            if (table.editCellAt(row, 1))
            {
                ((AbstractButton) table.getEditorComponent()).doClick();
            }
        });
    }

    static void tick(JTable table, String tagName) throws Exception
    {
        tickLater(table, row(table, tagName));
        // An empty call on the event thread, queued after the tick, so tick returns only after the
        // tick has been handled.
        ProgramDriver.onEdt(() -> null);
    }

    /**
     * Whether the Map check box of the row can be ticked (the cell editor accepts it).
     */
    static boolean canTick(JTable table, int row) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            // Editing is cancelled right away, so the check leaves the value as it was and closes
            // the editor.
            boolean editing = table.editCellAt(row, 1);
            if (editing)
            {
                table.getCellEditor().cancelCellEditing();
            }
            return editing;
        });
    }

    /**
     * The row of the dialog's table with the tag name.
     */
    static int row(JTable table, String tagName) throws Exception
    {
        // The first row with the tag, in view order; the test fails if the tag is missing.
        int row = column(table, 3).indexOf(tagName);
        assertFalse(row < 0, "no row " + tagName + " in " + column(table, 3));
        return row;
    }

    /**
     * The column's values through getValueAt, so in view order, read on the event thread.
     */
    static List<Object> column(JTable table, int column) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            List<Object> values = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                values.add(table.getValueAt(row, column));
            }
            return values;
        });
    }

    /**
     * The tag names of the module's real points, in the order the module holds them, as the dialog
     * is expected to list them.
     */
    private static List<Object> realPointsOf(ENodeTreeNode application)
    {
        List<Object> tagNames = new ArrayList<>();
        for (AENodeDataPoint point : application.getENodeModule().getDataPoints())
        {
            if (point.isRealPoint())
            {
                tagNames.add(point.getTagName());
            }
        }
        return tagNames;
    }

    /**
     * Shows every point of the group in the configuration window (its tree's root) and selects the point's row.
     */
    static void selectPoint(ENodeGUIADHConfigurationTabPanel panel, JTable bulk, AENodeDataPoint point) throws Exception
    {
        JTree panelTree = (JTree) ProgramDriver.field(panel, "jTree");
        ProgramDriver.onEdt(() ->
        {
            // Row 0 is the root, which lists every point; the point's index in dataPointsDisplayed
            // is changed to a view row and selected alone.
            panelTree.setSelectionRow(0);
            @SuppressWarnings("unchecked")
            List<AENodeDataPoint> shown = (List<AENodeDataPoint>) ProgramDriver.field(panel, "dataPointsDisplayed");
            int viewRow = bulk.convertRowIndexToView(shown.indexOf(point));
            bulk.setRowSelectionInterval(viewRow, viewRow);
            return null;
        });
    }
}
