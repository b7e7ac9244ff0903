package rentaNix.GUI;

import device.DeviceStandIn;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeRenderer;
import enode.common.usermessage.IENodeUserMessage;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.diagnostics.ENodeDiagnosticsHandler;
import rentaNix.diagnostics.ENodeDiagnosticsIndividual;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleJARReference;
import rentaNix.main.ProgramDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * View &gt; ADH diagnostics with simulated devices (the stand-in on 127.0.21.2 and 127.0.21.3), as ATOP_Superuser:
 * the device's popup menu in the window's tree starts and stops diagnostics; the tree shows the connection state
 * in colour and messages, the data point table the live values, the Diagnostics tab the log with its filters and
 * copy key; closing the window ends the diagnostics.
 */
public class LiveDiagnosticsTest
{
    private static final String FIRST = "127.0.21.2";

    private static final String SECOND = "127.0.21.3";

    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    /**
     * Compared with equals against the renderer's colour, so these float components must match the
     * connected colour exactly.
     */
    private static final Color GREEN = new Color(0.0f, 0.7f, 0.0f);

    /**
     * Model column index of the live value in the bulk data point table; a null there means no
     * value has arrived for that row yet.
     */
    private static final int LIVE_VALUE_COLUMN = 8;

    /**
     * Read when the test instance is built, before startWithDevice overwrites the property, so
     * close can restore it.
     */
    private final String oldAddress = System.getProperty("tope.address");

    private DeviceStandIn standIn;

    private ProgramDriver driver;

    private ENodeGUIADHConfigurationTabPanelDiagnostic panel;

    private ENodeGUIDiagnosticsPanelDiagnostic log;

    @AfterEach
    public void close() throws Exception
    {
        try
        {
            // The fields stay null when a test fails before startWithDevice assigns them.
            if (driver != null)
            {
                driver.close();
            }
        }
        finally
        {
            if (standIn != null)
            {
                standIn.close();
            }
            // System.setProperty rejects a null value, so a property that was absent is cleared
            // instead.
            if (oldAddress == null)
            {
                System.clearProperty("tope.address");
            }
            else
            {
                System.setProperty("tope.address", oldAddress);
            }
        }
    }

    @Test
    public void startShowsTheDeviceConnectedInGreenWithLiveValuesAndTheLog() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST + "," + SECOND, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");

        // Expected texts come from the bundle, so the checks follow the program's own wording.
        waitForMessage(node, BUNDLE.getString("DiagnosticsCONNECTED"));
        assertEquals(GREEN, colour(node));
        assertTrue(messages(node).contains(FIRST + ":3100"), messages(node).toString());
        // The configuration was just sent from an unchanged project, so the hash-different message
        // must not appear.
        assertFalse(messages(node).contains(BUNDLE.getString("DEVICE'S DATABASE CONFIGURATION IS DIFFERENT TO PROJECT")), messages(node).toString());
        JTable table = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        ProgramDriver.waitUntil("a live value in every row", () -> liveValues(table).stream().noneMatch(value -> value == null));
        assertEquals(7, table.getModel().getRowCount());
        JTable logTable = logTable();
        ProgramDriver.waitUntil("the log", () -> logTable.getRowCount() >= 7);
        // Column 1 of the log is read in view order; a row text such as "Voltage L1:0" shows a
        // logged packet for that point.
        assertTrue(ProgramDriver.onEdt(() -> column(logTable, 1)).contains("Voltage L1:0"));
    }

    @Test
    public void aProjectChangedSinceSendingShowsHashDifferentAndTheDevicesOtherPointsAsUnknown() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        // Removing a point after the configuration was sent makes the project differ from what the
        // device holds.
        removeFirstPoint(device.getTreeNode().getFirstChild().getChildAt(0));
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");

        waitForMessage(node, BUNDLE.getString("DEVICE'S DATABASE CONFIGURATION IS DIFFERENT TO PROJECT"));
        JTable logTable = logTable();
        ProgramDriver.waitUntil("the log", () -> logTable.getRowCount() >= 6);
        // Stopping first keeps the log from growing while its columns are read.
        choose(node, "STOP DIAGNOSTICS");
        // Points the device knows but the project lacks show an empty name; they stay hidden until
        // jCheckBoxShowUnknownPoints is ticked.
        assertFalse(ProgramDriver.onEdt(() -> column(logTable, 1)).contains(""));
        click("jCheckBoxShowUnknownPoints");
        assertTrue(ProgramDriver.onEdt(() -> column(logTable, 1)).contains(""));
    }

    @Test
    public void withAPointRemovedBetweenThreeApplicationsEveryPointStillGetsItsLiveValue() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        // With the client added by startWithDevice, this makes three applications;
        // removeFirstPoint then takes a point from the second of them, the middle one.
        ProgramDriver.onEdt(() ->
        {
            driver.main.addProtocol(new ArrayList<>(List.of("Modbus TCP Server", "Modbus RTU Master")), device);
            return null;
        });
        removeFirstPoint(device.getTreeNode().getFirstChild().getChildAt(1));
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");

        JTable table = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        ProgramDriver.waitUntil("a live value in every row", () -> liveValues(table).stream().noneMatch(value -> value == null));
        // Twenty rows means every point of the three applications, minus the removed one, is
        // listed and has a live value.
        assertEquals(20, table.getModel().getRowCount());
    }

    @Test
    public void theLogFiltersCombineTheColumnsWithAndOrAndNot() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");
        JTable logTable = logTable();
        // Ten rows are waited for so the log holds more than one round of the device's values.
        ProgramDriver.waitUntil("two rounds of values", () -> logTable.getRowCount() >= 10);
        choose(node, "STOP DIAGNOSTICS");
        // Filter row 0 sets conditions on log column 1 and column 7 at once.
        TableModel filter = ((JTable) ProgramDriver.field(log, "jTableFilter")).getModel();

        ProgramDriver.onEdt(() ->
        {
            filter.setValueAt("Voltage", 0, 1);
            filter.setValueAt("Int16U", 0, 7);
            return null;
        });
        // Both conditions must hold by default, and no row has both texts, so the filtered log is
        // empty.
        assertEquals(0, ProgramDriver.onEdt(logTable::getRowCount));
        // OR keeps rows matching either condition, so both kinds of row appear and no other kind.
        click("jRadioButtonFilterOR");
        List<String> either = ProgramDriver.onEdt(() -> rows(logTable));
        assertTrue(either.stream().anyMatch(row -> row.contains("Voltage")) && either.stream().anyMatch(row -> row.contains("Int16U")), either.toString());
        assertTrue(either.stream().allMatch(row -> row.contains("Voltage") || row.contains("Int16U")), either.toString());
        // NOT inverts the OR, so only rows with neither text remain, and the stopped log still has
        // some.
        click("jCheckBoxFilterNOT");
        List<String> neither = ProgramDriver.onEdt(() -> rows(logTable));
        assertFalse(neither.isEmpty());
        assertTrue(neither.stream().noneMatch(row -> row.contains("Voltage") || row.contains("Int16U")), neither.toString());
    }

    @Test
    public void autoscrollFollowsTheNewestPacketAndClearLogEmptiesTheLog() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");
        JTable logTable = logTable();
        // More than ten rows are needed so the log overflows its visible area and scrolling
        // matters.
        ProgramDriver.waitUntil("more rows than the log shows", () -> logTable.getRowCount() > 10);
        // Autoscroll is on when the log opens, so the newest row is in view.
        assertTrue(ProgramDriver.onEdt(() -> lastRowShows(logTable)));

        // The click turns autoscroll off; the next check reads the state back from the panel.
        click("jCheckBoxAutoscroll");
        assertFalse(log.isAutoscroll());
        int rows = ProgramDriver.onEdt(logTable::getRowCount);
        // More than two new rows are waited for so the newest row lies below the frozen view.
        ProgramDriver.waitUntil("more packets", () -> logTable.getRowCount() > rows + 2);
        assertFalse(ProgramDriver.onEdt(() -> lastRowShows(logTable)));

        // The clear action runs with a null event, and the row count is checked in the same EDT
        // task, before anything else on the EDT can add rows.
        ProgramDriver.onEdt(() ->
        {
            ((Action) ProgramDriver.field(log, "actionClearLog")).actionPerformed(null);
            assertEquals(0, logTable.getRowCount());
            return null;
        });
        ProgramDriver.waitUntil("new packets after clearing", () -> logTable.getRowCount() > 0);
        // Numbering restarts after a clear, so the first new packet has number 1 in column 0.
        assertEquals(1, ProgramDriver.onEdt(() -> logTable.getValueAt(0, 0)));
    }

    @Test
    public void stopShowsTheDeviceClosedInBlueAndHidesTheLiveValues() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        JTable table = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        // The column count is taken before starting; diagnostics add one live value column, and
        // stopping must remove it again.
        int columns = ProgramDriver.onEdt(table::getColumnCount);
        choose(node, "START DIAGNOSTICS");
        waitForMessage(node, BUNDLE.getString("DiagnosticsCONNECTED"));
        assertEquals(columns + 1, ProgramDriver.onEdt(table::getColumnCount));

        choose(node, "STOP DIAGNOSTICS");
        waitForMessage(node, BUNDLE.getString("DiagnosticsCLOSED"));
        assertEquals(Color.BLUE, colour(node));
        assertEquals(columns, ProgramDriver.onEdt(table::getColumnCount));
        int rows = ProgramDriver.onEdt(logTable()::getRowCount);
        // No packet may be logged after stopping; after 1.5 seconds the row count must be
        // unchanged.
        Thread.sleep(1500);
        assertEquals(rows, ProgramDriver.onEdt(logTable()::getRowCount));
    }

    @Test
    public void closingTheWindowAfterWatchingLiveValuesEndsTheWorker() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");
        JTable table = (JTable) ProgramDriver.field(panel, "jTableDataPointsBulk");
        ProgramDriver.waitUntil("a live value in every row", () -> liveValues(table).stream().noneMatch(value -> value == null));
        ENodeDiagnosticsHandler handler = (ENodeDiagnosticsHandler) ProgramDriver.field(panel, "eNodeDiagnosticsHandler");
        // The handler's worker for this device is the one that fetched the live values; its thread
        // is watched below.
        Thread worker = (Thread) ProgramDriver.field(handler.getDiagnosticsWorkerOrNew((IENodeDeviceModule) device), "backgroundThread");

        ProgramDriver.onEdt(() ->
        {
            Window window = SwingUtilities.getWindowAncestor(panel);
            // A WINDOW_CLOSING event is dispatched, as the window's close button sends it.
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // The thread need not end; it only has to stop running code of ENodeDiagnosticsIndividual,
        // which the stack trace shows.
        ProgramDriver.waitUntil("the worker to leave its command loop", () -> Arrays.stream(worker.getStackTrace())
                .noneMatch(frame -> frame.getClassName().equals(ENodeDiagnosticsIndividual.class.getName())));
    }

    @Test
    public void theCopyKeyCopiesTheSelectedLogRowAfterTheLogsPopupMenuOpenedWithNoRowSelected() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, FIRST);
        sendConfiguration();
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");
        JTable logTable = logTable();
        ProgramDriver.waitUntil("the log", () -> logTable.getRowCount() >= 7);
        choose(node, "STOP DIAGNOSTICS");

        String copied = ProgramDriver.onEdt(() ->
        {
            // a right click below the log's rows opens its popup menu, which is then closed
            log.dispatchEvent(new MouseEvent(log, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, log.getHeight() - 5, 1, true, MouseEvent.BUTTON3));
            // Clearing the selected path closes the popup menu again before the copy key is
            // pressed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            logTable.setRowSelectionInterval(0, 0);
            // Ctrl+C goes straight to the table, and the clipboard is read in the same EDT task
            // right after.
            logTable.dispatchEvent(new KeyEvent(logTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        });
        String row = ProgramDriver.onEdt(() -> rows(logTable).get(0));
        // rows ends each cell with '|', so "1|Voltage L1:0|" is expected on the clipboard as
        // "1\tVoltage L1:0\n".
        assertEquals(row.substring(0, row.length() - 1).replace('|', '\t') + "\n", copied);
    }

    @Test
    public void aDeviceThatDoesNotAnswerIsShownInTheErrorState() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST, SECOND);
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");

        // The error state is recognised by this red label colour.
        ProgramDriver.waitUntil("the error state", () -> new Color(1.0f, 0.1f, 0.1f).equals(colour(node)));
        assertTrue(messages(node).contains("Connection refused"), messages(node).toString());
        assertTrue(messages(node).contains(BUNDLE.getString("DATABASE HASH UNKNOWN")), messages(node).toString());
    }

    @Test
    public void aDeviceSentNothingIsConnectedWithoutRepliesAndItsHashUnknown() throws Exception
    {
        IENodeModule device = startWithDevice(FIRST + "," + SECOND, SECOND);
        ENodeTreeNode node = openDiagnostics(device);
        choose(node, "START DIAGNOSTICS");

        waitForMessage(node, BUNDLE.getString("DiagnosticsCONNECTED BUT NO REPLIES"));
        waitForMessage(node, BUNDLE.getString("DATABASE HASH UNKNOWN"));
        assertEquals(new Color(0.7f, 0.7f, 0.7f), colour(node));
    }

    /**
     * Starts the stand-in on the addresses, the program as ATOP_Superuser (the View menu shows for it), and adds a
     * SE5901 device with the address on its Ethernet port and a Modbus TCP client, as the Devices tab does.
     */
    private IENodeModule startWithDevice(String standInAddresses, String ip) throws Exception
    {
        // A fresh temporary state folder gives each test a device with no configuration left by
        // earlier tests.
        standIn = DeviceStandIn.start("--addresses", standInAddresses, "--state", Files.createTempDirectory("devices").toString());
        // Both addresses are set for the program; close restores the previous value.
        System.setProperty("tope.address", FIRST + "," + SECOND);
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        return ProgramDriver.onEdt(() ->
        {
            // The first enabled device module named SE5901 is created; if none exists, the test
            // fails with an AssertionError.
            for (ENodeModuleJARReference reference : driver.main.eNodeModuleLoadingManager.getEnabledDeviceReferences())
            {
                if (reference.getENodeModuleInformation().getModuleID().getModuleName().equals("SE5901"))
                {
                    IENodeModule device = reference.newUninitialisedInstance();
                    driver.main.addModuleToProject(null, device, null, false, true, ip);
                    driver.main.addProtocol(new ArrayList<>(List.of("Modbus TCP Client")), device);
                    return device;
                }
            }
            throw new AssertionError("no SE5901 device module");
        });
    }

    /** File &gt; Send configuration files: OK in the version dialog, Send, No to the restart question, Close. */
    private void sendConfiguration() throws Exception
    {
        // Each press answers the next dialog in the order the send sequence shows them.
        driver.menu("File", BUNDLE.getString("menuSendConfigurationFiles"));
        driver.press(ENodeGUIAddVersion.class, BUNDLE.getString("ENodeGUIAddVersion.jButtonOK.text"));
        driver.press(ENodeGUIFileTransferDialog.class, BUNDLE.getString("ENodeGUIFileTransferDialog.jButtonSendConfigurationFiles.text"));
        driver.press(JDialog.class, "No");
        driver.press(ENodeGUIFileTransferDialog.class, BUNDLE.getString("ENodeGUIFileTransferDialog.jButtonClose.text"));
        // The dialog may still be showing after Close is pressed, so the wait ensures the next
        // menu action reaches the main frame.
        ProgramDriver.waitUntil("the transfer dialog closed",
                () -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ENodeGUIFileTransferDialog && w.isShowing()));
    }

    /** Selects the application in the project tree and removes its first point with the module's own Remove button. */
    private void removeFirstPoint(javax.swing.tree.TreeNode application) throws Exception
    {
        IENodeModule module = ((ENodeTreeNode) application).getENodeModule();
        // The point count before removal is what the final wait compares against.
        int before = module.getDataPoints().size();
        ProgramDriver.onEdt(() ->
        {
            JTree tree = (JTree) ProgramDriver.field(driver.main, "jTree");
            // Selecting the application in the main tree shows its module panel, with the point
            // table and Remove button, in the frame.
            tree.setSelectionPath(new TreePath(((ENodeTreeNode) application).getPath()));
            return null;
        });
        ProgramDriver.onEdt(() ->
        {
            ENodeGUIFrame frame = driver.frame();
            // Row 0 of the first frame table that has rows becomes the point to remove.
            ProgramDriver.find(frame, JTable.class, table -> table.getRowCount() > 0).setRowSelectionInterval(0, 0);
            // Queued for later, so this EDT task returns and the test thread can handle the login
            // confirmation the click opens.
            javax.swing.SwingUtilities.invokeLater(ProgramDriver.find(frame, JButton.class, button -> "Remove".equals(button.getText()))::doClick);
            return null;
        });
        rentaNix.GUI.ENodeGUIConfirmLogin confirmation = driver.waitFor(rentaNix.GUI.ENodeGUIConfirmLogin.class);
        ProgramDriver.onEdt(() ->
        {
            ((javax.swing.JPasswordField) ProgramDriver.field(confirmation, "jPasswordField")).setText("ATOP_Superuser");
            ((JButton) ProgramDriver.field(confirmation, "jButtonOK")).doClick();
            return null;
        });
        // The point is gone once the module reports fewer data points than before.
        ProgramDriver.waitUntil("the point removed", () -> module.getDataPoints().size() < before);
    }

    /** View &gt; ADH diagnostics; selects the project in the window's tree; returns the device's node there. */
    private ENodeTreeNode openDiagnostics(IENodeModule device) throws Exception
    {
        driver.menu("View", BUNDLE.getString("menuADHDiagnostic"));
        ENodeGUIADHConfigurationWindowDiagnostic window = driver.waitFor(ENodeGUIADHConfigurationWindowDiagnostic.class);
        return ProgramDriver.onEdt(() ->
        {
            panel = ProgramDriver.find(window, ENodeGUIADHConfigurationTabPanelDiagnostic.class, p -> true);
            log = (ENodeGUIDiagnosticsPanelDiagnostic) ProgramDriver.field(panel, "eNodeGUIDiagnosticsPanelDiagnostic");
            JTree tree = (JTree) ProgramDriver.field(panel, "jTree");
            // Row 0 is the project; the returned node is the first descendant holding the device,
            // so get(0) fails if the tree lacks it.
            tree.setSelectionRow(0);
            return ((ENodeTreeNode) tree.getModel().getRoot()).getDescendants(node -> node.getENodeModule() == device, true).get(0);
        });
    }

    /** Right-clicks the node in the diagnostics window's tree and chooses the popup menu item (a bundle key). */
    private void choose(ENodeTreeNode node, String key) throws Exception
    {
        String text = BUNDLE.getString(key);
        JMenuItem item = ProgramDriver.onEdt(() ->
        {
            JTree tree = (JTree) ProgramDriver.field(panel, "jTree");
            // The click lands 5 pixels inside the node's row, so the popup belongs to that node.
            Rectangle bounds = tree.getPathBounds(new TreePath(node.getPath()));
            // A right-button release flagged as popup trigger opens the tree's popup menu.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
            // The popup may sit in a window of its own, so every window is searched for a showing
            // item with the text.
            for (Window window : Window.getWindows())
            {
                JMenuItem found = ProgramDriver.findOrNull(window, JMenuItem.class, menuItem -> menuItem.isShowing() && text.equals(menuItem.getText()));
                if (found != null)
                {
                    return found;
                }
            }
            throw new AssertionError("no popup menu item " + text);
        });
        // The item is clicked in a second EDT task, after the popup search has returned.
        ProgramDriver.onEdt(() ->
        {
            item.doClick();
            return null;
        });
    }

    /** Clicks a check box or radio button of the log panel. */
    private void click(String field) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            ((AbstractButton) ProgramDriver.field(log, field)).doClick();
            return null;
        });
    }

    private JTable logTable() throws Exception
    {
        return (JTable) ProgramDriver.field(log, "jTableLogger");
    }

    private void waitForMessage(ENodeTreeNode node, String message) throws Exception
    {
        ProgramDriver.waitUntil("message " + message + " on " + node, () -> messages(node).contains(message));
    }

    private static List<String> messages(ENodeTreeNode node)
    {
        // Only the message texts are kept, so callers can test with contains.
        return node.getENodeUserMessageHandler().getMessages().stream().map(IENodeUserMessage::getUserMessage).collect(Collectors.toList());
    }

    private Color colour(ENodeTreeNode node) throws Exception
    {
        // Returns the colour the renderer records for the node, or null when it has none yet.
        return ProgramDriver.onEdt(() -> ((ENodeTreeNodeRenderer) ProgramDriver.field(panel, "eNodeTreeNodeRenderer")).getLabelColours().get(node));
    }

    private static List<Object> liveValues(JTable table)
    {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getModel().getRowCount(); row++)
        {
            // Read from the model, so sorting or filtering of the view does not change which
            // values are seen.
            values.add(table.getModel().getValueAt(row, LIVE_VALUE_COLUMN));
        }
        return values;
    }

    /** The texts of a column of the rows the log shows. */
    private static List<String> column(JTable table, int column)
    {
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++)
        {
            // View rows are mapped to the model, so rows hidden by a filter are left out and the
            // view's order is kept.
            texts.add(String.valueOf(table.getModel().getValueAt(table.convertRowIndexToModel(row), column)));
        }
        return texts;
    }

    /** The rows the log shows, each as its cells joined. */
    private static List<String> rows(JTable table)
    {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++)
        {
            StringBuilder cells = new StringBuilder();
            for (int column = 0; column < table.getColumnCount(); column++)
            {
                // Every cell is followed by '|', so a row of 1 and Voltage reads "1|Voltage|".
                cells.append(table.getValueAt(row, column)).append('|');
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    private static boolean lastRowShows(JTable table)
    {
        // True when the last row's first cell overlaps the visible part of the table.
        return table.getVisibleRect().intersects(table.getCellRect(table.getRowCount() - 1, 0, true));
    }
}
