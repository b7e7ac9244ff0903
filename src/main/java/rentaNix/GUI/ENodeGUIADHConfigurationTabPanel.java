/*
 * Builds a Swing panel for browsing the data points of the modules under one group's filtered
 * project tree and for editing the mappings between those points. Selecting a tree node triggers
 * refresh, which gathers the points of every module node under it in preorder, drops those
 * rejected by the filter check boxes, and fills the bulk table, whose model rows match
 * dataPointsDisplayed index for index. Selecting a bulk row fills the mapped table from that
 * point's mapped list and styles the tree paths of the owner and of each mapped point's owner.
 * Enter or a double-click opens a dialog to add mappings, and Delete removes the selected mappings
 * through the points database. A live-value column is shown or hidden according to the diagnostics
 * handler, and its cells show the newest packet stored for a point's real point.
 */
package rentaNix.GUI;

import rentaNix.diagnostics.ENodeDiagnosticsConnectionState;
import rentaNix.diagnostics.ENodeDiagnosticsHandler;
import rentaNix.diagnostics.ENodeDiagnosticsIndividual;
import rentaNix.diagnostics.responses.DiagnosticResponseDatabaseData;
import rentaNix.main.ENodeADHGroup;
import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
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
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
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
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Extends JPanel and lays itself out through initComponents, which creates every widget field, so
 * nothing here may touch a widget before the constructor's first call. Listener and comparator
 * fields are set by field initializers, which Java runs before the constructor body, so they are
 * non-null when the constructor attaches them.
 */
public class ENodeGUIADHConfigurationTabPanel extends javax.swing.JPanel {
	public static final int PORT_MONITORING_PORT_START = 22800;

	private int nextPortMonitorIPPort = PORT_MONITORING_PORT_START;

	/**
	 * Initialized at its declaration so it is ready inside initComponents, which reads header and
	 * label texts from it before the rest of the constructor runs.
	 */
	private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
	private final JTree jTree;
	private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
	private final ENodeADHGroupManager eNodeADHGroupManager;
	/**
	 * Points backing the bulk table: model row i shows element i, so a view row must go through
	 * convertRowIndexToModel before indexing this list. setDataPointTableData replaces the whole
	 * list on each refresh; it is null until the first refresh.
	 */
	private ArrayList<? extends AENodeDataPoint> dataPointsDisplayed;
	/**
	 * Points backing the mapped table, in row order after sorting by mappedPointListOrderer. It
	 * stays null until a bulk row is first selected, which is why showLiveValue checks it for
	 * null.
	 */
	private ArrayList<? extends AENodeDataPoint> mappedDataPointsDisplayed;
	/**
	 * Live Value columns kept as objects so they can be removed from and re-added to each table's
	 * view column model; the model column at LIVE_VALUE_COLUMN keeps its data either way.
	 */
	private final TableColumn diagnosticsColumnBulk;
	private final TableColumn diagnosticsColumnMapped;
	private final Window parentWindow;
	private final ENodeTreeNodeRenderer eNodeTreeNodeRenderer;
	private final ENodeTableCellRenderer bulkTableCellRenderer;
	private final ENodeTableCellRenderer mappedTableCellRenderer;
	/**
	 * Parallel to checkBoxListDataTypeValue: the box at index i filters the data type at index i,
	 * and the constructor uses that pairing to label each box. Both lists hold eleven entries and
	 * must be edited together.
	 */
	private final List<JCheckBox> checkBoxListDataTypeBox;
	private final List<ENodeDataPointDataType> checkBoxListDataTypeValue;
	/**
	 * Every data point under the filtered tree's root, captured once in the constructor; a point's
	 * position in this list becomes its Data Index column value.
	 */
	private final ArrayList<AENodeDataPoint> allDataPointsList;
	private final ENodeDiagnosticsHandler eNodeDiagnosticsHandler;
	/**
	 * Diagnostic packets per real point, in the order they were added; showLiveValue reads only
	 * the last packet of a point's list.
	 */
	private final Map<ENodeDataPoint, ArrayList<DiagnosticResponseDatabaseData>> dataPointPackets;
	private final ENodeGUIDiagnosticsPanelDiagnostic eNodeGUIDiagnosticsPanel;

	/**
	 * Model index of the Live Value column. It is also used as a view index when the column
	 * objects are captured, which works only because that happens before the I/O column is hidden
	 * from view.
	 */
	private static final int LIVE_VALUE_COLUMN = 7;
	/**
	 * Index of the second tab of the bottom tabbed pane, whose placeholder content the constructor
	 * replaces with the diagnostics panel.
	 */
	private static final int DIAGNOSTIC_TAB_INDEX = 1;

	/**
	 * Remembered heights of the bottom pane, in pixels, for tabs 0 and 1; the tab change listener
	 * saves the height of the tab being left and restores the height stored for the tab being
	 * shown.
	 */
	private final ArrayList<Integer> tabHeights = new ArrayList<>(Arrays.asList(140, 200));

	/**
	 * Builds the widgets, wires the table, tree and filter listeners, then fills the tables with
	 * refresh. The order matters: initComponents comes first because every widget field is created
	 * there, and jTree must be assigned before reloadTree and refresh, both of which read it.
	 */
	public ENodeGUIADHConfigurationTabPanel(Window parentWindow, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree, ENodeADHGroup eNodeADHGroup, ENodeADHGroupManager eNodeADHGroupManager, ENodeModuleSettingsManager eNodeModuleSettingsManager) {
		initComponents();
		setDefaultColumnWidths();
		// Row height follows the table font: a 12-point font gives 17-pixel rows.
		jTableDataPointsBulk.setRowHeight(jTableDataPointsBulk.getFont().getSize() + 5);
		jTableDataPointsMapped.setRowHeight(jTableDataPointsMapped.getFont().getSize() + 5);

		this.parentWindow = parentWindow;
		this.eNodeADHGroupManager = eNodeADHGroupManager;
		// One diagnostics handler per panel, built from the module settings; its hasDiagnostics
		// result decides whether the live-value columns are shown.
		eNodeDiagnosticsHandler = new ENodeDiagnosticsHandler(eNodeModuleSettingsManager);
		dataPointPackets = new HashMap<>();
		this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
		eNodeGUIDiagnosticsPanel = new ENodeGUIDiagnosticsPanelDiagnostic(eNodeDataPointsDatabase, eNodeModuleSettingsManager);

		// Only the bulk table gets a row sorter here, so its view rows can differ from model rows
		// and every lookup into dataPointsDisplayed goes through convertRowIndexToModel or
		// convertRowIndexToView.
		jTableDataPointsBulk.setAutoCreateRowSorter(true);

		jButtonShowFilters.setBackground(new Color(220, 220, 220));
		jScrollPaneFilterPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Replaces the placeholder content of the second bottom tab with the diagnostics panel, in
		// a BorderLayout so the panel fills the tab.
		JPanel diagnosticsLogContainer = (JPanel) jTabbedPaneMainBottom.getComponentAt(DIAGNOSTIC_TAB_INDEX);
		diagnosticsLogContainer.removeAll();
		diagnosticsLogContainer.setLayout(new BorderLayout());
		diagnosticsLogContainer.add(eNodeGUIDiagnosticsPanel);

		new ENodeTableAdapter(jTableDataPointsBulk).setAllowPaste(false).install();
		new ENodeTableAdapter(jTableDataPointsMapped).setAllowPaste(false).install();

		// One renderer per table because setTableRow records each row's colour and tooltip in the
		// renderer of the table being filled. Column index 6 (Map Count) is centred and the live
		// value is right-aligned.
		bulkTableCellRenderer = new ENodeTableCellRenderer(Object.class);
		mappedTableCellRenderer = new ENodeTableCellRenderer(Object.class);
		bulkTableCellRenderer.setColumnHorizontalAlignment(6, SwingConstants.CENTER);
		mappedTableCellRenderer.setColumnHorizontalAlignment(6, SwingConstants.CENTER);
		bulkTableCellRenderer.setColumnHorizontalAlignment(LIVE_VALUE_COLUMN, SwingConstants.RIGHT);
		mappedTableCellRenderer.setColumnHorizontalAlignment(LIVE_VALUE_COLUMN, SwingConstants.RIGHT);

		// Runs while each table still has all eight view columns, so every column, including those
		// hidden just below, keeps this renderer when it is re-added later.
		for(int i = 0; i < jTableDataPointsBulk.getColumnCount(); ++i) {
			jTableDataPointsBulk.getColumnModel().getColumn(i).setCellRenderer(bulkTableCellRenderer);
			jTableDataPointsMapped.getColumnModel().getColumn(i).setCellRenderer(mappedTableCellRenderer);
		}

		// Captured before the I/O column is removed, while view index 7 is still the Live Value
		// column; setDiagnosticsColumnsVisibility then hides both columns unless diagnostics are
		// already active.
		diagnosticsColumnBulk = jTableDataPointsBulk.getColumnModel().getColumn(LIVE_VALUE_COLUMN);
		diagnosticsColumnMapped = jTableDataPointsMapped.getColumnModel().getColumn(LIVE_VALUE_COLUMN);
		setDiagnosticsColumnsVisibility();

		// Hides the I/O column from view only; setTableRow still writes "created" or "reference"
		// into model column 3.
		jTableDataPointsBulk.removeColumn(jTableDataPointsBulk.getColumnModel().getColumn(3));
		jTableDataPointsMapped.removeColumn(jTableDataPointsMapped.getColumnModel().getColumn(3));

		// Row selection in the bulk table drives the mapped table and the tree path styles;
		// refresh also calls this listener directly.
		jTableDataPointsBulk.getSelectionModel().addListSelectionListener(this.dataPointsTableListSelectionListener);
		// Enter opens the add-mapping dialog for the selected bulk row;
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding work while the table or a component
		// inside it has focus.
		jTableDataPointsBulk.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
		jTableDataPointsBulk.getActionMap().put("Enter", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				doAddMapping();
			}
		});
		// A double-click does the same as Enter, acting on whichever bulk row is selected.
		jTableDataPointsBulk.addMouseListener(new MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {
				if(e.getClickCount() == 2) {
					doAddMapping();
				}
			}
		});
		// Delete removes the selected mappings of the selected bulk point; see doRemoveMapping for
		// the single-row case.
		jTableDataPointsMapped.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
		jTableDataPointsMapped.getActionMap().put("Delete", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				doRemoveMapping();
			}
		});
		// Double-clicking a mapped row jumps to that point in the bulk table. The row from
		// rowAtPoint is used directly as an index into mappedDataPointsDisplayed, and the -1
		// returned for a click below the last row is ignored.
		jTableDataPointsMapped.addMouseListener(new MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {
				if(e.getClickCount() == 2) {
					JTable table = (JTable) e.getSource();
					Point p = e.getPoint();
					int row = table.rowAtPoint(p);
					if(row >= 0) {
						selectPointInBulk(mappedDataPointsDisplayed.get(row));
					}
				}
			}
		});

		// Legend colours come from the renderer's client and server command colours, overriding
		// those set in initComponents, so the legend matches the row colours.
		jLabelLegendClient.setBackground(ENodeTableCellRenderer.CELL_CLIENT_COMMAND);
		jLabelLegendServer.setBackground(ENodeTableCellRenderer.CELL_SERVER_COMMAND);

		eNodeTreeNodeRenderer = new ENodeTreeNodeRenderer(true);
		// The panel works on a tree derived from the project tree for this group, not on the
		// project tree itself; the root, the owner lookups and the point snapshot below all read
		// this derived tree.
		jTree = eNodeADHGroup.filterTree(projectTree);
		jTree.addMouseListener(treeMouseListener);
		ENodeHelper.refuseCollapseRoot(jTree);
		// Snapshot of every descendant point of the root, used only to fill the Data Index column.
		allDataPointsList = ENodeHelper.getDataPointsOfDescendants((ENodeTreeNode) jTree.getModel().getRoot(), true);

		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTree.setCellRenderer(eNodeTreeNodeRenderer);
		// Without a selection getDataPointsUnderSelection returns an empty list; selecting the
		// first visible row gives the first refresh something to list.
		if(jTree.getSelectionCount() == 0) {
			jTree.setSelectionRow(0);
		}
		// reloadTree also attaches treeSelectionListener, which is added nowhere else in this
		// class.
		reloadTree();
		// A JTree shows its renderer's tooltips only after being registered with the shared
		// tooltip manager.
		ToolTipManager.sharedInstance().registerComponent(jTree);
		jScrollPaneLeft.setViewportView(jTree);

		// Assumes two tabs, so 1 - currentTab is the tab being left. Example: with a 600-pixel
		// split and the divider at 460, the 140 pixels of tab 0 are saved, and switching to tab 1
		// moves the divider to 600 - 200 = 400.
		jTabbedPaneMainBottom.addChangeListener(ce -> {
			int currentTab = jTabbedPaneMainBottom.getSelectedIndex();
			int previousTab = 1 - currentTab;
			tabHeights.set(previousTab, jSplitPaneMain.getHeight() - jSplitPaneMain.getDividerLocation());

			jSplitPaneMain.setDividerLocation(jSplitPaneMain.getHeight() - tabHeights.get(currentTab));
			jPanelMain.revalidate();
			jPanelMain.repaint();
		});

		jButtonShowFilters.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doToggleShowFilterPanel();
			}
		});

		// Parallel lists: index i of the box list pairs with index i of the type list, and the
		// loop below relabels each box with its type's toString text, replacing the labels set in
		// initComponents.
		checkBoxListDataTypeBox = Arrays.asList(jCheckBoxFilter1bit, jCheckBoxFilter2bit, jCheckBoxFilter8bitSigned, jCheckBoxFilter8bitUnsigned, jCheckBoxFilter16bitSigned, jCheckBoxFilter16bitUnsigned, jCheckBoxFilter32bitSigned, jCheckBoxFilter32bitUnsigned, jCheckBoxFilter64bitSigned, jCheckBoxFilter64bitUnsigned, jCheckBox32bitFloat);
		checkBoxListDataTypeValue = Arrays.asList(ENodeDataPointDataType.SINGLE_BIT, ENodeDataPointDataType.DOUBLE_BIT, ENodeDataPointDataType.SIGNED_8, ENodeDataPointDataType.UNSIGNED_8, ENodeDataPointDataType.SIGNED_16, ENodeDataPointDataType.UNSIGNED_16, ENodeDataPointDataType.SIGNED_32, ENodeDataPointDataType.UNSIGNED_32, ENodeDataPointDataType.SIGNED_64, ENodeDataPointDataType.UNSIGNED_64, ENodeDataPointDataType.FLOAT_32);
		// Listeners are attached only after initComponents has set the boxes' initial states, so
		// those setSelected calls trigger no refresh before the tree exists.
		for(int index = 0; index < checkBoxListDataTypeBox.size(); ++index) {
			JCheckBox filterCheckBox = checkBoxListDataTypeBox.get(index);
			filterCheckBox.addItemListener(filterCheckBoxListener);
			filterCheckBox.setText(checkBoxListDataTypeValue.get(index).toString());
		}

		// The exchange-type and client/server boxes share this listener; for them it takes the
		// else branch, re-checks the select-all state and refreshes.
		jCheckBoxFilterDataTypeSelectAll.addItemListener(filterCheckBoxListener);
		jCheckBoxFilterData.addItemListener(filterCheckBoxListener);
		jCheckBoxFilterCommand.addItemListener(filterCheckBoxListener);
		jCheckBoxFilter3StageCommand.addItemListener(filterCheckBoxListener);
		jCheckBoxFilterClient.addItemListener(filterCheckBoxListener);
		jCheckBoxFilterServer.addItemListener(filterCheckBoxListener);

		/* Hide the diagnostics tab */
		jTabbedPaneMainBottom.remove(DIAGNOSTIC_TAB_INDEX);

		// First fill of the tables, now that the tree, listeners and filter states are ready.
		refresh();
	}

	/**
	 * Preferred widths in model column order for both tables; the I/O column gets 0. It runs
	 * before any column is hidden, so index i is still column i in both view column models.
	 */
	private void setDefaultColumnWidths() {
		int[] widths = {100, 500, 80, 0, 120, 100, 100, 80};

		for(int index = 0; index < widths.length; ++index) {
			TableColumnModel model = jTableDataPointsBulk.getColumnModel();

			model.getColumn(index).setPreferredWidth(widths[index]);

			model = jTableDataPointsMapped.getColumnModel();
			model.getColumn(index).setPreferredWidth(widths[index]);
		}
	}

	/**
	 * Stops the handler first, so the visibility check that follows reads the stopped state and
	 * hides the live-value columns.
	 */
	public void stopDiagnostics() {
		eNodeDiagnosticsHandler.stopDiagnostics();
		setDiagnosticsColumnsVisibility();
	}

	/**
	 * Only the bulk table is checked for the column, but both tables are changed together, so they
	 * stay in step. Showing re-adds each column at the end of its view, clears the log and selects
	 * the diagnostics tab; hiding removes both; when the state already matches, nothing changes.
	 */
	public void setDiagnosticsColumnsVisibility() {
		boolean wasEnabled = hasColumn(jTableDataPointsBulk, diagnosticsColumnBulk);

		if(eNodeDiagnosticsHandler.hasDiagnostics() && !wasEnabled) {
			jTableDataPointsBulk.addColumn(diagnosticsColumnBulk);
			jTableDataPointsMapped.addColumn(diagnosticsColumnMapped);
			eNodeGUIDiagnosticsPanel.clearLog();
			jTabbedPaneMainBottom.setSelectedIndex(DIAGNOSTIC_TAB_INDEX);
		} else if(!eNodeDiagnosticsHandler.hasDiagnostics() && wasEnabled) {
			jTableDataPointsBulk.removeColumn(diagnosticsColumnBulk);
			jTableDataPointsMapped.removeColumn(diagnosticsColumnMapped);
		}
	}

	/**
	 * Identity test against the view column model, so a hidden column is not found even though its
	 * model data remains.
	 */
	private boolean hasColumn(JTable table, TableColumn in_column) {
		Enumeration<TableColumn> columns = table.getColumnModel().getColumns();

		while(columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();

			if(column == in_column) return true;
		}
		return false;
	}

	private void diagnosticDataPacketReceived(DiagnosticResponseDatabaseData packet) {
		eNodeGUIDiagnosticsPanel.addPacket(packet);
		eNodeDataPointsDatabase.calculateMappingObjectNumber();
		ENodeDataPoint dataPoint = eNodeDataPointsDatabase.getDataPointById(packet.generateID());
		
		if(dataPoint != null) {
			dataPointPackets.putIfAbsent(dataPoint, new ArrayList<DiagnosticResponseDatabaseData>());
			dataPointPackets.get(dataPoint).add(packet);

			showLiveValue(dataPoint);
			for(AENodeDataPoint mapped : dataPoint.getMappedList()) {
				showLiveValue(mapped);
			}
		}
	}

	/**
	 * Checks isPopupTrigger on release, where some platforms report the popup gesture. The closest
	 * path is used, so a click beside a row still picks a node; the tree selection itself is not
	 * changed.
	 */
	private final MouseListener treeMouseListener = new MouseAdapter() {
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) {
				TreePath treePath = jTree.getClosestPathForLocation(e.getX(), e.getY());
				if(treePath != null) {
					generateTreePopupMenu(e, (ENodeTreeNode) treePath.getLastPathComponent());
				}
			}
		}
	};

	private final PropertyChangeListener diagnosticPropertyChangeListener = pce -> {
		switch(pce.getPropertyName()) {
			case "connectionState":
			case "databaseHash":
				refreshTreeDiagnostics((ENodeDiagnosticsIndividual) pce.getSource());
				break;
		}
	};

	/**
	 * Messages for a tree node's message handler; each text is read from the resource bundle at
	 * call time.
	 */
	enum UserMessage implements IENodeUserMessage {
		DATABASE_HASH_UNKNOWN,
		DATABASE_HASH_DIFFERENT,
		DIAGNOSTICS_CLOSED,
		DIAGNOSTICS_CONNECTING,
		DIAGNOSTICS_CONNECTED,
		DIAGNOSTICS_CONNECTED_DATA_RECEIVED;

		/**
		 * Each constant maps to one bundle key; the trailing return is needed because Java
		 * requires one after a switch, and it yields the constant's name.
		 */
		public String getUserMessage() {
			ResourceBundle bundle = ENodeMain.getResourceBundle();
			switch(this) {
				case DATABASE_HASH_UNKNOWN: return bundle.getString("DATABASE HASH UNKNOWN");
				case DATABASE_HASH_DIFFERENT: return bundle.getString("DEVICE'S DATABASE CONFIGURATION IS DIFFERENT TO PROJECT");
				case DIAGNOSTICS_CLOSED: return bundle.getString("DiagnosticsCLOSED");
				case DIAGNOSTICS_CONNECTING: return bundle.getString("DiagnosticsCONNECTING TO DIAGNOSTICS...");
				case DIAGNOSTICS_CONNECTED: return bundle.getString("DiagnosticsCONNECTED BUT NO REPLIES");
				case DIAGNOSTICS_CONNECTED_DATA_RECEIVED: return bundle.getString("DiagnosticsCONNECTED");
			}
			return this.name();
		}

		/**
		 * Only the two database hash states count as warnings; the diagnostics connection states
		 * do not.
		 */
		public boolean isWarning() {
			switch(this) {
				case DATABASE_HASH_UNKNOWN:
				case DATABASE_HASH_DIFFERENT:
					return true;
			}
			return false;
		}
	}

	private void refreshTreeDiagnostics(ENodeDiagnosticsIndividual diagnosticsWorker) {
		Map<ENodeTreeNode, Color> treeNodeColours = eNodeTreeNodeRenderer.getLabelColours();

		if(treeNodeColours == null) {
			treeNodeColours = new ArrayListMap<>();
		}

		ENodeTreeNode rootTreeNode = (ENodeTreeNode) jTree.getModel().getRoot();
		ArrayList<ENodeTreeNode> descendants = rootTreeNode.getDescendants(
				descendant -> descendant.getENodeModule() == diagnosticsWorker.getDevice(), true);

		if(!descendants.isEmpty()) {
			ENodeTreeNode treeNode = descendants.get(0);
			ENodeUserMessageHandler eNodeUserMessageHandler = treeNode.getENodeUserMessageHandler();
			eNodeUserMessageHandler.removeMessage(this);

			ENodeDiagnosticsConnectionState connectionState = diagnosticsWorker.getConnectionState();
			if(connectionState != null) {
				ENodeUserMessage messageIP = new ENodeUserMessage(diagnosticsWorker.getEthernetSettings().getIpAddress() + ":" + diagnosticsWorker.getRemotePort(), false);
				eNodeUserMessageHandler.putMessage(this, messageIP);

				String remoteDatabaseHash = diagnosticsWorker.getDatabaseHash();
				if(remoteDatabaseHash == null) {
					eNodeUserMessageHandler.putMessage(this, UserMessage.DATABASE_HASH_UNKNOWN);
				} else {
					String localDatabaseHash = eNodeDataPointsDatabase.generateHash();
					if(!localDatabaseHash.equals(remoteDatabaseHash)) {
						eNodeUserMessageHandler.putMessage(this, UserMessage.DATABASE_HASH_DIFFERENT);
					}
				}

				switch(connectionState.getType()) {
					case NONE:
					case CLOSED:
					case CANCELLED:
						treeNodeColours.put(treeNode, Color.BLUE);
						eNodeUserMessageHandler.putMessage(this, UserMessage.DIAGNOSTICS_CLOSED);
						break;

					case CONNECTING:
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
			eNodeTreeNodeRenderer.setLabelColours(treeNodeColours);
			jTree.validate();
			jTree.revalidate();
			jTree.repaint();
		}
	}

	private void generateTreePopupMenu(MouseEvent mouseEvent, ENodeTreeNode treeNode) {
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.show(jTree, mouseEvent.getX(), mouseEvent.getY());
	}

	/**
	 * Select-all copies its state to every data-type box. Any other box recomputes whether all
	 * eleven data-type boxes are checked and mirrors that into select-all with its listener
	 * detached, which keeps the change from bouncing into doToggleSelectAllDataType and
	 * re-checking every box. Example: unchecking one type clears select-all and leaves the other
	 * boxes as they were.
	 */
	private ItemListener filterCheckBoxListener = new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
			if(ie.getItem() == jCheckBoxFilterDataTypeSelectAll) {
				doToggleSelectAllDataType();
			} else {
				boolean selectedAll = true;

				for(JCheckBox checkBox : checkBoxListDataTypeBox) {
					selectedAll &= checkBox.getModel().isSelected();
				}
				jCheckBoxFilterDataTypeSelectAll.removeItemListener(filterCheckBoxListener);
				jCheckBoxFilterDataTypeSelectAll.getModel().setSelected(selectedAll);
				jCheckBoxFilterDataTypeSelectAll.addItemListener(filterCheckBoxListener);
				refresh();
			}
		}
	};

	/**
	 * Refilters and redraws the tables on each tree selection change; reloadTree is the only code
	 * that attaches or detaches it.
	 */
	TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
			refresh();
		}
	};

	/**
	 * Called from the mapped table's double-click handler with a point taken from
	 * mappedDataPointsDisplayed.
	 */
	private void selectPointInBulk(AENodeDataPoint dataPointToSelect)
	{
		/*
		 * Select a point in the bulk table and scroll to it, after selecting
		 * the common ancestor of the current tree selection and the point's
		 * owner in the tree.
		 */
		TreePath currentSelectionPath = jTree.getSelectionPath();
		// Owner node of the point, found by searching from the root of the panel's tree.
		ENodeTreeNode newPointTreeNode = ENodeHelper.findTreeNodeOwner(dataPointToSelect, (ENodeTreeNode) jTree.getModel().getRoot());
		TreePath newPointPath = new TreePath(newPointTreeNode.getPath());
		ENodeTreeNode commonAncestor = null;
		
		// Walks both root-to-node paths in step while their components are the same node; the last
		// match is the deepest shared ancestor. Example: a selection Root/A/B and an owner
		// Root/A/C match at depths 0 and 1, giving A.
		for(int pathDepth = 0;
				pathDepth < currentSelectionPath.getPathCount() && 
				pathDepth < newPointPath.getPathCount() &&
				currentSelectionPath.getPathComponent(pathDepth) == newPointPath.getPathComponent(pathDepth);
				pathDepth++) {
			commonAncestor = (ENodeTreeNode)currentSelectionPath.getPathComponent(pathDepth);
		}
		// Selecting the ancestor fires treeSelectionListener, which refreshes the bulk table with
		// every point under it, the target included unless the filters drop it. If the ancestor is
		// already the selected node no event fires, but the owner is then already under that node.
		jTree.setSelectionPath(new TreePath(commonAncestor.getPath()));
		
		// dataPointsDisplayed is in model order, so the matching index is converted to a view row
		// before selecting and scrolling; a point dropped by the filters is not found, and the
		// selection stays as refresh left it.
		for(int row = 0; row < dataPointsDisplayed.size(); ++row) {
			AENodeDataPoint displayedPoint = dataPointsDisplayed.get(row);
			if(displayedPoint == dataPointToSelect) {
				int viewRow = jTableDataPointsBulk.convertRowIndexToView(row);
				
				jTableDataPointsBulk.getSelectionModel().setSelectionInterval(viewRow, viewRow);
				jTableDataPointsBulk.scrollRectToVisible(jTableDataPointsBulk.getCellRect(viewRow, 0, true));
				break;
			}
		}
	}

	/**
	 * Copies the select-all state to all eleven data-type boxes. Each box's listener is detached
	 * while it changes, so the else branch of filterCheckBoxListener neither refreshes eleven
	 * times nor rewrites select-all mid-loop; a single refresh follows.
	 */
	private void doToggleSelectAllDataType() {
		boolean selectAll = jCheckBoxFilterDataTypeSelectAll.getModel().isSelected();

		for(JCheckBox checkBox : checkBoxListDataTypeBox) {
			checkBox.removeItemListener(filterCheckBoxListener);
			checkBox.getModel().setSelected(selectAll);
			checkBox.addItemListener(filterCheckBoxListener);
		}
		refresh();
	}

	/**
	 * Shows or hides the filter pane and flips the arrow direction and text to match; the cast
	 * holds because initComponents creates the button as a BasicArrowButton.
	 */
	private void doToggleShowFilterPanel() {
		boolean showFilters = !jScrollPaneFilterPane.isVisible();

		jScrollPaneFilterPane.setVisible(showFilters);
		((BasicArrowButton) jButtonShowFilters).setDirection(showFilters ? BasicArrowButton.EAST : BasicArrowButton.WEST);
		jButtonShowFilters.setText(showFilters ? ">" : "<");
	}

	/**
	 * Detaching the tree selection listener is required: the bulk selection listener calls
	 * reloadTree, and refresh calls that listener, so a selection event fired by the reload would
	 * re-enter refresh over and over.
	 */
	private void reloadTree() {
		jTree.removeTreeSelectionListener(treeSelectionListener);
		final TreePath selectedTreePath = jTree.getSelectionPath();
		final ENodeTreeNode root = (ENodeTreeNode) jTree.getModel().getRoot();
		// Expanded paths are read before the reload because reloading the model collapses the
		// tree; getExpandedDescendants returns null when the root is not expanded, hence the null
		// check in the loop.
		@SuppressWarnings("unchecked")
		Enumeration<TreePath> expandedPaths = jTree.getExpandedDescendants(new TreePath(root.getPath()));
		((DefaultTreeModel) jTree.getModel()).reload();

		while(expandedPaths != null && expandedPaths.hasMoreElements()) {
			jTree.expandPath(expandedPaths.nextElement());
		}
		// Restores the selection held before the reload while the listener is still detached, so
		// the bulk table keeps its contents.
		jTree.setSelectionPath(selectedTreePath);
		jTree.addTreeSelectionListener(treeSelectionListener);
	}

	/**
	 * Rebuilds the bulk table for the current tree selection and filters, keeping the same point
	 * selected if it is still listed. The point is remembered by identity before the table is
	 * emptied, found again by index in the new list, then converted to a view row because the
	 * sorter may reorder rows.
	 */
	private void refresh() {
		AENodeDataPoint selectedDataPoint = null;
		int selectedRow = getMainSelectedRow();

		if(selectedRow >= 0) {
			selectedDataPoint = dataPointsDisplayed.get(selectedRow);
		}
		ArrayList<AENodeDataPoint> dataPoints = getDataPointsUnderSelection();
		final ArrayList<AENodeDataPoint> filteredDataPoints = filterDataPoints(dataPoints);
		setDataPointTableData(filteredDataPoints);
		eNodeGUIDiagnosticsPanel.setInterestedDataPoints(filteredDataPoints);

		// Stays -1 when the remembered point is gone, so no row of the rebuilt table is picked.
		int selectionIndex = -1;

		for(int index = 0; index < dataPointsDisplayed.size(); index++) {
			AENodeDataPoint dataPoint = dataPointsDisplayed.get(index);

			if(selectedDataPoint == dataPoint) {
				selectionIndex = index;
				break;
			}
		}
		if(selectionIndex != -1) {
			selectionIndex = jTableDataPointsBulk.convertRowIndexToView(selectionIndex);
		}
		jTableDataPointsBulk.getSelectionModel().setSelectionInterval(selectionIndex, selectionIndex);
		// Called directly because setting a selection equal to the current one fires no event, yet
		// the mapped table must be rebuilt for the new rows; the listener never reads its event,
		// so null is accepted.
		dataPointsTableListSelectionListener.valueChanged(null);
		// Applied on every refresh, so header reordering stays off for both tables.
		disableTableDrag();
	}

	private void disableTableDrag() {
		jTableDataPointsBulk.getTableHeader().setReorderingAllowed(false);
		jTableDataPointsMapped.getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * A null exchange type passes and protocol nodes are rejected. Any other constant not listed
	 * here throws, so a new exchange type has to be added to this switch.
	 */
	private boolean fitsFilterExchangeType(AENodeDataPoint dataPoint) {
		if(dataPoint.getExchangeType() == null) return true;

		switch(dataPoint.getExchangeType()) {
			case DATA:
				return jCheckBoxFilterData.getModel().isSelected();
			case COMMAND_SINGLE_STAGE:
				return jCheckBoxFilterCommand.getModel().isSelected();
			case COMMAND_MULTI_STAGE:
				return jCheckBoxFilter3StageCommand.getModel().isSelected();
			case PROTCOL_NODE:
				return false;
		}
		throw new RuntimeException("Unknown exchange type " + dataPoint.getExchangeType());
	}

	/**
	 * Real points are governed by the Client box and all other points by the Server box.
	 */
	private boolean fitsFilterClientServerType(AENodeDataPoint dataPoint) {
		return dataPoint.isRealPoint() ? jCheckBoxFilterClient.getModel().isSelected() : jCheckBoxFilterServer.getModel().isSelected();
	}

	/**
	 * A null data type passes; each listed type is tied to one check box, and a type not listed
	 * throws.
	 */
	private boolean fitsFilterDataType(AENodeDataPoint dataPoint) {
		if(dataPoint.getDataType() == null) return true;

		switch(dataPoint.getDataType()) {
			case SINGLE_BIT:
				return jCheckBoxFilter1bit.getModel().isSelected();
			case DOUBLE_BIT:
				return jCheckBoxFilter2bit.getModel().isSelected();
			case SIGNED_8:
				return jCheckBoxFilter8bitSigned.getModel().isSelected();
			case UNSIGNED_8:
				return jCheckBoxFilter8bitUnsigned.getModel().isSelected();
			case SIGNED_16:
				return jCheckBoxFilter16bitSigned.getModel().isSelected();
			case UNSIGNED_16:
				return jCheckBoxFilter16bitUnsigned.getModel().isSelected();
			case SIGNED_32:
				return jCheckBoxFilter32bitSigned.getModel().isSelected();
			case UNSIGNED_32:
				return jCheckBoxFilter32bitUnsigned.getModel().isSelected();
			case FLOAT_32:
				return jCheckBox32bitFloat.getModel().isSelected();
			case SIGNED_64:
				return jCheckBoxFilter64bitSigned.getModel().isSelected();
			case UNSIGNED_64:
				return jCheckBoxFilter64bitUnsigned.getModel().isSelected();
		}
		throw new RuntimeException("Unknown data type " + dataPoint.getDataType());
	}

	/**
	 * Keeps a point only if it passes all three filters, checked in order with short-circuit
	 * evaluation; the input order is preserved.
	 */
	private ArrayList<AENodeDataPoint> filterDataPoints(ArrayList<? extends AENodeDataPoint> dataPoints) {
		ArrayList<AENodeDataPoint> filteredPoints = new ArrayList<>();

		for(AENodeDataPoint dataPoint : dataPoints) {
			if(fitsFilterExchangeType(dataPoint) && fitsFilterClientServerType(dataPoint) && fitsFilterDataType(dataPoint)) {
				filteredPoints.add(dataPoint);
			}

		}
		return filteredPoints;
	}

	/**
	 * Collects points from the selected node and all its descendants in preorder, taking them only
	 * from module nodes; no selection gives an empty list.
	 */
	private ArrayList<AENodeDataPoint> getDataPointsUnderSelection() {
		ArrayList<AENodeDataPoint> dataPointList = new ArrayList<>();

		if(jTree.getSelectionPath() == null) {
			return dataPointList;
		}
		ENodeTreeNode selectedTreeNode = (ENodeTreeNode) jTree.getSelectionPath().getLastPathComponent();

		@SuppressWarnings("unchecked")
		Enumeration<TreeNode> enumeration = selectedTreeNode.preorderEnumeration();

		while(enumeration.hasMoreElements()) {
			ENodeTreeNode treeNode = (ENodeTreeNode) enumeration.nextElement();

			if(treeNode.isModule()) {
				dataPointList.addAll(treeNode.getENodeModule().getDataPoints());
			}
		}
		return dataPointList;
	}

	/**
	 * Model index of the first selected bulk row, or -1; with several rows selected, only the
	 * lowest view row counts.
	 */
	private int getMainSelectedRow() {
		int row = jTableDataPointsBulk.getSelectedRow();

		if(row >= 0) {
			return jTableDataPointsBulk.convertRowIndexToModel(row);
		}

		return -1;
	}

	/**
	 * Opens the add-references window for the selected bulk point, passing the panel's tree and
	 * database. The tables refresh when that window reports it is closing, so new mappings and map
	 * counts appear.
	 */
	private void doAddMapping() {
		int row = getMainSelectedRow();

		if(row >= 0) {
			AENodeDataPoint selectedPoint = dataPointsDisplayed.get(row);
			ENodeGUIDataPointAddReferences window = new ENodeGUIDataPointAddReferences(parentWindow, this.eNodeADHGroupManager, this.eNodeDataPointsDatabase, jTree, selectedPoint);
			window.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					refresh();
				}
			});
			window.setVisible(true);
		}
	}

	/**
	 * With exactly one mapped row, that row is selected first so Delete works without picking it.
	 * Nothing is removed unless a bulk row and at least one mapped row are selected.
	 */
	private void doRemoveMapping() {
		final int mainRow = getMainSelectedRow();
		
		if(jTableDataPointsMapped.getRowCount() == 1) {
			jTableDataPointsMapped.getSelectionModel().setSelectionInterval(0, 0);
		}
		final int[] mappedRows = jTableDataPointsMapped.getSelectedRows();
		
		if(mainRow >= 0 && mappedRows.length > 0) {
			AENodeDataPoint selectedPoint = dataPointsDisplayed.get(mainRow);

			// Going from the last selected row down keeps lower indices pointing at the same
			// points even if removing a mapping shrinks the displayed list.
			for(int mappedRowIndex = mappedRows.length - 1; mappedRowIndex >= 0; mappedRowIndex--) {
				int mappedRow = mappedRows[mappedRowIndex];
				AENodeDataPoint mappedPoint = mappedDataPointsDisplayed.get(mappedRow);

				eNodeDataPointsDatabase.removeMapping(selectedPoint, mappedPoint);
			}

			// One refresh after all removals updates the map counts and rebuilds the mapped table.
			refresh();
		}
	}

	/**
	 * Model row i is filled from element i of the list, which is what lets dataPointsDisplayed be
	 * indexed by model row. allRowsChanged makes the sorter re-sort the new rows.
	 */
	private void setDataPointTableData(ArrayList<AENodeDataPoint> dataPointList) {
		clearTable(jTableDataPointsBulk);
		// Assigned before rows are added because setTableRow calls showLiveValue, which looks rows
		// up in this list.
		dataPointsDisplayed = dataPointList;

		for(AENodeDataPoint dataPoint : dataPointList) {
			addTableRow(jTableDataPointsBulk, dataPoint);
		}
		jTableDataPointsBulk.getRowSorter().allRowsChanged();
	}

	/**
	 * Grows the model by one empty row and fills it, so tableIndex is the new last row.
	 */
	private void addTableRow(JTable table, AENodeDataPoint dataPoint) {
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		int tableIndex = tableModel.getRowCount();
		
		tableModel.setRowCount(tableIndex + 1);
		setTableRow(table, dataPoint, tableIndex);
	}

	/**
	 * Writes model columns 0 to 6 in order through the column counter: the hidden I/O text lands
	 * in column 3, and showLiveValue fills column 7. The renderer of the table being filled
	 * records the row's colour and tooltip.
	 */
	private void setTableRow(JTable table, AENodeDataPoint dataPoint, int tableIndex) {
		final DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		final ENodeTableCellRenderer tableCellRenderer = table == jTableDataPointsBulk ? bulkTableCellRenderer : mappedTableCellRenderer;
		int column = 0;
		boolean isReceive = dataPoint.isRealPoint();
		int mapCount = dataPoint.getMappedCount();

		// Position in allDataPointsList, or -1 from indexOf when the point is not in that
		// snapshot.
		tableModel.setValueAt(allDataPointsList.indexOf(dataPoint), tableIndex, column++);
		tableModel.setValueAt(dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise(), tableIndex, column++);
		tableModel.setValueAt(dataPoint.getTagName(), tableIndex, column++);
		tableModel.setValueAt(isReceive ? "created" : "reference", tableIndex, column++);
		tableModel.setValueAt(dataPoint.getExchangeType(), tableIndex, column++);
		tableCellRenderer.setupRowColourAndTooltip(tableIndex, dataPoint);
		tableModel.setValueAt(dataPoint.getDataType(), tableIndex, column++);
		// Negative counts show as 0: a count of 3 shows 3, a count of -1 shows 0.
		tableModel.setValueAt(mapCount > 0 ? mapCount : 0, tableIndex, column++);
		showLiveValue(dataPoint);
	}

	/**
	 * A reference shows the value of the point it refers to, because packets are keyed by real
	 * point. The cell gets the representation of the newest packet, or null when none is stored,
	 * which clears any old value.
	 */
	private void showLiveValue(AENodeDataPoint dataPoint) {
		// A model row of the bulk table, so it is written through the model; -1 means the point is
		// not in the bulk table and that cell is skipped.
		int rowIndex = dataPointsDisplayed.indexOf(dataPoint);
		ENodeDataPoint realPoint = dataPoint.isRealPoint() ? dataPoint.asRealPoint() : dataPoint.asReference().getReference();
		ArrayList<DiagnosticResponseDatabaseData> packetList = dataPointPackets.get(realPoint);
		DiagnosticResponseDatabaseData lastDataPacket = packetList == null || packetList.isEmpty() ? null : packetList.get(packetList.size() - 1);

		if(rowIndex >= 0) {
			Object value = lastDataPacket == null ? null : lastDataPacket.getDataPointValueRepresentation();
			jTableDataPointsBulk.getModel().setValueAt(value, rowIndex, LIVE_VALUE_COLUMN);
		}
		// mappedDataPointsDisplayed is assigned before the mapped rows are added one by one, so an
		// index at or past the current row count is skipped until its row exists.
		int mappedRowIndex = mappedDataPointsDisplayed == null ? -1 : mappedDataPointsDisplayed.indexOf(dataPoint);
		if(mappedRowIndex >= 0 && mappedRowIndex < jTableDataPointsMapped.getModel().getRowCount()) {
			jTableDataPointsMapped.getModel().setValueAt(lastDataPacket == null ? null : lastDataPacket.getDataPointValueRepresentation(), mappedRowIndex, LIVE_VALUE_COLUMN);
		}
	}

	/**
	 * Setting the row count to 0 removes every row, and with them any row selection.
	 */
	private void clearTable(JTable table) {
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		tableModel.setRowCount(0);
	}

	/**
	 * Builds an HTML label of the tag in code style followed by a direction phrase. A real data
	 * point sends updates and a real command receives commands. Among other points, a reference
	 * command with a target sends a command, while a reference data point, whose condition fails
	 * the middle branch, falls to the last branch and receives updates.
	 */
	static public String getLabelDescriptionMapOut(AENodeDataPoint dataPoint, ResourceBundle bundle) {
		String mapDescription = "<html><code>" + dataPoint.getTagName() + "  </code> ";

		if(dataPoint.isRealPoint() && dataPoint.isData()) {
			mapDescription += bundle.getString("mapDescriptionSendsUpdatesTo");
		} else if(dataPoint.isRealPoint() && dataPoint.isCommand()) {
			mapDescription += bundle.getString("mapDescriptionReceivesCommandsFrom");
		} else if(dataPoint.asReference().hasReference() && (!dataPoint.isReference() || !dataPoint.isData())) {
			if(dataPoint.isReference() && dataPoint.isCommand()) {
				mapDescription += bundle.getString("mapDescriptionSendsCommandTo");
			}
		} else {
			mapDescription += bundle.getString("mapDescriptionReceivesUpdateFrom");
		}
		mapDescription += "</html>";
		return mapDescription;
	}

	/**
	 * Rebuilds the mapped table for the selected bulk point and restyles the tree: the owner's
	 * path is bold and each mapped point's owner path italic. With no selection the mapped table
	 * stays empty and the description shows a placeholder.
	 */
	private ListSelectionListener dataPointsTableListSelectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			int row = getMainSelectedRow();

			clearTable(jTableDataPointsMapped);
			eNodeTreeNodeRenderer.clearPathStyles();

			if(row >= 0) {
				AENodeDataPoint dataPoint = dataPointsDisplayed.get(row);
				ENodeTreeNode rootTreeNode = (ENodeTreeNode) jTree.getModel().getRoot();

				ENodeTreeNode treeNodeOwner = ENodeHelper.findTreeNodeOwner(dataPoint, rootTreeNode);
				
				eNodeTreeNodeRenderer.setBoldPathTo(treeNodeOwner);
				jLabelMapDescription.setText(getLabelDescriptionMapOut(dataPoint, eNodeBundle));
				// The list is sorted by tree order of owner modules before rows are added, so row
				// i of the mapped table matches element i here.
				mappedDataPointsDisplayed = dataPoint.getMappedList();

				Collections.sort(mappedDataPointsDisplayed, mappedPointListOrderer);
				for(AENodeDataPoint pointMapped : mappedDataPointsDisplayed) {
					addTableRow(jTableDataPointsMapped, pointMapped);
					eNodeTreeNodeRenderer.addItalicPathTo(ENodeHelper.findTreeNodeOwner(pointMapped, rootTreeNode));
				}
				// The mapped table fills the viewport only for real points.
				jTableDataPointsMapped.setFillsViewportHeight(dataPoint.isRealPoint());
			} else {
				jTableDataPointsMapped.setFillsViewportHeight(true);
				jLabelMapDescription.setText("---");
			}

			// Reloads the tree with its selection listener detached, so the new path styles are
			// drawn without triggering refresh.
			reloadTree();
			revalidate();
			repaint();
		}
	};

	/**
	 * Orders points by where their owner module falls in the module descendants of the root,
	 * recomputed on each comparison. A module not found gives -1 and sorts first; example: owners
	 * at 2 and 5 give -3, so p1 comes first. The subtraction cannot overflow because both values
	 * lie between -1 and the list size.
	 */
	private Comparator<AENodeDataPoint> mappedPointListOrderer = new Comparator<AENodeDataPoint>() {
		@Override
		public int compare(AENodeDataPoint p1, AENodeDataPoint p2) {

			// If comparison is slow, we can add a flag to track whether this
			// changes with the topology of the tree.
			ArrayList<IENodeModule> moduleDescendants = ENodeHelper.getModuleDescendants((ENodeTreeNode) jTree.getModel().getRoot());

			int index1 = moduleDescendants.indexOf(p1.getOwnerModule());
			int index2 = moduleDescendants.indexOf(p2.getOwnerModule());

			return index1 - index2;
		}
	};

	/**
	 * Widget fields created by initComponents; the constructor reads them, so it calls
	 * initComponents before anything else.
	 */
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

	/**
	 * Builds and lays out every widget: the tree scroll pane on the left of jSplitPane1, and on
	 * the right the main panel with a vertical split of bulk table over the bottom tabs, plus the
	 * collapsible filter pane at its east edge. Most texts come from eNodeBundle.
	 */
	private void initComponents() {
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPaneLeft = new javax.swing.JScrollPane();
		jPanel1 = new javax.swing.JPanel();
		jPanelMain = new javax.swing.JPanel();
		jSplitPaneMain = new javax.swing.JSplitPane();
		jPanelMainTop = new javax.swing.JPanel();
		jScrollPane4 = new javax.swing.JScrollPane();
		jTableDataPointsBulk = new javax.swing.JTable();
		jTabbedPaneMainBottom = new javax.swing.JTabbedPane();
		jPanel3 = new javax.swing.JPanel();
		jLabelMapDescription = new javax.swing.JLabel();
		jScrollPane5 = new javax.swing.JScrollPane();
		jTableDataPointsMapped = new javax.swing.JTable();
		jPanel5 = new javax.swing.JPanel();
		jPanelRight = new javax.swing.JPanel();
		jButtonShowFilters = new BasicArrowButton(BasicArrowButton.EAST);
		jScrollPaneFilterPane = new javax.swing.JScrollPane();
		jPanelFilterPanel = new javax.swing.JPanel();
		jPanelExchangeType = new javax.swing.JPanel();
		jCheckBoxFilterData = new javax.swing.JCheckBox();
		jCheckBoxFilterCommand = new javax.swing.JCheckBox();
		jCheckBoxFilter3StageCommand = new javax.swing.JCheckBox();
		jPanelADHClientServerPointType = new javax.swing.JPanel();
		jCheckBoxFilterClient = new javax.swing.JCheckBox();
		jCheckBoxFilterServer = new javax.swing.JCheckBox();
		jPanelDataType = new javax.swing.JPanel();
		jCheckBoxFilter1bit = new javax.swing.JCheckBox();
		jCheckBoxFilter2bit = new javax.swing.JCheckBox();
		jCheckBoxFilter8bitUnsigned = new javax.swing.JCheckBox();
		jCheckBoxFilter8bitSigned = new javax.swing.JCheckBox();
		jCheckBoxFilter16bitSigned = new javax.swing.JCheckBox();
		jCheckBoxFilter16bitUnsigned = new javax.swing.JCheckBox();
		jCheckBoxFilter32bitSigned = new javax.swing.JCheckBox();
		jCheckBoxFilter32bitUnsigned = new javax.swing.JCheckBox();
		jCheckBoxFilterDataTypeSelectAll = new javax.swing.JCheckBox();
		jSeparator1 = new javax.swing.JSeparator();
		jCheckBox32bitFloat = new javax.swing.JCheckBox();
		jCheckBoxFilter64bitSigned = new javax.swing.JCheckBox();
		jCheckBoxFilter64bitUnsigned = new javax.swing.JCheckBox();
		jPanel2 = new javax.swing.JPanel();
		jLabelLegendClient = new javax.swing.JLabel();
		jLabelLegendServer = new javax.swing.JLabel();

		// The tree pane starts 200 pixels wide with a 2-pixel divider.
		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setDividerSize(2);
		jSplitPane1.setPreferredSize(new java.awt.Dimension(1200, 600));

		jScrollPaneLeft.setMinimumSize(new java.awt.Dimension(50, 23));
		jScrollPaneLeft.setPreferredSize(new java.awt.Dimension(200, 700));
		jSplitPane1.setLeftComponent(jScrollPaneLeft);

		jPanel1.setPreferredSize(new java.awt.Dimension(954, 700));
		jPanel1.setLayout(new java.awt.BorderLayout());

		jPanelMain.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
		jPanelMain.setPreferredSize(new java.awt.Dimension(674, 600));

		// Resize weight 1.0 gives all extra height to the bulk table, so the bottom tabs keep the
		// height the tab change listener sets when the panel grows.
		jSplitPaneMain.setDividerLocation(480);
		jSplitPaneMain.setDividerSize(4);
		jSplitPaneMain.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jSplitPaneMain.setResizeWeight(1.0);
		jSplitPaneMain.setContinuousLayout(true);
		jSplitPaneMain.setDoubleBuffered(true);

		jPanelMainTop.setMinimumSize(new java.awt.Dimension(100, 100));

		jScrollPane4.setMinimumSize(new java.awt.Dimension(23, 50));

		// Starts with one blank row that the first refresh clears. Columns 0 and 6 report Integer
		// so the row sorter compares them as numbers, and every cell is read-only.
		jTableDataPointsBulk.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null, null, null, null, null } },
				new String[] { "Data Index", "Application", "Tag", "I/O", "Exchange Type", "Data Type", "Map Count", "Live Value" }) {
			Class[] types = new Class[] { java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Integer.class, java.lang.Object.class };
			boolean[] canEdit = new boolean[] { false, false, false, false, false, false, false, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableDataPointsBulk.setFillsViewportHeight(true);
		jTableDataPointsBulk.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 1600));
		jTableDataPointsBulk.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPane4.setViewportView(jTableDataPointsBulk);
		// Header texts are replaced with bundle strings; the guard skips this only for an empty
		// column model.
		if (jTableDataPointsBulk.getColumnModel().getColumnCount() > 0) {
			jTableDataPointsBulk.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title0"));
			jTableDataPointsBulk.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title1"));
			jTableDataPointsBulk.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title2"));
			jTableDataPointsBulk.getColumnModel().getColumn(3).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title3"));
			jTableDataPointsBulk.getColumnModel().getColumn(4).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title4"));
			jTableDataPointsBulk.getColumnModel().getColumn(5).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title5"));
			jTableDataPointsBulk.getColumnModel().getColumn(6).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title6"));
			jTableDataPointsBulk.getColumnModel().getColumn(7).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsBulk.columnModel.title7"));
		}

		javax.swing.GroupLayout jPanelMainTopLayout = new javax.swing.GroupLayout(jPanelMainTop);
		jPanelMainTop.setLayout(jPanelMainTopLayout);
		jPanelMainTopLayout.setHorizontalGroup(jPanelMainTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelMainTopLayout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE).addContainerGap()));
		jPanelMainTopLayout.setVerticalGroup(jPanelMainTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelMainTopLayout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE).addContainerGap()));

		jSplitPaneMain.setTopComponent(jPanelMainTop);

		jTabbedPaneMainBottom.setMinimumSize(new java.awt.Dimension(100, 120));

		// A background colour is set, but with opaque false it is not painted.
		jPanel3.setBackground(new java.awt.Color(255, 153, 153));
		jPanel3.setOpaque(false);

		jLabelMapDescription.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jLabelMapDescription.text"));

		// Starts with two blank rows, cleared by the first call of the bulk selection listener;
		// same columns, types and read-only cells as the bulk model.
		jTableDataPointsMapped.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null, null, null, null, null }, { null, null, null, null, null, null, null, null } },
				new String[] { "Data Index", "Application", "Tag", "I/O", "Exchange Type", "Data Type", "Map Count", "Live Value" }) {
			Class[] types = new Class[] { java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Integer.class, java.lang.Object.class };
			boolean[] canEdit = new boolean[] { false, false, false, false, false, false, false, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableDataPointsMapped.setFillsViewportHeight(true);
		jScrollPane5.setViewportView(jTableDataPointsMapped);
		if (jTableDataPointsMapped.getColumnModel().getColumnCount() > 0) {
			jTableDataPointsMapped.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title0"));
			jTableDataPointsMapped.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title1"));
			jTableDataPointsMapped.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title2"));
			jTableDataPointsMapped.getColumnModel().getColumn(3).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title3"));
			jTableDataPointsMapped.getColumnModel().getColumn(4).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title4"));
			jTableDataPointsMapped.getColumnModel().getColumn(5).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title5"));
			jTableDataPointsMapped.getColumnModel().getColumn(6).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title6"));
			jTableDataPointsMapped.getColumnModel().getColumn(7).setHeaderValue(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jTableDataPointsMapped.columnModel.title7"));
		}

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 789, Short.MAX_VALUE)
								.addGroup(jPanel3Layout.createSequentialGroup().addComponent(jLabelMapDescription, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap()));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addComponent(jLabelMapDescription, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE).addContainerGap()));

		jTabbedPaneMainBottom.addTab(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanel3.TabConstraints.tabTitle"), jPanel3);

		// Empty placeholder for the second tab; the constructor empties it and puts the
		// diagnostics panel in it.
		jPanel5.setOpaque(false);

		javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 809, Short.MAX_VALUE));
		jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));

		jTabbedPaneMainBottom.addTab(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanel5.TabConstraints.tabTitle"), jPanel5);

		jSplitPaneMain.setRightComponent(jTabbedPaneMainBottom);

		javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
		jPanelMain.setLayout(jPanelMainLayout);
		jPanelMainLayout.setHorizontalGroup(jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jSplitPaneMain));
		jPanelMainLayout.setVerticalGroup(jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jSplitPaneMain));

		jPanel1.add(jPanelMain, java.awt.BorderLayout.CENTER);

		jPanelRight.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
		jPanelRight.setLayout(new java.awt.BorderLayout());

		// The button was created as a BasicArrowButton pointing east; doToggleShowFilterPanel
		// casts it to change that direction.
		jButtonShowFilters.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jButtonShowFilters.text"));
		jButtonShowFilters.setFocusable(false);
		jButtonShowFilters.setMargin(new java.awt.Insets(2, 2, 2, 2));
		jButtonShowFilters.setRequestFocusEnabled(false);
		jButtonShowFilters.setRolloverEnabled(false);
		jPanelRight.add(jButtonShowFilters, java.awt.BorderLayout.WEST);

		jPanelExchangeType.setBorder(javax.swing.BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanelExchangeType.border.title")));

		// Exchange-type boxes start checked so no point is filtered out at first.
		jCheckBoxFilterData.setSelected(true);
		jCheckBoxFilterData.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterData.text"));

		jCheckBoxFilterCommand.setSelected(true);
		jCheckBoxFilterCommand.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterCommand.text"));
		// This tooltip text is looked up in a bundle loaded by name here rather than through
		// eNodeBundle.
		ResourceBundle bundle = java.util.ResourceBundle.getBundle("rentaNix/resources/ENodeBundle"); // NOI18N
		jCheckBoxFilterCommand.setToolTipText(bundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterCommand.toolTipText")); // NOI18N

		jCheckBoxFilter3StageCommand.setSelected(true);
		jCheckBoxFilter3StageCommand.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilter3StageCommand.text"));

		javax.swing.GroupLayout jPanelExchangeTypeLayout = new javax.swing.GroupLayout(jPanelExchangeType);
		jPanelExchangeType.setLayout(jPanelExchangeTypeLayout);
		jPanelExchangeTypeLayout.setHorizontalGroup(jPanelExchangeTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelExchangeTypeLayout.createSequentialGroup().addContainerGap()
						.addGroup(jPanelExchangeTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jCheckBoxFilterData).addComponent(jCheckBoxFilterCommand).addComponent(jCheckBoxFilter3StageCommand))
						.addContainerGap(-1, Short.MAX_VALUE)));
		jPanelExchangeTypeLayout.setVerticalGroup(jPanelExchangeTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelExchangeTypeLayout.createSequentialGroup()
				.addComponent(jCheckBoxFilterData).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilterCommand).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilter3StageCommand)));

		// The multi-stage command box is hidden but stays checked, so multi-stage command points
		// still pass fitsFilterExchangeType.
		jCheckBoxFilter3StageCommand.setVisible(false);

		jPanelADHClientServerPointType.setBorder(javax.swing.BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanelADHClientServerPointType.border.title")));

		jCheckBoxFilterClient.setSelected(true);
		jCheckBoxFilterClient.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterClient.text"));

		jCheckBoxFilterServer.setSelected(true);
		jCheckBoxFilterServer.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterServer.text"));

		javax.swing.GroupLayout jPanelADHClientServerPointTypeLayout = new javax.swing.GroupLayout(jPanelADHClientServerPointType);
		jPanelADHClientServerPointType.setLayout(jPanelADHClientServerPointTypeLayout);
		jPanelADHClientServerPointTypeLayout.setHorizontalGroup(jPanelADHClientServerPointTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelADHClientServerPointTypeLayout.createSequentialGroup().addContainerGap()
				.addGroup(jPanelADHClientServerPointTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jCheckBoxFilterClient).addComponent(jCheckBoxFilterServer)).addContainerGap(-1, Short.MAX_VALUE)));
		jPanelADHClientServerPointTypeLayout.setVerticalGroup(jPanelADHClientServerPointTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelADHClientServerPointTypeLayout.createSequentialGroup().addComponent(jCheckBoxFilterClient).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilterServer)));

		jPanelDataType.setBorder(javax.swing.BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanelDataType.border.title")));

		// Data-type boxes start checked, matching select-all; the constructor replaces these texts
		// with each data type's toString text.
		jCheckBoxFilter1bit.setSelected(true);
		jCheckBoxFilter1bit.setText("Single point");

		jCheckBoxFilter2bit.setSelected(true);
		jCheckBoxFilter2bit.setText("Double Point");

		jCheckBoxFilter8bitUnsigned.setSelected(true);
		jCheckBoxFilter8bitUnsigned.setText("Unsigned 8");

		jCheckBoxFilter8bitSigned.setSelected(true);
		jCheckBoxFilter8bitSigned.setText("Integer 8");

		jCheckBoxFilter16bitSigned.setSelected(true);
		jCheckBoxFilter16bitSigned.setText("Integer 16");

		jCheckBoxFilter16bitUnsigned.setSelected(true);
		jCheckBoxFilter16bitUnsigned.setText("Unsigned 16");

		jCheckBoxFilter32bitSigned.setSelected(true);
		jCheckBoxFilter32bitSigned.setText("Integer 32");

		jCheckBoxFilter32bitUnsigned.setSelected(true);
		jCheckBoxFilter32bitUnsigned.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilter32bitUnsigned.text"));

		jCheckBoxFilterDataTypeSelectAll.setSelected(true);
		jCheckBoxFilterDataTypeSelectAll.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilterDataTypeSelectAll.text"));

		jCheckBox32bitFloat.setSelected(true);
		jCheckBox32bitFloat.setText("Float 32");

		jCheckBoxFilter64bitSigned.setSelected(true);
		jCheckBoxFilter64bitSigned.setText("Integer 64");

		jCheckBoxFilter64bitUnsigned.setSelected(true);
		jCheckBoxFilter64bitUnsigned.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jCheckBoxFilter64bitUnsigned.text"));

		javax.swing.GroupLayout jPanelDataTypeLayout = new javax.swing.GroupLayout(jPanelDataType);
		jPanelDataType.setLayout(jPanelDataTypeLayout);
		jPanelDataTypeLayout.setHorizontalGroup(jPanelDataTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
				.addGroup(jPanelDataTypeLayout.createSequentialGroup().addGroup(jPanelDataTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelDataTypeLayout.createSequentialGroup().addGap(6, 6, 6).addGroup(jPanelDataTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jCheckBox32bitFloat).addComponent(jCheckBoxFilter32bitUnsigned).addComponent(jCheckBoxFilter1bit).addComponent(jCheckBoxFilter2bit).addComponent(jCheckBoxFilter8bitSigned)
								.addComponent(jCheckBoxFilter8bitUnsigned).addComponent(jCheckBoxFilter16bitUnsigned).addComponent(jCheckBoxFilter16bitSigned).addComponent(jCheckBoxFilter32bitSigned)
								.addComponent(jCheckBoxFilter64bitUnsigned).addComponent(jCheckBoxFilter64bitSigned)))
						.addGroup(jPanelDataTypeLayout.createSequentialGroup().addGap(6, 6, 6).addComponent(jCheckBoxFilterDataTypeSelectAll)))
						.addContainerGap(46, Short.MAX_VALUE)));
		jPanelDataTypeLayout.setVerticalGroup(jPanelDataTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelDataTypeLayout.createSequentialGroup().addContainerGap()
				.addComponent(jCheckBoxFilter1bit).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilter2bit).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilter8bitSigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilter8bitUnsigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilter16bitSigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilter16bitUnsigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilter32bitSigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilter32bitUnsigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilter64bitSigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxFilter64bitUnsigned).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBox32bitFloat).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 8, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxFilterDataTypeSelectAll).addContainerGap(-1, Short.MAX_VALUE)));

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jPanel2.border.title")));

		// Opaque is needed for the label backgrounds to show; the constructor later replaces these
		// colours with the renderer's.
		jLabelLegendClient.setBackground(new java.awt.Color(204, 204, 255));
		jLabelLegendClient.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelLegendClient.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jLabelLegendClient.text"));
		jLabelLegendClient.setOpaque(true);

		jLabelLegendServer.setBackground(new java.awt.Color(204, 255, 204));
		jLabelLegendServer.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelLegendServer.setText(eNodeBundle.getString("ENodeGUIADHConfigurationTabPanel.jLabelLegendServer.text"));
		jLabelLegendServer.setOpaque(true);

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabelLegendClient, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jLabelLegendServer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap()));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(jLabelLegendClient).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelLegendServer).addContainerGap(-1, Short.MAX_VALUE)));

		javax.swing.GroupLayout jPanelFilterPanelLayout = new javax.swing.GroupLayout(jPanelFilterPanel);
		jPanelFilterPanel.setLayout(jPanelFilterPanelLayout);
		jPanelFilterPanelLayout.setHorizontalGroup(jPanelFilterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelFilterPanelLayout.createSequentialGroup().addContainerGap()
				.addGroup(jPanelFilterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(jPanelADHClientServerPointType, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jPanelExchangeType, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanelDataType, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap(-1, Short.MAX_VALUE)));
		jPanelFilterPanelLayout.setVerticalGroup(jPanelFilterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelFilterPanelLayout.createSequentialGroup().addGap(13, 13, 13).addComponent(jPanelExchangeType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanelADHClientServerPointType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanelDataType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(-1, Short.MAX_VALUE)));

		// The filter panel sits in a scroll pane that the constructor stops from scrolling
		// sideways and that doToggleShowFilterPanel shows or hides.
		jScrollPaneFilterPane.setViewportView(jPanelFilterPanel);

		jPanelRight.add(jScrollPaneFilterPane, java.awt.BorderLayout.EAST);

		jPanel1.add(jPanelRight, java.awt.BorderLayout.EAST);

		jSplitPane1.setRightComponent(jPanel1);

		// The panel itself holds only jSplitPane1, stretched in both directions.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1225, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE));
	}
}
