package rentaNix.GUI;

import rentaNix.datapoints.ENodeDataPointIdentifier;
import rentaNix.diagnostics.ENodeDiagnosticsConnectionState;
import rentaNix.diagnostics.ENodeDiagnosticsHandler;
import rentaNix.diagnostics.ENodeDiagnosticsIndividual;
import rentaNix.diagnostics.commands.DiagnosticCommandFactory;
import rentaNix.diagnostics.responses.DiagnosticResponseDatabaseData;
import rentaNix.diagnostics.responses.DiagnosticResponsePacket;
import rentaNix.diagnostics.responses.DiagnosticResponseType;
import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.generic.ArrayListMap;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeTableAdapter;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeRenderer;
import enode.common.usermessage.ENodeUserMessage;
import enode.common.usermessage.ENodeUserMessageHandler;
import enode.common.usermessage.IENodeUserMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * RentaNix - Graphical user interface - The ENode Designer Platform
 */
public class ENodeGUIADHConfigurationTabPanelDiagnostic extends JPanel {
    public static final int PORT_MONITORING_PORT_START = 22800;

    /**
     * The next port number to use
     */
    private int nextPortMonitorIPPort = PORT_MONITORING_PORT_START;

    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    private final JTree jTree;

    private final ENodeDataPointsDatabase eNodeDataPointsDatabase;

    private final ENodeDataPointsDatabase eNodeDataPointsDatabaseDiagnostic;

    private final ENodeADHGroupManager eNodeADHGroupManager;

    private ArrayList<? extends AENodeDataPoint> dataPointsDisplayed;

    private ArrayList<? extends AENodeDataPoint> mappedDataPointsDisplayed;

    private final TableColumn diagnosticsColumnBulk;

    private final TableColumn diagnosticsColumnMapped;

    private final Window parentWindow;

    private final ENodeTreeNodeRenderer eNodeTreeNodeRenderer;

    private final ENodeTableCellRenderer bulkTableCellRenderer;

    private final ENodeTableCellRenderer mappedTableCellRenderer;

    private final List<JCheckBox> checkBoxListDataTypeBox;

    private final List<ENodeDataPointDataType> checkBoxListDataTypeValue;

    private final ArrayList<AENodeDataPoint> allDataPointsList;

    private final ENodeDiagnosticsHandler eNodeDiagnosticsHandler;

    /**
     * Every data packet received for each diagnostic database point, oldest first. The live value
     * shown is the last element.
     */
    private final Map<ENodeDataPoint,ArrayList<DiagnosticResponseDatabaseData>>dataPointPackets;

    private final ENodeGUIDiagnosticsPanelDiagnostic eNodeGUIDiagnosticsPanelDiagnostic;

    /**
     * Model index of the Live Value column. Its view index differs once other columns are removed.
     */
    private final static int LIVE_VALUE_COLUMN = 8;

    /**
     * The second tab is the placeholder jPanel5 from initComponents. The constructor replaces its
     * content with the diagnostics log panel.
     */
    private final static int DIAGNOSTIC_TAB_INDEX = 1;

    /**
     * Bottom pane height in pixels, indexed by tab: 140 for the mapped points tab and 200 for the
     * diagnostics tab. Both are updated on every tab switch.
     */
    private final ArrayList<Integer> tabHeights = new ArrayList<>(Arrays.asList(new Integer[]{140,200}));

    /**
     * Creates new form ENodeGUIADHConfigurationTabPanelDiagnostic
     *
     * @param parent
     * @param eNodeDataPointsDatabase
     * @param projectTree
     * @param eNodeADHGroup
     * @param eNodeADHGroupManager
     * @param eNodeModuleSettingsManager
     */
    @SuppressWarnings("serial")
    public ENodeGUIADHConfigurationTabPanelDiagnostic(Window parent, ENodeDataPointsDatabase eNodeDataPointsDatabase,
            JTree projectTree, ENodeADHGroup eNodeADHGroup,
            ENodeADHGroupManager eNodeADHGroupManager, ENodeModuleSettingsManager eNodeModuleSettingsManager) {
        this.initComponents();
        // This must run before any column is removed from the view, since it reads view columns 0
        // to 8.
        this.setDefaultColumnWidths();
        this.jTableDataPointsBulk.setRowHeight(this.jTableDataPointsBulk.getFont().getSize() + 5);
        this.jTableDataPointsMapped.setRowHeight(this.jTableDataPointsMapped.getFont().getSize() + 5);
        this.parentWindow = parent;
        this.eNodeADHGroupManager = eNodeADHGroupManager;
        this.eNodeDiagnosticsHandler = new ENodeDiagnosticsHandler(eNodeModuleSettingsManager);
        this.dataPointPackets = new HashMap<>();
        this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
        this.eNodeDataPointsDatabaseDiagnostic = new ENodeDataPointsDatabase(eNodeModuleSettingsManager);
        this.eNodeDataPointsDatabaseDiagnostic.setPointStorage(this.eNodeDataPointsDatabase.getPointStorage());
        this.eNodeDataPointsDatabaseDiagnostic.calculateMappingObjectNumber();
        this.eNodeDataPointsDatabaseDiagnostic.diagnosticDataPointsDatabaseMapping();
        this.eNodeGUIDiagnosticsPanelDiagnostic = new ENodeGUIDiagnosticsPanelDiagnostic(
                this.eNodeDataPointsDatabaseDiagnostic, eNodeModuleSettingsManager);
        // Only the bulk table sorts. In the mapped table, view rows and model rows always match.
        this.jTableDataPointsBulk.setAutoCreateRowSorter(true);
        this.jButtonShowFilters.setBackground(new Color(220, 220, 220));
        this.jScrollPaneFilterPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The cast holds because jPanel5 is a JPanel. Its designer layout is dropped and replaced
        // by a BorderLayout holding the log panel.
        JPanel diagnosticsLogContainer = (JPanel) this.jTabbedPaneMainBottom.getComponentAt(DIAGNOSTIC_TAB_INDEX);
        diagnosticsLogContainer.removeAll();
        diagnosticsLogContainer.setLayout(new BorderLayout());
        diagnosticsLogContainer.add(this.eNodeGUIDiagnosticsPanelDiagnostic);
        /*
         * Set up copy capability in data point tables (paste disabled)
         */
        new ENodeTableAdapter(this.jTableDataPointsBulk).setAllowPaste(false).install();
        new ENodeTableAdapter(this.jTableDataPointsMapped).setAllowPaste(false).install();
        // setTableRow sets the row colour and tooltip by row index on the renderer of the table
        // being filled, so each table has its own renderer.
        this.bulkTableCellRenderer = new ENodeTableCellRenderer(Object.class);
        this.mappedTableCellRenderer = new ENodeTableCellRenderer(Object.class);
        this.bulkTableCellRenderer.setColumnHorizontalAlignment(7, JLabel.CENTER);
        this.mappedTableCellRenderer.setColumnHorizontalAlignment(7, JLabel.CENTER);
        this.bulkTableCellRenderer.setColumnHorizontalAlignment(LIVE_VALUE_COLUMN, JLabel.RIGHT);
        this.mappedTableCellRenderer.setColumnHorizontalAlignment(LIVE_VALUE_COLUMN, JLabel.RIGHT);
        // Renderers go on all nine columns while all are still present, so a column removed now
        // and added back later keeps its renderer.
        for (int i = 0; i < this.jTableDataPointsBulk.getColumnCount(); i++) {
            this.jTableDataPointsBulk.getColumnModel().getColumn(i).setCellRenderer(this.bulkTableCellRenderer);
            this.jTableDataPointsMapped.getColumnModel().getColumn(i).setCellRenderer(this.mappedTableCellRenderer);
        }
        // The Live Value columns are kept as TableColumn objects before any column is removed, so
        // setDiagnosticsColumnsVisibility can add the same objects back with their renderers.
        // Index 8 is valid only while all nine columns are still in the view.
        this.diagnosticsColumnBulk = this.jTableDataPointsBulk.getColumnModel().getColumn(LIVE_VALUE_COLUMN);
        this.diagnosticsColumnMapped = this.jTableDataPointsMapped.getColumnModel().getColumn(LIVE_VALUE_COLUMN);
        this.setDiagnosticsColumnsVisibility();
        // View column 4 (I/O) leaves the view but stays in the model, so from here on every view
        // index from 4 up is one less than its model index. Example: view column 6 is now model
        // column 7, Map Count, which is the column HideColumn(6) hides below.
        this.jTableDataPointsBulk.removeColumn(this.jTableDataPointsBulk.getColumnModel().getColumn(4));
        this.jTableDataPointsMapped.removeColumn(this.jTableDataPointsMapped.getColumnModel().getColumn(4));
        this.jTableDataPointsBulk.getSelectionModel().addListSelectionListener(this.dataPointsTableListSelectionListener);
        // The bulk table's Enter key is rebound to a no-op named "Enter". tableInputHandle later
        // wraps this no-op, so Enter in the bulk table only skips zero-width columns. In the
        // mapped table, Enter keeps its default action.
        this.jTableDataPointsBulk.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        this.jTableDataPointsBulk.getActionMap().put("Enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Do nothing
            }
        });
        this.jTableDataPointsBulk.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Double click
                }
            }
        });
        this.jTableDataPointsMapped.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        this.jTableDataPointsMapped.getActionMap().put("Delete", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                doRemoveMapping();
            }
        });
        this.jTableDataPointsMapped.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Double click
                    int row = ((JTable) e.getSource()).rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        selectPointInBulk(mappedDataPointsDisplayed.get(row));
                    }
                }
            }
        });
        this.jLabelLegendClient.setBackground(ENodeTableCellRenderer.CELL_CLIENT_COMMAND);
        this.jLabelLegendServer.setBackground(ENodeTableCellRenderer.CELL_SERVER_COMMAND);
        this.eNodeTreeNodeRenderer = new ENodeTreeNodeRenderer(true);
        // The tree shown is the one filterTree returns for this group, not projectTree itself, and
        // allDataPointsList is read from its root.
        this.jTree = eNodeADHGroup.filterTree(projectTree);
        this.jTree.addMouseListener(this.treeMouseListener);
        ENodeHelper.refuseCollapseRoot(this.jTree);
        this.allDataPointsList = ENodeHelper.getDataPointsOfDescendants(
                (ENodeTreeNode) this.jTree.getModel().getRoot(), true);
        this.jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.jTree.setCellRenderer(this.eNodeTreeNodeRenderer);
        // default selection
        if (this.jTree.getSelectionCount() == 0) {
            // Row 0 is selected when nothing is, so the first refresh lists the root's points
            // instead of an empty table.
            this.jTree.setSelectionRow(0);
        }
        // reloadTree is what first attaches treeSelectionListener. Selection changes before this
        // call, such as the default row 0 above, do not trigger a refresh.
        this.reloadTree();
        ToolTipManager.sharedInstance().registerComponent(this.jTree);
        this.jScrollPaneLeft.setViewportView(this.jTree);
        // This assumes exactly two tabs: 1 - currentTab maps 0 to 1 and 1 to 0. Each tab remembers
        // its own bottom pane height. Example: with a split height of 600, switching to tab 1 with
        // its stored 200 puts the divider at 400.
        this.jTabbedPaneMainBottom.addChangeListener(ce -> {
            int currentTab = this.jTabbedPaneMainBottom.getSelectedIndex();
            int previousTab = (1 - currentTab); // convert 1 to 0 or vice versa
            // Save height
            this.tabHeights.set(previousTab, this.jSplitPaneMain.getHeight() - this.jSplitPaneMain.getDividerLocation());
            // Set height from the new tab
            this.jSplitPaneMain.setDividerLocation(this.jSplitPaneMain.getHeight() - this.tabHeights.get(currentTab));
            this.jPanelMain.revalidate();
            this.jPanelMain.repaint();
        });

        this.jButtonShowFilters.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                doToggleShowFilterPanel();
            }
        });
        // These are parallel lists: the box at index i filters the data type at index i. Both must
        // keep the same length and order.
        this.checkBoxListDataTypeBox = Arrays.asList(this.jCheckBoxFilter1bit, this.jCheckBoxFilter2bit,
                this.jCheckBoxFilter8bitSigned, this.jCheckBoxFilter8bitUnsigned, this.jCheckBoxFilter16bitSigned,
                this.jCheckBoxFilter16bitUnsigned, this.jCheckBoxFilter32bitSigned, this.jCheckBoxFilter32bitUnsigned,
                this.jCheckBoxFilter64bitSigned, this.jCheckBoxFilter64bitUnsigned, this.jCheckBox32bitFloat);
        this.checkBoxListDataTypeValue = Arrays.asList(ENodeDataPointDataType.SINGLE_BIT,
                ENodeDataPointDataType.DOUBLE_BIT, ENodeDataPointDataType.SIGNED_8, ENodeDataPointDataType.UNSIGNED_8,
                ENodeDataPointDataType.SIGNED_16, ENodeDataPointDataType.UNSIGNED_16, ENodeDataPointDataType.SIGNED_32,
                ENodeDataPointDataType.UNSIGNED_32, ENodeDataPointDataType.SIGNED_64, ENodeDataPointDataType.UNSIGNED_64,
                ENodeDataPointDataType.FLOAT_32);
        for (int i = 0; i < this.checkBoxListDataTypeBox.size(); i++) {
            JCheckBox fcb = this.checkBoxListDataTypeBox.get(i);
            fcb.addItemListener(this.filterCheckBoxListener);
            // This replaces the labels set in initComponents with the data type names.
            fcb.setText(this.checkBoxListDataTypeValue.get(i).toString());
        }
        this.jCheckBoxFilterDataTypeSelectAll.addItemListener(this.filterCheckBoxListener);
        this.jCheckBoxFilterData.addItemListener(this.filterCheckBoxListener);
        this.jCheckBoxFilterCommand.addItemListener(this.filterCheckBoxListener);
        this.jCheckBoxFilter3StageCommand.addItemListener(this.filterCheckBoxListener);
        this.jCheckBoxFilterClient.addItemListener(this.filterCheckBoxListener);
        this.jCheckBoxFilterServer.addItemListener(this.filterCheckBoxListener);
        /* Hide the Count# and Map Count columns */
        this.HideColumn(3);
        this.HideColumn(6);
        /* Show user defined columns */
        this.ShowColumn(0);
        this.ShowColumn(1);
        this.ShowColumn(2);
        /* refresh data */
        this.refresh();
        /* add tab, enter and arrow key handling */
        this.tableInputHandle(this.jTableDataPointsBulk);
        // This must run after the Enter binding above. It reads the current binding of each key
        // and wraps it, so any rebinding done afterwards would bypass the column skipping.
        this.tableInputHandle(this.jTableDataPointsMapped);
    }
    

    /**
     * Make tab, enter and the left/right arrow keys skip hidden (zero width) columns
     */
    private void tableInputHandle(final JTable jTable) {
        // Each wrapper first runs the action the key had before. If the new cell is in a
        // zero-width column, it keeps moving until it reaches a column with non-zero width. At
        // least one column must have non-zero width, or the Tab and Enter loops never end. Zero
        // width is what HideColumn sets.
        InputMap im = jTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
        KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);

        // get original action
        final Action oldTabAction = jTable.getActionMap().get(im.get(tab));
        final Action oldEnterAction = jTable.getActionMap().get(im.get(enter));
        final Action oldRightAction = jTable.getActionMap().get(im.get(right));
        final Action oldLeftAction = jTable.getActionMap().get(im.get(left));

        // override action by customize code
        jTable.getActionMap().put(im.get(tab), new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // run original action code first
                oldTabAction.actionPerformed(e);
                final int selectColumn = jTable.getSelectedColumn();
                final int selectRow = jTable.getSelectedRow();
                int nextColumn = selectColumn;
                int nextRow = selectRow;

                // Tab moves right along the row, wraps to column 0 of the next row, and wraps from
                // the last row back to row 0. The loop also stops once no column is selected (-1).
                while (nextColumn >= 0 && jTable.getColumnModel().getColumn(nextColumn).getWidth() == 0) {
                    nextColumn++;
                    if (nextColumn > (jTable.getColumnCount() - 1)) {
                        nextColumn = 0;
                        nextRow++;
                    }

                    if (nextRow > (jTable.getRowCount() - 1)) {
                        nextRow = 0;
                    }
                    jTable.changeSelection(nextRow, nextColumn, false, false);
                    nextColumn = jTable.getSelectedColumn();
                    nextRow = jTable.getSelectedRow();
                }
            }
        });
        jTable.getActionMap().put(im.get(enter), new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // run original action code first
                oldEnterAction.actionPerformed(e);
                final int selectColumn = jTable.getSelectedColumn();
                final int selectRow = jTable.getSelectedRow();
                int nextColumn = selectColumn;
                int nextRow = selectRow;

                // Enter moves down the column, wraps to the top of the next column, and wraps from
                // the last column back to column 0.
                while (nextColumn >= 0 && jTable.getColumnModel().getColumn(nextColumn).getWidth() == 0) {
                    nextRow++;
                    if (nextRow > (jTable.getRowCount() - 1)) {
                        nextRow = 0;
                        nextColumn++;
                    }

                    if (nextColumn > (jTable.getColumnCount() - 1)) {
                        nextColumn = 0;
                    }
                    jTable.changeSelection(nextRow, nextColumn, false, false);
                    nextColumn = jTable.getSelectedColumn();
                    nextRow = jTable.getSelectedRow();
                }

            }
        });

        jTable.getActionMap().put(im.get(right), new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // run original action code first
                oldRightAction.actionPerformed(e);
                final int selectColumn = jTable.getSelectedColumn();
                final int selectRow = jTable.getSelectedRow();
                int nextColumn = selectColumn;
                int preColumn = nextColumn - 1;

                // Moving right past the last column jumps back to preColumn, the column left of
                // the one first reached. Example: nine columns with column 8 hidden: landing on 8
                // gives 9, which is past the end, so the selection goes to 7.
                while (nextColumn >= 0 && jTable.getColumnModel().getColumn(nextColumn).getWidth() == 0) {
                    nextColumn++;
                    if (nextColumn > (jTable.getColumnCount() - 1)) {
                        nextColumn = preColumn;
                    }
                    jTable.changeSelection(selectRow, nextColumn, false, false);
                    nextColumn = jTable.getSelectedColumn();
                }

            }
        });

        jTable.getActionMap().put(im.get(left), new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // run original action code first
                oldLeftAction.actionPerformed(e);
                final int selectColumn = jTable.getSelectedColumn();
                final int selectRow = jTable.getSelectedRow();
                int nextColumn = selectColumn;
                int preColumn = nextColumn + 1;

                // Moving left before column 0 jumps to preColumn, the column right of the one
                // first reached. Example: with column 0 hidden, landing on 0 gives -1, so the
                // selection goes to 1.
                while (nextColumn >= 0 && jTable.getColumnModel().getColumn(nextColumn).getWidth() == 0) {
                    nextColumn--;

                    if (nextColumn < 0) {
                        nextColumn = preColumn;
                    }

                    jTable.changeSelection(selectRow, nextColumn, false, false);
                    nextColumn = jTable.getSelectedColumn();
                }

            }
        });
    }

    /**
     * set the width of all columns
     */
    private void setDefaultColumnWidths() {
        // One width per model column 0 to 8. Index 4 (I/O) gets 0 because the constructor removes
        // it from the view.
        int[] widths = new int[]{100, 500, 80, 80, 0, 120, 100, 100, 80};
        for (int i = 0; i < widths.length; i++) {
            this.jTableDataPointsBulk.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
            this.jTableDataPointsMapped.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    /**
     * Stop all diagnostic communication
     */
    public void stopDiagnostics() {
        this.eNodeDiagnosticsHandler.stopDiagnostics();
        this.setDiagnosticsColumnsVisibility();
    }

    /**
     * Set the visibility of the diagnostic columns
     */
    public void setDiagnosticsColumnsVisibility() {
        // Diagnostics on and column absent: add the column, clear the log and switch to the
        // diagnostics tab. Diagnostics off and column present: remove it from both tables.
        // Presence is judged from the bulk table only. Any other combination changes nothing, so
        // repeated calls do no extra work.
        boolean wasEnabled = this.hasColumn(this.jTableDataPointsBulk, this.diagnosticsColumnBulk);
        if (this.eNodeDiagnosticsHandler.hasDiagnostics() && !wasEnabled) {
            // addColumn appends at the right-hand end of the view.
            this.jTableDataPointsBulk.addColumn(this.diagnosticsColumnBulk);
            this.eNodeGUIDiagnosticsPanelDiagnostic.clearLog();
            this.jTabbedPaneMainBottom.setSelectedIndex(DIAGNOSTIC_TAB_INDEX);
        } else if (!this.eNodeDiagnosticsHandler.hasDiagnostics() && wasEnabled) {
            this.jTableDataPointsBulk.removeColumn(this.diagnosticsColumnBulk);
            this.jTableDataPointsMapped.removeColumn(this.diagnosticsColumnMapped);
        }
    }

    /**
     * Check if the table has the column
     *
     * @param table     The table instance to be checked
     * @param in_column The column to check for
     * @return true if the column is in the table's column model
     */
    private boolean hasColumn(JTable table, TableColumn in_column) {
        // Columns are compared by identity, so only the exact TableColumn object stored in the
        // constructor counts.
        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            if (column == in_column) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every packet goes to the log panel. Only packets whose generated ID matches a point in the
     * diagnostic database are kept per point.
     */
    private void diagnosticDataPacketReceived(DiagnosticResponseDatabaseData packet) {
        this.eNodeGUIDiagnosticsPanelDiagnostic.addPacket(packet);
        ENodeDataPoint dataPoint = this.eNodeDataPointsDatabaseDiagnostic.getDataPointById(packet.generateID());
        if (dataPoint != null) {
            // putIfAbsent keeps the existing history; a new list is created only for a point's
            // first packet.
            this.dataPointPackets.putIfAbsent(dataPoint, new ArrayList<>());
            this.dataPointPackets.get(dataPoint).add(packet);
            // Mapped points are updated too, since showLiveValue resolves a reference to the row
            // of its target.
            this.showLiveValue(dataPoint);
            for (AENodeDataPoint mapped : dataPoint.getMappedList()) {
                this.showLiveValue(mapped);
            }
        }
    }

    /**
     * Create the mouse listener for the popup menu on project tree
     */
    private final MouseListener treeMouseListener = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
            // Both isPopupTrigger and the right button are checked on release, since platforms
            // differ on whether the popup trigger comes with the press or the release.
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) { // if the event shows the menu
                // The closest row is used, so a click below the last row still targets the last
                // node. The result is null only when the tree has no rows.
                TreePath treePath = ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTree.getClosestPathForLocation(e.getX(), e.getY());
                if (treePath != null) {
                    ENodeGUIADHConfigurationTabPanelDiagnostic.this.generateTreePopupMenu(e, (ENodeTreeNode) treePath.getLastPathComponent());
                }
            }
        }
    };

    /**
     * Property change listener for a point diagnostics handler property change:
     *
     * Diagnostic worker connection state and database hash
     */
    private final PropertyChangeListener diagnosticPropertyChangeListener = pce -> {
        // Only connection state and database hash changes repaint the tree; other properties are
        // ignored.
        switch (pce.getPropertyName()) {
            case "connectionState":
            case "databaseHash":
                this.refreshTreeDiagnostics((ENodeDiagnosticsIndividual) pce.getSource());
                break;
        }
    };

    /**
     * Enumeration of user messages
     */
    static enum UserMessage implements IENodeUserMessage {
        DATABASE_HASH_UNKNOWN, DATABASE_HASH_DIFFERENT, DIAGNOSTICS_CLOSED, DIAGNOSTICS_CONNECTING, DIAGNOSTICS_CONNECTED, DIAGNOSTICS_CONNECTED_DATA_RECEIVED;

        public String getUserMessage() {
            ResourceBundle bundle = ENodeMain.getResourceBundle();
            // Bundle keys are matched literally. Any constant not listed falls back to its name.
            switch (this) {
                case DATABASE_HASH_UNKNOWN:
                    return bundle.getString("DATABASE HASH UNKNOWN");
                case DATABASE_HASH_DIFFERENT:
                    return bundle.getString("DEVICE'S DATABASE CONFIGURATION IS DIFFERENT TO PROJECT");
                case DIAGNOSTICS_CLOSED:
                    return bundle.getString("DiagnosticsCLOSED");
                case DIAGNOSTICS_CONNECTING:
                    return bundle.getString("DiagnosticsCONNECTING TO DIAGNOSTICS...");
                case DIAGNOSTICS_CONNECTED:
                    return bundle.getString("DiagnosticsCONNECTED BUT NO REPLIES");
                case DIAGNOSTICS_CONNECTED_DATA_RECEIVED:
                    return bundle.getString("DiagnosticsCONNECTED");
            }
            return this.name();
        }

        /**
         * Only the two database hash messages are warnings.
         */
        public boolean isWarning() {
            switch (this) {
                case DATABASE_HASH_UNKNOWN:
                case DATABASE_HASH_DIFFERENT:
                    return true;
            }
            return false;
        }
    }

    /**
     * Refresh the colours of the tree based on the diagnostic state
     *
     * @param diagnosticsWorker The module that needs refreshing
     */
    private void refreshTreeDiagnostics(ENodeDiagnosticsIndividual diagnosticsWorker) {
        // Colours are kept in the renderer's map, and a new map is used if the renderer has none.
        // Only the first tree node whose module is the worker's device (by identity) is updated. A
        // device not in this tree changes nothing.
        Map<ENodeTreeNode, Color> treeNodeColours = this.eNodeTreeNodeRenderer.getLabelColours();
        if (treeNodeColours == null) {
            treeNodeColours = new ArrayListMap();
        }
        ENodeTreeNode rootTreeNode = (ENodeTreeNode) this.jTree.getModel().getRoot();
        ArrayList<ENodeTreeNode> descendants = rootTreeNode.getDescendants(descendant -> {
            return descendant.getENodeModule() == diagnosticsWorker.getDevice();
        }, true);
        if (!descendants.isEmpty()) {
            ENodeTreeNode treeNode = descendants.get(0);
            ENodeUserMessageHandler eNodeUserMessageHandler = treeNode.getENodeUserMessageHandler();
            // Messages this panel put on the node earlier are removed first, so the node reflects
            // only the latest state.
            eNodeUserMessageHandler.removeMessage(this);
            ENodeDiagnosticsConnectionState connectionState = diagnosticsWorker.getConnectionState();
            // With no connection state, the earlier messages are still removed and the colour map
            // is set back unchanged.
            if (connectionState != null) {
                // Add the ip/port for reference
                ENodeUserMessage messageIP = new ENodeUserMessage(diagnosticsWorker.getEthernetSettings().getIpAddress()
                        + ":" + diagnosticsWorker.getRemotePort(), false);
                eNodeUserMessageHandler.putMessage(this, messageIP);
                // Add any database hash messages as required
                String remoteDatabaseHash = diagnosticsWorker.getDatabaseHash();
                // A missing remote hash gives one warning. A remote hash that differs from the
                // hash generated now from the main database gives the other. Equal hashes add no
                // message.
                if (remoteDatabaseHash == null) {
                    eNodeUserMessageHandler.putMessage(this, UserMessage.DATABASE_HASH_UNKNOWN);
                } else {
                    String localDatabaseHash = this.eNodeDataPointsDatabase.generateHash();
                    if (!localDatabaseHash.equals(remoteDatabaseHash)) {
                        eNodeUserMessageHandler.putMessage(this, UserMessage.DATABASE_HASH_DIFFERENT);
                    }
                }
                switch (connectionState.getType()) {
                    case NONE:
                    case CLOSED:
                    case CANCELLED:
                        treeNodeColours.put(treeNode, Color.BLUE);
                        eNodeUserMessageHandler.putMessage(this, UserMessage.DIAGNOSTICS_CLOSED);
                        break;
                    case CONNECTING:
                        // Float colours are scaled by 255 with rounding. 0.4 gives grey 102 and
                        // 0.7 gives 179, so CONNECTED is lighter than CONNECTING. Data received is
                        // (0, 179, 0) and error is (255, 26, 26).
                        treeNodeColours.put(treeNode, new Color(0.4f, 0.4f, 0.4f));
                        eNodeUserMessageHandler.putMessage(this, UserMessage.DIAGNOSTICS_CONNECTING);
                        break;
                    case CONNECTED:
                        treeNodeColours.put(treeNode, new Color(0.7f, 0.7f, 0.7f));
                        eNodeUserMessageHandler.putMessage(this, UserMessage.DIAGNOSTICS_CONNECTED);
                        break;
                    case CONNECTED_DATA_RECEIVED:
                        treeNodeColours.put(treeNode, new Color(0.0f, 0.7f, 0.0f));
                        eNodeUserMessageHandler.putMessage(this, UserMessage.DIAGNOSTICS_CONNECTED_DATA_RECEIVED);
                        break;
                    case ERROR:
                        treeNodeColours.put(treeNode, new Color(1.0f, 0.1f, 0.1f));
                        eNodeUserMessageHandler.putMessage(this, new ENodeUserMessage(connectionState.getENodeErrorMessage().toString(), true));
                        break;
                }
            }
            this.eNodeTreeNodeRenderer.setLabelColours(treeNodeColours);
            this.jTree.validate();
            this.jTree.revalidate();
            this.jTree.repaint();
        }
    }

    /**
     * Generate the pop-up menu for a tree-node.
     *
     * @param mouseEvent The mouse event that triggered the pop-up menu display
     * @param treeNode   Tree-Node selected
     */
    private void generateTreePopupMenu(MouseEvent mouseEvent, ENodeTreeNode treeNode) {
        JPopupMenu popupMenu = new JPopupMenu();
        /*
         * Start Diagnostic menu item
         */
        popupMenu.add(new AbstractAction(this.eNodeBundle.getString("START DIAGNOSTICS")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ArrayList<ENodeDiagnosticsIndividual> workers = ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeDiagnosticsHandler.getDiagnosticsWorkersOrNewOnDescendants(treeNode);
                for (ENodeDiagnosticsIndividual worker : workers) {
                    // The flag is set before the listener is added and the request is queued.
                    // Choosing Start again on the same worker therefore adds no second packet
                    // listener and queues no second database request.
                    if (!worker.getDiagnosticsMemory().isDatabaseRequested()) {
                        worker.getDiagnosticsMemory().setDatabaseRequested(true);
                        worker.addDiagnosticPacketListener(DiagnosticResponseType.DATABASE_DATA, diagnosticPacketEvent -> {
                            DiagnosticResponsePacket packet = diagnosticPacketEvent.getDiagnosticResponsePacket();
                            if (packet instanceof DiagnosticResponseDatabaseData) {
                                ENodeGUIADHConfigurationTabPanelDiagnostic.this.diagnosticDataPacketReceived((DiagnosticResponseDatabaseData) packet);
                            }
                        });
                        worker.addCommandToQueue(DiagnosticCommandFactory.newDatabaseRequestCommand(worker.getDeviceSettings()));
                        // Removing first keeps this panel's property listener registered at most
                        // once, even on a worker that was set up before.
                        worker.removePropertyChangeListener(ENodeGUIADHConfigurationTabPanelDiagnostic.this.diagnosticPropertyChangeListener);
                        worker.addPropertyChangeListener(ENodeGUIADHConfigurationTabPanelDiagnostic.this.diagnosticPropertyChangeListener);
                        // The node is painted for the worker's current state before execute starts
                        // it.
                        ENodeGUIADHConfigurationTabPanelDiagnostic.this.refreshTreeDiagnostics(worker);
                        worker.execute();
                    }
                }
                // Once any diagnostics run, this adds the Live Value column to the bulk table. The
                // first time, it also clears the log and opens the diagnostics tab.
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.setDiagnosticsColumnsVisibility();
            }
        });
        /*
         * Stop Diagnostics menu item
         */
        popupMenu.add(new AbstractAction(this.eNodeBundle.getString("STOP DIAGNOSTICS")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeDiagnosticsHandler.stopDiagnosticsOnDescendants(treeNode);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.setDiagnosticsColumnsVisibility();
            }
        });
        popupMenu.show(this.jTree, mouseEvent.getX(), mouseEvent.getY());
    }

    /**
     * For a single data type box, select-all is recomputed as the AND of all eleven boxes:
     * unticking one clears it, and ticking the last unticked one sets it. The exchange type and
     * client/server boxes share this listener and take the same path.
     */
    private ItemListener filterCheckBoxListener = new ItemListener() {
        public void itemStateChanged(final ItemEvent ie) {
            if (ie.getItem() == ENodeGUIADHConfigurationTabPanelDiagnostic.this.jCheckBoxFilterDataTypeSelectAll) {
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.doToggleSelectAllDataType();
            } else {
                boolean all_selected = true;
                for (JCheckBox fcb : ENodeGUIADHConfigurationTabPanelDiagnostic.this.checkBoxListDataTypeBox) {
                    all_selected &= fcb.getModel().isSelected();
                }
                // The listener is detached while select-all is set, so that change does not run
                // doToggleSelectAllDataType and overwrite every box.
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jCheckBoxFilterDataTypeSelectAll.removeItemListener(ENodeGUIADHConfigurationTabPanelDiagnostic.this.filterCheckBoxListener);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jCheckBoxFilterDataTypeSelectAll.getModel().setSelected(all_selected);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jCheckBoxFilterDataTypeSelectAll.addItemListener(ENodeGUIADHConfigurationTabPanelDiagnostic.this.filterCheckBoxListener);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.refresh();
            }
        }
    };

    TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
        @Override
        public void valueChanged(final TreeSelectionEvent e) {
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.refresh();
        }
    };

    /**
     * This selects the deepest tree node shared by the current selection and the point's owner, so
     * the bulk table then lists the target point. It needs a current tree selection and an owner
     * node present in the tree.
     */
    private void selectPointInBulk(final AENodeDataPoint dataPointToSelect) {
        TreePath currentSelectionPath = this.jTree.getSelectionPath();
        ENodeTreeNode newPointTreeNode = ENodeHelper.findTreeNodeOwner(dataPointToSelect,
                (ENodeTreeNode) this.jTree.getModel().getRoot());
        TreePath newPointPath = new TreePath(newPointTreeNode.getPath());
        Object pathComponent;
        ENodeTreeNode commonAncestor = null;
        for (int pathDepth = 0; pathDepth < currentSelectionPath.getPathCount()
                && pathDepth < newPointPath.getPathCount(); pathDepth++) {
            if ((pathComponent = currentSelectionPath.getPathComponent(pathDepth)) == newPointPath.getPathComponent(pathDepth)) {
                commonAncestor = (ENodeTreeNode) pathComponent;
            } else {
                break;
            }
        }
        // Changing the selection fires treeSelectionListener, which calls refresh, so the loop
        // below searches the rebuilt list. If the path is unchanged, no event fires and the old
        // list is searched.
        this.jTree.setSelectionPath(new TreePath(commonAncestor.getPath()));
        for (int row = 0; row < this.dataPointsDisplayed.size(); row++) {
            AENodeDataPoint displayedPoint = this.dataPointsDisplayed.get(row);
            if (displayedPoint == dataPointToSelect) {
                // The point is matched by identity. Its model index is converted to a view index
                // for selecting and scrolling.
                int viewRow = this.jTableDataPointsBulk.convertRowIndexToView(row);
                this.jTableDataPointsBulk.getSelectionModel().setSelectionInterval(viewRow, viewRow);
                this.jTableDataPointsBulk.scrollRectToVisible(this.jTableDataPointsBulk.getCellRect(viewRow, 0, true));
                break;
            }
        }
    }

    /**
     * Set all data type check boxes to the state of the select-all check box,
     * without triggering their listeners, then refresh
     */
    private void doToggleSelectAllDataType() {
        // Listeners are detached per box, so the eleven changes cause a single refresh and do not
        // recompute select-all from a half-updated set.
        boolean selectAll = this.jCheckBoxFilterDataTypeSelectAll.getModel().isSelected();
        for (JCheckBox fcb : this.checkBoxListDataTypeBox) {
            fcb.removeItemListener(this.filterCheckBoxListener);
            fcb.getModel().setSelected(selectAll);
            fcb.addItemListener(this.filterCheckBoxListener);
        }
        this.refresh();
    }

    /**
     * Toggle visibility of the filter pane
     */
    private void doToggleShowFilterPanel() {
        // The arrow points east while the filters are shown and west while they are hidden.
        boolean showFilters = !this.jScrollPaneFilterPane.isVisible();
        this.jScrollPaneFilterPane.setVisible(showFilters);
        ((BasicArrowButton) this.jButtonShowFilters).setDirection(showFilters ? SwingConstants.EAST : SwingConstants.WEST);
        this.jButtonShowFilters.setText(showFilters ? ">" : "<");
    }

    /**
     *
     * Reload the tree preserving the state of the expanded tree nodes
     */
    private void reloadTree() {
        // The selection listener is detached while the model reloads and the selection is
        // restored. Otherwise setSelectionPath would call refresh, which reaches reloadTree again
        // through the table selection listener.
        this.jTree.removeTreeSelectionListener(this.treeSelectionListener);
        TreePath selectedTreePath = this.jTree.getSelectionPath();
        ENodeTreeNode root = (ENodeTreeNode) this.jTree.getModel().getRoot();
        // list of expanded descendants
        Enumeration<TreePath> expandedPaths = this.jTree.getExpandedDescendants(new TreePath(root.getPath()));
        ((DefaultTreeModel) this.jTree.getModel()).reload(); // refresh entire tree
        // Expanded paths are captured before the reload, which collapses the tree.
        // getExpandedDescendants returns null when nothing is expanded, hence the null check.
        while (expandedPaths != null && expandedPaths.hasMoreElements()) {
            this.jTree.expandPath(expandedPaths.nextElement());
        }
        this.jTree.setSelectionPath(selectedTreePath);
        this.jTree.addTreeSelectionListener(this.treeSelectionListener);
    }

    /**
     * GUI logic for filtering and displaying the datapoints on the bulk table
     *
     */
    private void refresh() {
        // The selected point is remembered by model index before the table is rebuilt. The rebuilt
        // list holds new clones, so the old point is found again by toString equality, not
        // identity.
        AENodeDataPoint selectedDataPoint = null;
        int selectedRow = this.getMainSelectedRow();
        if (selectedRow >= 0) {
            selectedDataPoint = ENodeGUIADHConfigurationTabPanelDiagnostic.this.dataPointsDisplayed.get(selectedRow);
        }
        ArrayList<AENodeDataPoint> dataPoints = this.getDataPointsUnderSelection();
        ArrayList<AENodeDataPoint> filteredDataPoints = this.filterDataPointsDiagnostic(dataPoints);
        this.setDataPointTableData(filteredDataPoints);
        this.eNodeGUIDiagnosticsPanelDiagnostic.setInterestedDataPoints(filteredDataPoints);
        int selectionIndex = -1;
        for (int i = 0; i < this.dataPointsDisplayed.size(); i++) {
            AENodeDataPoint dataPoint = this.dataPointsDisplayed.get(i);
            if (selectedDataPoint != null && selectedDataPoint.toString().equals(dataPoint.toString())) {
                selectionIndex = i;
                break;
            }
        }
        if (selectionIndex != -1) {
            // The match is a model index. The selection model works in view indices, which differ
            // while the row sorter is active.
            selectionIndex = this.jTableDataPointsBulk.convertRowIndexToView(selectionIndex);
        }
        this.jTableDataPointsBulk.getSelectionModel().setSelectionInterval(selectionIndex, selectionIndex);
        // the mapped data points always need refreshing to match the filtered list
        this.dataPointsTableListSelectionListener.valueChanged(null);
        this.disableTableDrag();
    }

    /**
     * Disable dragging on the table
     */
    private void disableTableDrag() {
        this.jTableDataPointsBulk.getTableHeader().setReorderingAllowed(false);
        this.jTableDataPointsMapped.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * return filter that tells if exchange type corresponds to the dataPoints
     * displayed
     *
     * @param dataPoint
     * @return
     */
    private boolean fitsFilterExchangeType(AENodeDataPoint dataPoint) {
        // A point with no exchange type always passes, and protocol nodes never pass. A value not
        // listed throws, which stops the refresh.
        if (dataPoint.getExchangeType() == null) {
            return true;
        }
        switch (dataPoint.getExchangeType()) {
            case DATA:
                return this.jCheckBoxFilterData.getModel().isSelected();
            case COMMAND_SINGLE_STAGE:
                return this.jCheckBoxFilterCommand.getModel().isSelected();
            case COMMAND_MULTI_STAGE:
                return this.jCheckBoxFilter3StageCommand.getModel().isSelected();
            case PROTCOL_NODE:
                // hard coded to false
                return false;
        }
        throw new RuntimeException("Unknown exchange type " + dataPoint.getExchangeType());
    }

    /**
     * return filter that tells if Client/Server type corresponds to the
     * dataPoints displayed
     *
     * @param dataPoint
     * @return
     */
    private boolean fitsFilterClientServerType(AENodeDataPoint dataPoint) {
        // Real points follow the client box and all others follow the server box. Both boxes start
        // selected and their panel is hidden, so every point passes unless the boxes are changed
        // in code.
        if (dataPoint.isRealPoint()) {
            return this.jCheckBoxFilterClient.getModel().isSelected();
        } else {
            return this.jCheckBoxFilterServer.getModel().isSelected();
        }
    }

    /**
     * return filter that tells if data type corresponds to the dataPoints
     * displayed
     *
     * @param dataPoint
     * @return
     */
    private boolean fitsFilterDataType(AENodeDataPoint dataPoint) {
        // A point with no data type always passes. A type not listed throws.
        if (dataPoint.getDataType() == null) {
            return true;
        }
        switch (dataPoint.getDataType()) {
            case SINGLE_BIT:
                return this.jCheckBoxFilter1bit.getModel().isSelected();
            case DOUBLE_BIT:
                return this.jCheckBoxFilter2bit.getModel().isSelected();
            case SIGNED_8:
                return this.jCheckBoxFilter8bitSigned.getModel().isSelected();
            case UNSIGNED_8:
                return this.jCheckBoxFilter8bitUnsigned.getModel().isSelected();
            case SIGNED_16:
                return this.jCheckBoxFilter16bitSigned.getModel().isSelected();
            case UNSIGNED_16:
                return this.jCheckBoxFilter16bitUnsigned.getModel().isSelected();
            case SIGNED_32:
                return this.jCheckBoxFilter32bitSigned.getModel().isSelected();
            case UNSIGNED_32:
                return this.jCheckBoxFilter32bitUnsigned.getModel().isSelected();
            case SIGNED_64:
                return this.jCheckBoxFilter64bitSigned.getModel().isSelected();
            case UNSIGNED_64:
                return this.jCheckBoxFilter64bitUnsigned.getModel().isSelected();
            case FLOAT_32:
                return this.jCheckBox32bitFloat.getModel().isSelected();
        }
        throw new RuntimeException("Unknown data type " + dataPoint.getDataType());
    }

    /**
     *
     * @param dataPoints
     * @return the list of datapoints filtered
     */
    private ArrayList<AENodeDataPoint> filterDataPoints(ArrayList<? extends AENodeDataPoint> dataPoints) {
        ArrayList<AENodeDataPoint> filteredPoints = new ArrayList<>();
        for (AENodeDataPoint dataPoint : dataPoints) {
            if (this.fitsFilterExchangeType(dataPoint) && this.fitsFilterClientServerType(dataPoint)
                    && this.fitsFilterDataType(dataPoint)) {
                filteredPoints.add(dataPoint);
            }
        }
        return filteredPoints;
    }

    /**
     * Get the data points of the modules under the tree selection
     *
     * @return The data point list under the tree selection
     */
    private ArrayList<AENodeDataPoint> getDataPointsUnderSelection() {
        // Returns an empty list when nothing is selected. It walks the selected node and its
        // descendants in preorder, so points of higher modules come first. Only module nodes
        // contribute.
        ArrayList<AENodeDataPoint> dataPointList = new ArrayList<>();
        if (this.jTree.getSelectionPath() == null) {
            return dataPointList;
        }
        final ENodeTreeNode selectedTreeNode = (ENodeTreeNode) this.jTree.getSelectionPath().getLastPathComponent();
        Enumeration enumeration = selectedTreeNode.preorderEnumeration();
        while (enumeration.hasMoreElements()) {
            ENodeTreeNode treeNode = (ENodeTreeNode) enumeration.nextElement();
            if (treeNode.isModule()) {
                dataPointList.addAll(treeNode.getENodeModule().getDataPoints());
            }
        }
        return dataPointList;
    }

    /**
     * Get the selected data point row in the bulk panel
     *
     * @return
     */
    private int getMainSelectedRow() {
        // Returns a model index, which is the index into dataPointsDisplayed, or -1 when no row is
        // selected.
        int row = this.jTableDataPointsBulk.getSelectedRow();
        if (row >= 0) {
            return this.jTableDataPointsBulk.convertRowIndexToModel(row);
        }
        return -1;
    }

    /**
     * Method to add mapping Create a new or pick an existing point
     *
     */
    private void doAddMapping() {
        // The refresh runs only from windowClosing, which AWT fires when the user asks to close
        // the window, not on dispose.
        int row = this.getMainSelectedRow();
        if (row >= 0) {
            AENodeDataPoint selectedPoint = this.dataPointsDisplayed.get(row);
            // Open up the create/select window
            ENodeGUIDataPointAddReferences window;
            window = new ENodeGUIDataPointAddReferences(this.parentWindow, this.eNodeADHGroupManager, this.eNodeDataPointsDatabase,
                    this.jTree, selectedPoint);
            // register a window listener with the main panel to refresh when we
            // close
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    ENodeGUIADHConfigurationTabPanelDiagnostic.this.refresh();
                }
            });
            window.setVisible(true);
        }
    }

    /**
     * Method to remove mapping
     */
    private void doRemoveMapping() {
        int mainRow = this.getMainSelectedRow();
        // With a single mapped row, Delete works without the user selecting it first.
        if (this.jTableDataPointsMapped.getRowCount() == 1) {
            // Select the only row available if there is just one
            this.jTableDataPointsMapped.getSelectionModel().setSelectionInterval(0, 0);
        }
        // Mapped rows are view indices. They are used directly as list indices because the mapped
        // table has no row sorter.
        int[] mappedRows = this.jTableDataPointsMapped.getSelectedRows();
        // Nothing is removed unless a bulk row and at least one mapped row are selected.
        if (mainRow >= 0 && mappedRows.length > 0) {
            AENodeDataPoint selectedPoint = this.dataPointsDisplayed.get(mainRow);
            // remove mapping in reverse order so they work correctly with
            // row/index
            for (int mappedRowIndex = mappedRows.length - 1; mappedRowIndex >= 0; mappedRowIndex--) {
                int mappedRow = mappedRows[mappedRowIndex];
                AENodeDataPoint mappedPoint = this.mappedDataPointsDisplayed.get(mappedRow);
                this.eNodeDataPointsDatabase.removeMapping(selectedPoint, mappedPoint);
            }
            this.refresh();
        }
    }

    private void setDataPointTableData(ArrayList<AENodeDataPoint> dataPointList) {
        this.clearTable(this.jTableDataPointsBulk);
        // The list is assigned before the rows are added because setTableRow calls showLiveValue,
        // which looks rows up in this list. The list and the model rows share indices, so the list
        // must not be reordered afterwards; sorting happens only in the view.
        this.dataPointsDisplayed = dataPointList;
        for (AENodeDataPoint dataPoint : dataPointList) {
            this.addTableRow(this.jTableDataPointsBulk, dataPoint);
        }
        this.jTableDataPointsBulk.getRowSorter().allRowsChanged();
    }

    private void addTableRow(JTable table, AENodeDataPoint dataPoint) {
        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
        int tableIndex = tableModel.getRowCount();
        tableModel.setRowCount(tableIndex + 1);
        this.setTableRow(table, dataPoint, tableIndex);
    }

    private void setTableRow(JTable table, AENodeDataPoint dataPoint, int tableIndex) {
        final DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
        final ENodeTableCellRenderer tableCellRenderer = table == this.jTableDataPointsBulk ? this.bulkTableCellRenderer
                : this.mappedTableCellRenderer;
        int column = 0;
        // add to table
        boolean isReceive = dataPoint.isRealPoint();
        int mapCount = dataPoint.getMappedCount();
        // Model columns: 0 one-based row number, 1 owner location, 2 tag with "=:=" shown as ":",
        // 3 range element index or "x", 4 created or reference, 5 exchange type, 6 data type, 7
        // map count, 8 live value, which showLiveValue fills.
        tableModel.setValueAt(tableIndex + 1, tableIndex, column++);
        tableModel.setValueAt(dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise(), tableIndex,
                column++);
        tableModel.setValueAt(dataPoint.getTagName().replace("=:=", ":"), tableIndex, column++);
        // Tag "T=:=2" gives "T:2" in column 2 and "2" in column 3. A tag without the separator
        // gives "T" and "x".
        tableModel.setValueAt(dataPoint.getTagName().split("=:=").length == 1 ? "x" : dataPoint.getTagName().split("=:=")[1], tableIndex, column++);
        tableModel.setValueAt(isReceive ? "created" : "reference", tableIndex, column++);
        tableModel.setValueAt(dataPoint.getExchangeType(), tableIndex, column++);
        tableCellRenderer.setupRowColourAndTooltip(tableIndex, dataPoint);
        tableModel.setValueAt(dataPoint.getDataType(), tableIndex, column++);
        // A negative map count is shown as 0.
        tableModel.setValueAt(mapCount > 0 ? mapCount : 0, tableIndex, column++);
        this.showLiveValue(dataPoint);
    }

    /**
     * Rows are found by toString, not identity, because the bulk list holds clones. Neither loop
     * breaks, so the last matching row wins, and indexOf then returns the first entry equal to
     * that row's point.
     */
    private void showLiveValue(AENodeDataPoint dataPoint) {
        int rowIndex = -1;

        for (int i = 0; i < this.dataPointsDisplayed.size(); i++) {
            if (this.dataPointsDisplayed.get(i).toString().equals(dataPoint.toString()))
                rowIndex = this.dataPointsDisplayed.indexOf(this.dataPointsDisplayed.get(i));
        }
        ENodeDataPoint realPoint = dataPoint.isRealPoint() ? dataPoint.asRealPoint()
                : dataPoint.asReference().getReference();

        // For a real point, the copy in the diagnostic database is preferred, with the main
        // database as fallback. The result must not be null, because its toString is read below.
        if (dataPoint.isRealPoint()) {
            realPoint = this.eNodeDataPointsDatabaseDiagnostic.getDataPointById(dataPoint.asRealPoint().getID());

            if (realPoint == null)
                realPoint = this.eNodeDataPointsDatabase.getDataPointById(dataPoint.asRealPoint().getID());

        }

        // A match on the resolved point replaces the row found for dataPoint itself. A reference
        // therefore writes into the row of the point it refers to.
        for (int i = 0; i < this.dataPointsDisplayed.size(); i++) {
            if (this.dataPointsDisplayed.get(i).toString().equals(realPoint.toString())) {
                rowIndex = this.dataPointsDisplayed.indexOf(this.dataPointsDisplayed.get(i));
            }
        }
        // Packets are keyed by points taken from the diagnostic database in
        // diagnosticDataPacketReceived. Only a realPoint that matches such a key has a live value.
        // With no packet, the cell is written as null, which blanks any earlier value.
        ArrayList<DiagnosticResponseDatabaseData> packetList = this.dataPointPackets.get(realPoint);
        DiagnosticResponseDatabaseData lastDataPacket = (packetList != null && !packetList.isEmpty()) ? packetList
                .get(packetList.size() - 1) : null;
        if (rowIndex >= 0) {
            Object value = lastDataPacket == null ? null : lastDataPacket.getDataPointValueRepresentation();
            // rowIndex is a model row and LIVE_VALUE_COLUMN a model column. removeColumn only
            // drops a column from the view, so this write works whether or not Live Value is
            // shown. The write always goes to the bulk table, even when this is called while the
            // mapped table is being filled.
            this.jTableDataPointsBulk.getModel().setValueAt(value, rowIndex, LIVE_VALUE_COLUMN);
        }

    }

    private void clearTable(JTable table) {
        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
        // Remove the rows
        tableModel.setRowCount(0);
    }

    /**
     * Assemble the data point mapping description from the data point
     *
     * @param dataPoint
     * @param bundle
     * @return
     */
    public static String getLabelDescriptionMapOut(final AENodeDataPoint dataPoint, ResourceBundle bundle) {
        // The tag's "=:=" separator is shown as ":". The branches are tried in order: real data,
        // real command, reference with no target or reference data, reference command. A point
        // that matches none gets only the tag.
        String mapDescription = "<html><code>" + dataPoint.getTagName().replace("=:=", ":") + "  </code> ";
        if (dataPoint.isRealPoint() && dataPoint.isData()) {
            mapDescription += bundle.getString("mapDescriptionSendsUpdatesTo");
        } else if (dataPoint.isRealPoint() && dataPoint.isCommand()) {
            mapDescription += bundle.getString("mapDescriptionReceivesCommandsFrom");
        } else if (!dataPoint.asReference().hasReference() || (dataPoint.isReference() && dataPoint.isData())) {
            mapDescription += bundle.getString("mapDescriptionReceivesUpdateFrom");
        } else if (dataPoint.isReference() && dataPoint.isCommand()) {
            mapDescription += bundle.getString("mapDescriptionSendsCommandTo");
        }
        mapDescription += "</html>";
        return mapDescription;
    }

    /**
     * List selection listener for data points main table selection changes
     */
    private ListSelectionListener dataPointsTableListSelectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // The event is never read, which is why refresh can call this with null. The row is a
            // model index into dataPointsDisplayed.
            int row = ENodeGUIADHConfigurationTabPanelDiagnostic.this.getMainSelectedRow();
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.clearTable(ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTableDataPointsMapped);
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeTreeNodeRenderer.clearPathStyles();
            if (row >= 0) {
                AENodeDataPoint dataPoint = ENodeGUIADHConfigurationTabPanelDiagnostic.this.dataPointsDisplayed.get(row);
                ENodeTreeNode rootTreeNode = (ENodeTreeNode) ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTree.getModel().getRoot();
                ENodeHelper.findTreeNodeOwner(dataPoint, rootTreeNode);
                // populate House keeping info
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jLabelMapDescription.setText(getLabelDescriptionMapOut(dataPoint, ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeBundle));
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.mappedDataPointsDisplayed = dataPoint.getMappedList();
                // Only the part of the tag before the first "=:=" is used, so every element row of
                // a range shows the same mappings. Example: "T=:=2" and "T=:=0" both look up "T".
                String sourceTag = dataPoint.getTagName().split("=:=")[0];
                String matchID = ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeDataPointsDatabase.matchENodeDataPoints(sourceTag);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.mappedDataPointsDisplayed = ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeDataPointsDatabase.getDataPointById(matchID).getMappedList();

                // The mapped points are sorted by the tree position of their owner module before
                // rows are added, so mapped table rows and mappedDataPointsDisplayed share
                // indices.
                Collections.sort(ENodeGUIADHConfigurationTabPanelDiagnostic.this.mappedDataPointsDisplayed, ENodeGUIADHConfigurationTabPanelDiagnostic.this.mappedPointListOrderer);
                for (AENodeDataPoint pointMapped : ENodeGUIADHConfigurationTabPanelDiagnostic.this.mappedDataPointsDisplayed) {
                    ENodeGUIADHConfigurationTabPanelDiagnostic.this.addTableRow(ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTableDataPointsMapped, pointMapped);
                    ENodeTreeNode treeNode = ENodeHelper.findTreeNodeOwner(pointMapped, rootTreeNode);
                    // The owner of every mapped point is shown in italics. clearPathStyles above
                    // drops the styles left by the previous selection.
                    ENodeGUIADHConfigurationTabPanelDiagnostic.this.eNodeTreeNodeRenderer.addItalicPathTo(treeNode);
                }
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTableDataPointsMapped.setFillsViewportHeight(dataPoint.isRealPoint());
            } else {
                // clear table as row is not selected
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTableDataPointsMapped.setFillsViewportHeight(true);
                ENodeGUIADHConfigurationTabPanelDiagnostic.this.jLabelMapDescription.setText("---");
            }
            // The tree is reloaded so the new path styles show. reloadTree detaches the tree
            // selection listener, so this does not call refresh again.
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.reloadTree();
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.revalidate();
            ENodeGUIADHConfigurationTabPanelDiagnostic.this.repaint();
        }
    };

    /**
     * Comparator used to order the data points in the reference list
     */
    private Comparator<AENodeDataPoint> mappedPointListOrderer = new Comparator<AENodeDataPoint>() {
        @Override
        public int compare(AENodeDataPoint p1, AENodeDataPoint p2) {
            // The module list is rebuilt on every comparison. A module not found gives -1 and
            // sorts before all others. Indices are list positions, so the subtraction cannot
            // overflow.
            ArrayList<IENodeModule> moduleDescendants = ENodeHelper
                    .getModuleDescendants((ENodeTreeNode) ENodeGUIADHConfigurationTabPanelDiagnostic.this.jTree.getModel().getRoot());
            int index1 = moduleDescendants.indexOf(p1.getOwnerModule());
            int index2 = moduleDescendants.indexOf(p2.getOwnerModule());
            return (index1 - index2);
        }
    };

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonShowFilters;

    private javax.swing.JCheckBox jCheckBox32bitFloat;

    private javax.swing.JCheckBox jCheckBoxFilter16bitSigned;

    private javax.swing.JCheckBox jCheckBoxFilter16bitUnsigned;

    private javax.swing.JCheckBox jCheckBoxFilter1bit;

    private javax.swing.JCheckBox jCheckBoxFilter2bit;

    private javax.swing.JCheckBox jCheckBoxFilter32bitSigned;

    private javax.swing.JCheckBox jCheckBoxFilter32bitUnsigned;

    private javax.swing.JCheckBox jCheckBoxFilter3StageCommand;

    private javax.swing.JCheckBox jCheckBoxFilter64bitSigned;

    private javax.swing.JCheckBox jCheckBoxFilter64bitUnsigned;

    private javax.swing.JCheckBox jCheckBoxFilter8bitSigned;

    private javax.swing.JCheckBox jCheckBoxFilter8bitUnsigned;

    private javax.swing.JCheckBox jCheckBoxFilterClient;

    private javax.swing.JCheckBox jCheckBoxFilterCommand;

    private javax.swing.JCheckBox jCheckBoxFilterData;

    private javax.swing.JCheckBox jCheckBoxFilterDataTypeSelectAll;

    private javax.swing.JCheckBox jCheckBoxFilterServer;

    private javax.swing.JLabel jLabelLegendClient;

    private javax.swing.JLabel jLabelLegendServer;

    private javax.swing.JLabel jLabelMapDescription;

    private javax.swing.JPanel jPanel1;

    private javax.swing.JPanel jPanel2;

    private javax.swing.JPanel jPanel3;

    private javax.swing.JPanel jPanel5;

    private javax.swing.JPanel jPanelADHClientServerPointType;

    private javax.swing.JPanel jPanelDataType;

    private javax.swing.JPanel jPanelExchangeType;

    private javax.swing.JPanel jPanelFilterPanel;

    private javax.swing.JPanel jPanelMain;

    private javax.swing.JPanel jPanelMainTop;

    private javax.swing.JPanel jPanelRight;

    private javax.swing.JScrollPane jScrollPane4;

    private javax.swing.JScrollPane jScrollPane5;

    private javax.swing.JScrollPane jScrollPaneFilterPane;

    private javax.swing.JScrollPane jScrollPaneLeft;

    private javax.swing.JSeparator jSeparator1;

    private javax.swing.JSplitPane jSplitPane1;

    private javax.swing.JSplitPane jSplitPaneMain;

    private javax.swing.JTabbedPane jTabbedPaneMainBottom;

    private javax.swing.JTable jTableDataPointsBulk;

    private javax.swing.JTable jTableDataPointsMapped;

    // End of variables declaration

    private void initComponents() {//GEN-BEGIN:initComponents
        this.jSplitPane1 = new javax.swing.JSplitPane();
        this.jScrollPaneLeft = new javax.swing.JScrollPane();
        this.jPanel1 = new javax.swing.JPanel();
        this.jPanelMain = new javax.swing.JPanel();
        this.jSplitPaneMain = new javax.swing.JSplitPane();
        this.jPanelMainTop = new javax.swing.JPanel();
        this.jScrollPane4 = new javax.swing.JScrollPane();
        this.jTableDataPointsBulk = new javax.swing.JTable();
        this.jTabbedPaneMainBottom = new javax.swing.JTabbedPane();
        this.jPanel3 = new javax.swing.JPanel();
        this.jLabelMapDescription = new javax.swing.JLabel();
        this.jScrollPane5 = new javax.swing.JScrollPane();
        this.jTableDataPointsMapped = new javax.swing.JTable();
        this.jPanel5 = new javax.swing.JPanel();
        this.jPanelRight = new javax.swing.JPanel();
        // The button is created as a BasicArrowButton so the cast in doToggleShowFilterPanel
        // holds.
        this.jButtonShowFilters = new BasicArrowButton(SwingConstants.EAST);
        this.jScrollPaneFilterPane = new javax.swing.JScrollPane();
        this.jPanelFilterPanel = new javax.swing.JPanel();
        this.jPanelExchangeType = new javax.swing.JPanel();
        this.jCheckBoxFilterData = new javax.swing.JCheckBox();
        this.jCheckBoxFilterCommand = new javax.swing.JCheckBox();
        this.jCheckBoxFilter3StageCommand = new javax.swing.JCheckBox();
        this.jPanelADHClientServerPointType = new javax.swing.JPanel();
        this.jCheckBoxFilterClient = new javax.swing.JCheckBox();
        this.jCheckBoxFilterServer = new javax.swing.JCheckBox();
        this.jPanelDataType = new javax.swing.JPanel();
        this.jCheckBoxFilter1bit = new javax.swing.JCheckBox();
        this.jCheckBoxFilter2bit = new javax.swing.JCheckBox();
        this.jCheckBoxFilter8bitUnsigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter8bitSigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter16bitSigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter16bitUnsigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter32bitSigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter32bitUnsigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilterDataTypeSelectAll = new javax.swing.JCheckBox();
        this.jSeparator1 = new javax.swing.JSeparator();
        this.jCheckBox32bitFloat = new javax.swing.JCheckBox();
        this.jCheckBoxFilter64bitUnsigned = new javax.swing.JCheckBox();
        this.jCheckBoxFilter64bitSigned = new javax.swing.JCheckBox();
        this.jPanel2 = new javax.swing.JPanel();
        this.jLabelLegendClient = new javax.swing.JLabel();
        this.jLabelLegendServer = new javax.swing.JLabel();

        this.jSplitPane1.setDividerLocation(200);
        this.jSplitPane1.setDividerSize(2);
        this.jSplitPane1.setPreferredSize(new java.awt.Dimension(1200, 600));
        this.jScrollPaneLeft.setMinimumSize(new java.awt.Dimension(50, 23));
        this.jScrollPaneLeft.setPreferredSize(new java.awt.Dimension(200, 700));
        this.jSplitPane1.setLeftComponent(this.jScrollPaneLeft);

        this.jPanel1.setPreferredSize(new java.awt.Dimension(954, 700));
        this.jPanel1.setLayout(new java.awt.BorderLayout());

        this.jPanelMain.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jPanelMain.setPreferredSize(new java.awt.Dimension(674, 600));
        this.jSplitPaneMain.setDividerLocation(480);
        this.jSplitPaneMain.setDividerSize(4);
        this.jSplitPaneMain.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top pane, so the bottom pane keeps
        // the height remembered per tab in tabHeights.
        this.jSplitPaneMain.setResizeWeight(1.0);
        this.jSplitPaneMain.setContinuousLayout(true);
        this.jSplitPaneMain.setDoubleBuffered(true);
        this.jPanelMainTop.setMinimumSize(new java.awt.Dimension(100, 100));
        this.jScrollPane4.setMinimumSize(new java.awt.Dimension(23, 50));
        // The placeholder row is dropped by clearTable on the first refresh.
        this.jTableDataPointsBulk.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{
                {null, null, null, null, null, null, null, null, null}}, new String[]{"Row Index", "Application",
                "Tag", "Count#", "I/O", "Exchange Type", "Data Type", "Map Count", "Live Value"}) {
            // Columns 0 and 7 report Integer so the row sorter compares them as numbers. Every
            // cell is read-only.
            Class[] types = new Class[]{java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class,
                    java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class,
                    java.lang.Integer.class, java.lang.Object.class};

            boolean[] canEdit = new boolean[]{false, false, false, false, false, false, false, false, false};

            @Override
            public Class getColumnClass(int columnIndex) {
                return this.types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return this.canEdit[columnIndex];
            }
        });
        this.jTableDataPointsBulk.setFillsViewportHeight(true);
        this.jTableDataPointsBulk.setMaximumSize(new java.awt.Dimension(2147483647, 1600));
        this.jTableDataPointsBulk.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.jScrollPane4.setViewportView(this.jTableDataPointsBulk);

        ResourceBundle bundle = ResourceBundle.getBundle("rentaNix/resources/ENodeBundle");
        if (this.jTableDataPointsBulk.getColumnModel().getColumnCount() > 0) {
            this.jTableDataPointsBulk.getColumnModel().getColumn(0).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title0"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(1).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title1"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(2).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title2"));
            // Column 3 takes key title8. Columns 4 to 8 use keys title3 to title7.
            this.jTableDataPointsBulk.getColumnModel().getColumn(3).setHeaderValue(
                    bundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title8"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(4).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title3"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(5).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title4"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(6).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title5"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(7).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title6"));
            this.jTableDataPointsBulk.getColumnModel().getColumn(8).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsBulk.columnModel.title7"));
        }

        final javax.swing.GroupLayout jPanelMainTopLayout = new javax.swing.GroupLayout(this.jPanelMainTop);
        this.jPanelMainTop.setLayout(jPanelMainTopLayout);
        jPanelMainTopLayout
                .setHorizontalGroup(jPanelMainTopLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelMainTopLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(this.jScrollPane4,
                                                javax.swing.GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE)
                                        .addContainerGap()));
        jPanelMainTopLayout.setVerticalGroup(jPanelMainTopLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanelMainTopLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE,
                                457, Short.MAX_VALUE).addContainerGap()));

        this.jSplitPaneMain.setTopComponent(this.jPanelMainTop);
        this.jTabbedPaneMainBottom.setMinimumSize(new java.awt.Dimension(100, 120));
        this.jPanel3.setBackground(new java.awt.Color(255, 153, 153));
        this.jPanel3.setOpaque(false);
        this.jLabelMapDescription.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jLabelMapDescription.text"));
        this.jTableDataPointsMapped.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{{null, null, null, null, null, null, null, null, null},
                        {null, null, null, null, null, null, null, null, null}}, new String[]{"Data Index", "Application", "Tag", "Count#", "I/O", "Exchange Type", "Data Type",
                "Map Count", "Live Value"}) {
            Class[] types = new Class[]{java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class,
                    java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class,
                    java.lang.Integer.class, java.lang.Object.class};

            boolean[] canEdit = new boolean[]{false, false, false, false, false, false, false, false, false};

            @Override
            public Class getColumnClass(int columnIndex) {
                return this.types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return this.canEdit[columnIndex];
            }
        });
        this.jTableDataPointsMapped.setFillsViewportHeight(true);
        this.jScrollPane5.setViewportView(this.jTableDataPointsMapped);
        if (this.jTableDataPointsMapped.getColumnModel().getColumnCount() > 0) {
            this.jTableDataPointsMapped.getColumnModel().getColumn(0).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title0"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(1).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title1"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(2).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title2"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(3).setHeaderValue(
                    bundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title8"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(4).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title3"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(5).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title4"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(6).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title5"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(7).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title6"));
            this.jTableDataPointsMapped.getColumnModel().getColumn(8).setHeaderValue(
                    this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jTableDataPointsMapped.columnModel.title7"));
        }

        final javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout
                .setHorizontalGroup(jPanel3Layout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel3Layout.createSequentialGroup().addContainerGap()
                                        .addGroup(
                                                jPanel3Layout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.jScrollPane5,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                789, Short.MAX_VALUE)
                                                        .addGroup(
                                                                jPanel3Layout.createSequentialGroup()
                                                                        .addComponent(this.jLabelMapDescription,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addGap(0, 0, Short.MAX_VALUE)))
                                        .addContainerGap()));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanel3Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.jLabelMapDescription, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE,
                                89, Short.MAX_VALUE).addContainerGap()));

        this.jTabbedPaneMainBottom
                .addTab(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanel3.TabConstraints.tabTitle"),
                        this.jPanel3);

        this.jPanel5.setOpaque(false);
        final javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(this.jPanel5);
        this.jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 809, Short.MAX_VALUE));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        this.jTabbedPaneMainBottom
                .addTab(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanel5.TabConstraints.tabTitle"),
                        this.jPanel5);
        this.jSplitPaneMain.setRightComponent(this.jTabbedPaneMainBottom);
        final javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(this.jPanelMain);
        this.jPanelMain.setLayout(jPanelMainLayout);
        jPanelMainLayout.setHorizontalGroup(jPanelMainLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.jSplitPaneMain));
        jPanelMainLayout.setVerticalGroup(jPanelMainLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.jSplitPaneMain));
        this.jPanel1.add(this.jPanelMain, java.awt.BorderLayout.CENTER);
        this.jPanelRight.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jPanelRight.setLayout(new java.awt.BorderLayout());

        this.jButtonShowFilters.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jButtonShowFilters.text"));
        this.jButtonShowFilters.setFocusable(false);
        this.jButtonShowFilters.setMargin(new java.awt.Insets(2, 2, 2, 2));
        this.jButtonShowFilters.setRequestFocusEnabled(false);
        this.jButtonShowFilters.setRolloverEnabled(false);
        this.jPanelRight.add(this.jButtonShowFilters, java.awt.BorderLayout.WEST);

        this.jPanelExchangeType.setBorder(BorderFactory.createTitledBorder(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanelExchangeType.border.title")));
        this.jCheckBoxFilterData.setSelected(true);
        this.jCheckBoxFilterData.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilterData.text"));
        this.jCheckBoxFilterCommand.setSelected(true);
        this.jCheckBoxFilterCommand.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilterCommand.text"));
        this.jCheckBoxFilter3StageCommand.setSelected(true);
        this.jCheckBoxFilter3StageCommand.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilter3StageCommand.text"));
        final javax.swing.GroupLayout jPanelExchangeTypeLayout = new javax.swing.GroupLayout(this.jPanelExchangeType);
        this.jPanelExchangeType.setLayout(jPanelExchangeTypeLayout);
        jPanelExchangeTypeLayout
                .setHorizontalGroup(jPanelExchangeTypeLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelExchangeTypeLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanelExchangeTypeLayout
                                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.jCheckBoxFilterData)
                                                        .addComponent(this.jCheckBoxFilterCommand)
                                                        .addComponent(this.jCheckBoxFilter3StageCommand))
                                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelExchangeTypeLayout
                .setVerticalGroup(jPanelExchangeTypeLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelExchangeTypeLayout
                                        .createSequentialGroup()
                                        .addComponent(this.jCheckBoxFilterData)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilterCommand)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter3StageCommand)));

        // The box is hidden but left selected, so multi-stage commands always pass the exchange
        // type filter.
        this.jCheckBoxFilter3StageCommand.setVisible(false);

        this.jPanelADHClientServerPointType.setBorder(BorderFactory.createTitledBorder(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanelADHClientServerPointType.border.title")));
        this.jCheckBoxFilterClient.setSelected(true);
        this.jCheckBoxFilterClient.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilterClient.text"));
        this.jCheckBoxFilterServer.setSelected(true);
        this.jCheckBoxFilterServer.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilterServer.text"));
        final javax.swing.GroupLayout jPanelADHClientServerPointTypeLayout = new javax.swing.GroupLayout(
                this.jPanelADHClientServerPointType);
        this.jPanelADHClientServerPointType.setLayout(jPanelADHClientServerPointTypeLayout);
        jPanelADHClientServerPointTypeLayout.setHorizontalGroup(jPanelADHClientServerPointTypeLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanelADHClientServerPointTypeLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                jPanelADHClientServerPointTypeLayout
                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(this.jCheckBoxFilterClient)
                                        .addComponent(this.jCheckBoxFilterServer)).addContainerGap(
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelADHClientServerPointTypeLayout.setVerticalGroup(jPanelADHClientServerPointTypeLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanelADHClientServerPointTypeLayout
                        .createSequentialGroup()
                        .addComponent(this.jCheckBoxFilterClient)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jCheckBoxFilterServer)));

        this.jPanelDataType.setBorder(BorderFactory.createTitledBorder(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanelDataType.border.title")));
        this.jCheckBoxFilter1bit.setSelected(true);
        this.jCheckBoxFilter1bit.setText("Single point");
        this.jCheckBoxFilter2bit.setSelected(true);
        this.jCheckBoxFilter2bit.setText("Double Point");
        this.jCheckBoxFilter8bitUnsigned.setSelected(true);
        this.jCheckBoxFilter8bitUnsigned.setText("Unsigned 8");
        this.jCheckBoxFilter8bitSigned.setSelected(true);
        this.jCheckBoxFilter8bitSigned.setText("Integer 8");
        this.jCheckBoxFilter16bitSigned.setSelected(true);
        this.jCheckBoxFilter16bitSigned.setText("Integer 16");
        this.jCheckBoxFilter16bitUnsigned.setSelected(true);
        this.jCheckBoxFilter16bitUnsigned.setText("Unsigned 16");
        this.jCheckBoxFilter32bitSigned.setSelected(true);
        this.jCheckBoxFilter32bitSigned.setText("Integer 32");
        this.jCheckBoxFilter32bitUnsigned.setSelected(true);
        this.jCheckBoxFilter32bitUnsigned.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilter32bitUnsigned.text"));
        this.jCheckBoxFilterDataTypeSelectAll.setSelected(true);
        this.jCheckBoxFilterDataTypeSelectAll.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilterDataTypeSelectAll.text"));
        this.jCheckBox32bitFloat.setSelected(true);
        this.jCheckBox32bitFloat.setText("Float 32");
        this.jCheckBoxFilter64bitUnsigned.setSelected(true);
        this.jCheckBoxFilter64bitUnsigned.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jCheckBoxFilter64bitUnsigned.text"));
        this.jCheckBoxFilter64bitSigned.setSelected(true);
        this.jCheckBoxFilter64bitSigned.setText("Integer 64");
        final javax.swing.GroupLayout jPanelDataTypeLayout = new javax.swing.GroupLayout(this.jPanelDataType);
        this.jPanelDataType.setLayout(jPanelDataTypeLayout);
        jPanelDataTypeLayout
                .setHorizontalGroup(jPanelDataTypeLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(this.jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(
                                jPanelDataTypeLayout.createSequentialGroup().addGap(6, 6, 6).addComponent(
                                        this.jCheckBoxFilterDataTypeSelectAll).addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(
                                jPanelDataTypeLayout.createSequentialGroup().addGap(6, 6, 6).addGroup(
                                        jPanelDataTypeLayout
                                                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(this.jCheckBox32bitFloat)
                                                .addComponent(this.jCheckBoxFilter64bitUnsigned)
                                                .addComponent(this.jCheckBoxFilter64bitSigned)
                                                .addComponent(this.jCheckBoxFilter32bitUnsigned)
                                                .addComponent(this.jCheckBoxFilter1bit)
                                                .addComponent(this.jCheckBoxFilter2bit)
                                                .addComponent(this.jCheckBoxFilter8bitSigned)
                                                .addComponent(this.jCheckBoxFilter8bitUnsigned)
                                                .addComponent(this.jCheckBoxFilter16bitUnsigned)
                                                .addComponent(this.jCheckBoxFilter16bitSigned)
                                                .addComponent(this.jCheckBoxFilter32bitSigned)).addContainerGap(
                                        91, Short.MAX_VALUE)));
        jPanelDataTypeLayout
                .setVerticalGroup(jPanelDataTypeLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelDataTypeLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(this.jCheckBoxFilter1bit)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter2bit)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter8bitSigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter8bitUnsigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter16bitSigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter16bitUnsigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter32bitSigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter32bitUnsigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter64bitSigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilter64bitUnsigned)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBox32bitFloat)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jCheckBoxFilterDataTypeSelectAll)
                                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.jPanel2.setBorder(BorderFactory.createTitledBorder(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jPanel2.border.title")));
        this.jLabelLegendClient.setBackground(new java.awt.Color(204, 204, 255));
        this.jLabelLegendClient.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.jLabelLegendClient.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jLabelLegendClient.text"));
        this.jLabelLegendClient.setOpaque(true);
        this.jLabelLegendServer.setBackground(new java.awt.Color(204, 255, 204));
        this.jLabelLegendServer.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.jLabelLegendServer.setText(this.eNodeBundle.getString("ENodeGUIADHConfigurationTabPanelDiagnostic.jLabelLegendServer.text"));
        this.jLabelLegendServer.setOpaque(true);
        final javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(
                        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                                this.jLabelLegendClient, javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jLabelLegendServer,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)).addContainerGap()));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(this.jLabelLegendClient)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                this.jLabelLegendServer).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)));

        final javax.swing.GroupLayout jPanelFilterPanelLayout = new javax.swing.GroupLayout(this.jPanelFilterPanel);
        this.jPanelFilterPanel.setLayout(jPanelFilterPanelLayout);
        jPanelFilterPanelLayout
                .setHorizontalGroup(jPanelFilterPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelFilterPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanelFilterPanelLayout
                                                        .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                                                false)
                                                        .addComponent(this.jPanelADHClientServerPointType,
                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(this.jPanelExchangeType,
                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(this.jPanelDataType,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(this.jPanel2,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)).addContainerGap(
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelFilterPanelLayout
                .setVerticalGroup(jPanelFilterPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanelFilterPanelLayout
                                        .createSequentialGroup()
                                        .addGap(13, 13, 13)
                                        .addComponent(this.jPanelExchangeType,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(this.jPanelADHClientServerPointType,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(this.jPanelDataType,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(this.jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The panel is hidden with both boxes selected, so the client/server filter lets every
        // point through.
        this.jPanelADHClientServerPointType.setVisible(false);

        this.jScrollPaneFilterPane.setViewportView(this.jPanelFilterPanel);

        this.jPanelRight.add(this.jScrollPaneFilterPane, java.awt.BorderLayout.EAST);

        this.jPanel1.add(this.jPanelRight, java.awt.BorderLayout.EAST);

        this.jSplitPane1.setRightComponent(this.jPanel1);

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                this.jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1225, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                this.jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE));
    }//GEN-END:initComponents

    /**
     * Method for debugging data displayed in catalogue
     */
    private void showDataPointsDisplayed(ArrayList<? extends AENodeDataPoint> dataPointsDisplayed) {
        for (int i = 0; i < dataPointsDisplayed.size(); i++) {
            if (!dataPointsDisplayed.get(i).isReference())
                System.out.println("For Diagnostic Debug to showDataPointsDisplayed:" + dataPointsDisplayed.get(i).getTagName() + "-" + dataPointsDisplayed.get(i).asRealPoint().getID());
        }
    }

    /**
     * Change for diagnostic only
     *
     * @param dataPoints
     * @return the list of datapoints filtered
     */
    private ArrayList<AENodeDataPoint> filterDataPointsDiagnostic(ArrayList<? extends AENodeDataPoint> dataPoints) {
        ArrayList<AENodeDataPoint> filteredPoints = new ArrayList<>();
        ArrayList<AENodeDataPoint> filteredPointsMapping = new ArrayList<>();
        String tmpPointID = "";

        // filter data points to build a new data points DB only for diagnostic
        filteredPointsMapping = this.filterDataPointsMapping(dataPoints);

        // The input comes from filterDataPointsMapping, whose real points already carry the
        // mapping object number as their third identifier field. The result holds only fresh
        // clones, never the objects passed in.
        for (AENodeDataPoint dataPoint : filteredPointsMapping) {
            if (this.fitsFilterExchangeType(dataPoint) && this.fitsFilterClientServerType(dataPoint)
                    && this.fitsFilterDataType(dataPoint)) {
                // The base element, index 0, is added only for non-reference points. Each real
                // point becomes getRange() separate rows, and each row is a clone with its own
                // identifier.
                if (!dataPoint.isReference()) {
                    ENodeDataPoint i = dataPoint.asRealPoint();
                    // The identifier is rebuilt with its third comma-separated field parsed and
                    // printed again as a decimal integer, so "a,b,007" becomes "a,b,7". The
                    // identifier needs at least three fields and a numeric third field; otherwise
                    // split or Integer.valueOf throws and the whole refresh stops.
                    tmpPointID = i.getPointIdentifier().split(",")[0] + ',' + i.getPointIdentifier().split(",")[1] + ',' + Integer.valueOf(i.getPointIdentifier().split(",")[2]);
                    ENodeDataPointIdentifier rangeID = new ENodeDataPointIdentifier(tmpPointID);
                    ENodeDataPoint iCopy = i.cloneBasicDetails();
                    iCopy.setTagName(i.getTagName() + "=:=0");
                    iCopy.setID(rangeID, ENodeDataPoint.getSetIdSecurityObject());
                    filteredPoints.add(iCopy);
                }
                // A range of 1 or less yields only the base row.
                if (dataPoint.getRange() > 1) {
                    for (int r = 1; r < dataPoint.getRange(); r++) {
                        if (dataPoint.isRealPoint()) {
                            ENodeDataPoint i = dataPoint.asRealPoint();
                            // Element r of a range gets the base third field plus r and the tag
                            // suffix "=:=r". Example: identifier "a,b,10", tag "T", range 3 gives
                            // "a,b,10" with "T=:=0" from the block above, then "a,b,11" with
                            // "T=:=1" and "a,b,12" with "T=:=2".
                            tmpPointID = i.getPointIdentifier().split(",")[0] + ',' + i.getPointIdentifier().split(",")[1] + ',' + (Integer.valueOf(i.getPointIdentifier().split(",")[2]) + r);
                            ENodeDataPointIdentifier rangeID = new ENodeDataPointIdentifier(tmpPointID);
                            ENodeDataPoint iCopy = i.cloneBasicDetails();
                            iCopy.setTagName(i.getTagName() + "=:=" + r);
                            iCopy.setID(rangeID, ENodeDataPoint.getSetIdSecurityObject());
                            filteredPoints.add(iCopy);
                        }
                    }
                }
            }
        }

        return filteredPoints;
    }

    // Change for diagnostic only
    private ArrayList<AENodeDataPoint> filterDataPointsMapping(ArrayList<? extends AENodeDataPoint> dataPoints) {
        ArrayList<AENodeDataPoint> filteredPointsMapping = new ArrayList<>();
        String tmpPointID = "";
        int pointIdOffset = 0;
        int tmpMappingObjectNum = 0;
        // Mapping object numbers are calculated here, before the loops below read them through
        // getMapping_ObjectNumber.
        this.eNodeDataPointsDatabase.calculateMappingObjectNumber();

        for (AENodeDataPoint dataPoint : dataPoints) {
            if (!this.fitsFilterExchangeType(dataPoint) || !this.fitsFilterClientServerType(dataPoint)
                    || !this.fitsFilterDataType(dataPoint))
                filteredPointsMapping.add(dataPoint);

        }
        // add the reference point object to DiagnosticpointDB
        pointIdOffset = 0;
        // Order of the result: first the points that fail the filters, then the passing
        // references, then the passing real points. The bulk rows built from this list follow the
        // same order.
        for (AENodeDataPoint dataPoint : dataPoints) {
            if (this.fitsFilterExchangeType(dataPoint) && this.fitsFilterClientServerType(dataPoint)
                    && this.fitsFilterDataType(dataPoint) && dataPoint.isReference() && dataPoint.asReference().hasReference()) {
                ENodeDataPointReference i = dataPoint.asReference();
                // The reference's identifier must resolve to a point in the main database, because
                // the mapping object number is read straight off the lookup result.
                tmpMappingObjectNum = this.eNodeDataPointsDatabase.getDataPointById(dataPoint.asReference().getPointIdentifier()).getMapping_ObjectNumber();
                // The third identifier field is replaced by the mapping object number. Example:
                // "a,b,10" with mapping object number 4 becomes "a,b,4".
                tmpPointID = i.getPointIdentifier().split(",")[0] + ',' + i.getPointIdentifier().split(",")[1] + ',' + tmpMappingObjectNum;

                ENodeDataPointIdentifier rangeID = new ENodeDataPointIdentifier(tmpPointID);
                pointIdOffset = pointIdOffset + dataPoint.getRange() - 1;
                ENodeDataPointReference iCopy = i.cloneBasicDetails();
                // The target is cloned, not edited. The copy carries the reference's tag, the
                // rebuilt identifier and the reference's range, and the reference copy points at
                // this clone. The original target in the main database keeps its own values.
                ENodeDataPoint reference = i.getReference();
                ENodeDataPoint referenceCopy = reference.cloneBasicDetails();
                referenceCopy.setTagName(i.getTagName());
                referenceCopy.setID(rangeID, ENodeDataPoint.getSetIdSecurityObject());
                referenceCopy.setRange(dataPoint.getRange());
                iCopy.setReference(referenceCopy);
                filteredPointsMapping.add(iCopy);
            }
        }
        // add the trigger point object to DiagnosticpointDB
        pointIdOffset = 0;
        for (AENodeDataPoint dataPoint : dataPoints) {
            if (this.fitsFilterExchangeType(dataPoint) && this.fitsFilterClientServerType(dataPoint)
                    && this.fitsFilterDataType(dataPoint) && dataPoint.isRealPoint()) {
                ENodeDataPoint i = dataPoint.asRealPoint();
                tmpMappingObjectNum = this.eNodeDataPointsDatabase.getDataPointById(dataPoint.asRealPoint().getPointIdentifier()).getMapping_ObjectNumber();
                tmpPointID = i.getPointIdentifier().split(",")[0] + ',' + i.getPointIdentifier().split(",")[1] + ',' + tmpMappingObjectNum;

                ENodeDataPointIdentifier rangeID = new ENodeDataPointIdentifier(tmpPointID);
                pointIdOffset = pointIdOffset + dataPoint.getRange() - 1;
                ENodeDataPoint iCopy = i.cloneBasicDetails();
                iCopy.setTagName(i.getTagName());
                iCopy.setID(rangeID, ENodeDataPoint.getSetIdSecurityObject());
                // The range is kept on the copy so filterDataPointsDiagnostic can expand the copy
                // into getRange() rows.
                iCopy.setRange(dataPoint.getRange());
                filteredPointsMapping.add(iCopy);
            }
        }

        return filteredPointsMapping;

    }

    private void HideColumn(int index) {

        // Min and max width are set to 0 before the width, because TableColumn clamps setWidth
        // into the min/max range. Width 0 is what tableInputHandle treats as hidden. The index is
        // a view index and is applied to both tables.
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setMinWidth(0);
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setMaxWidth(0);
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setWidth(0);
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setPreferredWidth(0);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setMinWidth(0);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setMaxWidth(0);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setWidth(0);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setPreferredWidth(0);
        this.doLayout();
    }

    private void ShowColumn(int index) {
        // Widths are given by view index 0 to 6; any higher index throws. Max width is not
        // changed, so a column already hidden by HideColumn stays at width 0.
        int[] column_width = new int[]{50, 350, 200, 50, 75, 80, 50};

        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setMinWidth(15);
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setWidth(column_width[index]);
        this.jTableDataPointsBulk.getColumnModel().getColumn(index).setPreferredWidth(column_width[index]);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setMinWidth(15);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setWidth(column_width[index]);
        this.jTableDataPointsMapped.getColumnModel().getColumn(index).setPreferredWidth(column_width[index]);
        this.doLayout();
    }
}
