/*
 * A modal Swing dialog that lets the user pick data points from a filtered module tree and a
 * checkbox table. It either collects real points that get new references for a module, or, when
 * built around an existing point, adds and removes that point's mappings in the points database as
 * each box is ticked. Picking a tree node triggers refreshBulkData, which runs filterPoints and
 * then setPointsBulk to fill the bulk table. Selecting a bulk row fills the mapped table. Ticking
 * column 1 reaches mapCheckBoxChanged through a table model listener and then triggers a full
 * refresh. Two listeners are swapped in and out so that programmatic fills and batch ticks do not
 * set off that refresh for every row. After the dialog closes, callers read generateReferences and
 * isMappingChanged.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Reference add dialogue. Can be used in 2 ways
 * 1 - For creating new references to a module - user just selects which points to add references to
 * 2 - For remapping an existing data-point - user selects the points it should be mapped with
 */
public class ENodeGUIDataPointAddReferences extends JDialog {

	private static final boolean WARN_REMOVE_REAL_MAP = true;
	/**
	 * When true, isBulkRowEditable still lets a row be ticked if doing so would take over another
	 * mapping, as long as a real point is being remapped and no real map would be lost.
	 */
	private static final boolean WARN_REMOVE_EXISTING_REFERENCE = true;

	// The tree of modules
	private final JTree jTree;
	// The list of real data-points that can be matched with, filtered based on the currently selected tree node
	private ArrayList<AENodeDataPoint> pointsBulk;
	/**
	 * Used for every "would this remove a mapping" query, and in remap mode it receives each
	 * addMapping and removeMapping call directly.
	 */
	private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
	// The selected real data-points to map to
	private final ArrayList<AENodeDataPoint> pointsToAddReferences;

	// The ENode module we are adding references to
	private final IENodeModule ownerModule;
	// Check if a data-point can be used to map with
	private final Function<AENodeDataPoint, Boolean> functionAcceptablePoint;

	// The specific data-point we are remapping
	// Can be a real data point when remapping child references
	// or a reference data-point when remapping an output that has a detached input reference
	private AENodeDataPoint inDataPoint = null;

	// Prepare real data-point table renderer
	private final ENodeTableCellRenderer bulkRendererBoolean;
	/**
	 * Renders the non-checkbox columns of the bulk table, and centres column 6, the map count.
	 */
	private final ENodeTableCellRenderer bulkRendererObject;
	// Prepare mapped real data-point table renderer
	private final ENodeTableCellRenderer mappedRendererObject;

	// Grab bundle string resources
	private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle(); 

	/**
	 * Set only when mapCheckBoxChanged actually adds or removes a mapping in the database;
	 * isMappingChanged exposes it.
	 */
	private boolean mappingChanged = false;
	/**
	 * Set only by the OK button. Without it, generateReferences returns an empty list.
	 */
	private boolean accepted = false;

	/**
	 * When false in new-reference mode, ticking a point first clears earlier picks, so
	 * pointsToAddReferences keeps at most one point. It starts from the module's singleSelectFlag,
	 * and the remap constructor overwrites it with inDataPoint.isRealPoint().
	 */
	private boolean canSelectManyMapping;
	/**
	 * The bulk table's own selection model, kept so the popup menu actions can test which rows are
	 * selected.
	 */
	private DefaultListSelectionModel selectionModel;
	private JPopupMenu popupMenu;
	private JMenuItem menuItemSelectCheck, menuItemSelectUncheck;
	/**
	 * Header renderer of column 1. Toggling it ticks or unticks every editable row at once.
	 */
	private CheckBoxHeader checkBoxHeader;
	private ItemListener itemListener;

	/**
	 * Index of the last row that setPointsBulk found mapped. It keeps its value between fills, and
	 * refreshBulkData uses it to preselect a row when nothing was selected before.
	 */
	int mappedRow = 0;

	/**
	 * Remap constructor: the other constructor builds the dialog with the point's owner module,
	 * and uses inDataPoint.canMapWith as the filter for candidate points.
	 */
	public ENodeGUIDataPointAddReferences(Window parent, ENodeADHGroupManager adhGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree, AENodeDataPoint inDataPoint) {
		this(parent, adhGroupManager, eNodeDataPointsDatabase, projectTree, inDataPoint.getOwnerModule(), other -> inDataPoint.canMapWith(other));

		// Ticking several candidates is allowed only when a real point is remapped; a reference
		// accepts one mapping here regardless of the module flag.
		canSelectManyMapping = inDataPoint.isRealPoint();

		// The delegated constructor has already filled the table while inDataPoint was still null;
		// the refresh at the end refills it in remap mode.
		this.inDataPoint = inDataPoint;

		if (inDataPoint.isRealPoint()) {
			jLabelAddReferenceSelect.setText(eNodeBundle.getString("addReferenceRemapReal"));
		} else {
			jLabelAddReferenceSelect.setText(eNodeBundle.getString("addReferenceRemapReference"));
		}
		this.setTitle(jLabelAddReferenceSelect.getText());
		// In this mode each tick edits the database at once (see mapCheckBoxChanged), and the
		// Cancel button is disabled.
		jButtonCancel.setEnabled(false);

		jPanelRequiredPointType.setVisible(true);

		ENodeDataPointDataType requiredDataType;
		ENodeDataPointExchangeType requiredExchangeType;
		// A reference shows the types it requires, while a real point shows its own data and
		// exchange types.
		if (this.inDataPoint.isReference()) {
			ENodeDataPointReference refPoint = inDataPoint.asReference();
			requiredDataType = refPoint.getRequiredDataType();
			requiredExchangeType = refPoint.getRequiredExchangeType();
		} else {
			requiredDataType = inDataPoint.getDataType();
			requiredExchangeType = inDataPoint.getExchangeType();
		}
		// A missing type hides both its caption and its value label.
		if (requiredDataType == null) {
			jLabelRequiredDataType.setVisible(false);
			jLabelRequiredDataTypeLabel.setVisible(false);
		} else {
			jLabelRequiredDataType.setText(requiredDataType.toString());
		}
		if (requiredExchangeType == null) {
			jLabelRequiredExchangeType.setVisible(false);
			jLabelRequiredExchangeTypeLabel.setVisible(false);
		} else {
			jLabelRequiredExchangeType.setText(requiredExchangeType.toString());
		}

		// The whole panel is hidden only when neither type is known.
		jPanelRequiredPointType.setVisible(requiredDataType != null || requiredExchangeType != null);

		refresh();
	}

	/**
	 * New-reference constructor. initComponents must run first, because every Swing field used
	 * below is created there.
	 */
	public ENodeGUIDataPointAddReferences(Window parent, ENodeADHGroupManager adhGroupManager, ENodeDataPointsDatabase eNodeDataPointsDatabase, JTree projectTree, IENodeModule ownerModule, Function<AENodeDataPoint, Boolean> functionAcceptablePoint) {
		super(parent);
		initComponents();

		jLabelAddReferenceSelect.setText(eNodeBundle.getString("addReferenceNewReferences"));
		this.setTitle(eNodeBundle.getString("addReferenceNewReferencesTitle"));

		this.ownerModule = ownerModule;
		this.functionAcceptablePoint = functionAcceptablePoint;
		this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;

		jPanelRequiredPointType.setVisible(false);

		// Rows are sized to the table font plus 5 pixels, so a 12-point font gives 17-pixel rows.
		jTableDataPointsBulk.setRowHeight(jTableDataPointsBulk.getFont().getSize() + 5);
		jTableDataPointsMapped.setRowHeight(jTableDataPointsMapped.getFont().getSize() + 5);

		// A module marked single-select may receive only one new reference from this dialog.
		if (ownerModule.getENodeModuleInformation().singleSelectFlag == false) {
			canSelectManyMapping = true;
		} else {
			canSelectManyMapping = false;
		}

		// Prepare custom renderers for checking if a data-point can be selected or mapped
		pointsBulk = new ArrayList<>();
		pointsToAddReferences = new ArrayList<>();
		bulkRendererBoolean = new ENodeTableCellRenderer(Boolean.class);
		bulkRendererObject = new ENodeTableCellRenderer(Object.class);
		bulkRendererObject.setColumnHorizontalAlignment(6, SwingConstants.CENTER);
		mappedRendererObject = new ENodeTableCellRenderer(Object.class);
		jTableDataPointsBulk.setDefaultRenderer(Object.class, bulkRendererObject);
		jTableDataPointsBulk.setDefaultRenderer(Boolean.class, bulkRendererBoolean);
		jTableDataPointsMapped.setDefaultRenderer(Object.class, mappedRendererObject);
		addCheckboxHeader();
		// Stop the user from selecting a checkbox if the data-point can't be selected
		// Use to override the default checkbox editor
		JCheckBox jCheckBoxEditorOfBulk = (JCheckBox) jTableDataPointsBulk.getDefaultEditor(Boolean.class).getTableCellEditorComponent(jTableDataPointsBulk, true, false, 0, 0);
		// The wrapper's initialEditor field is set while the anonymous editor is being built,
		// before setDefaultEditor replaces it, so it still holds the original default editor.
		// Returning null for a row that isBulkRowEditable rejects makes JTable refuse to start
		// editing, so the click leaves the checkbox as it was.
		jTableDataPointsBulk.setDefaultEditor(Boolean.class, new DefaultCellEditor(jCheckBoxEditorOfBulk) {
			private final TableCellEditor initialEditor = jTableDataPointsBulk.getDefaultEditor(Boolean.class);
			@Override
			public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column) {
				Component c = initialEditor.getTableCellEditorComponent(jtable, value, isSelected, row, column);
				if (isBulkRowEditable(row)) {
					return c;
				}
				return null;
			}
		});

		// Display just those tree nodes that have real points that can be selected in this dialogue
		jTree = adhGroupManager.getADHGroup(ownerModule).filterTree(projectTree);
		jTree.setCellRenderer(new ENodeTreeNodeRenderer(true));
		jScrollPaneTree.setViewportView(jTree);

		// Numbers every point under the filtered root in tree order. This number is shown as the
		// Data Index column and orders the result of generateReferences.
		ArrayList<AENodeDataPoint> pointsAll = ENodeHelper.getDataPointsOfDescendants((ENodeTreeNode) jTree.getModel().getRoot(), true);
		for (int i=0; i<pointsAll.size(); i++) {
			pointsAll.get(i)._gui_row = i;
		}

		// Listeners are attached only after the tree and tables are built, so the setup above does
		// not fire them.
		jTree.addTreeSelectionListener(treeSelectionListener);
		jTableDataPointsBulk.getSelectionModel().addListSelectionListener(bulkSelectionListener);
		jTableDataPointsBulk.getModel().addTableModelListener(bulkTableModelListener);

		// Dispatching WINDOW_CLOSING with DISPOSE_ON_CLOSE disposes the dialog; accepted is set
		// first, so generateReferences sees the OK press.
		jButtonOK.addActionListener(ae -> {
			accepted = true;
			ENodeGUIDataPointAddReferences.this.dispatchEvent(new WindowEvent(ENodeGUIDataPointAddReferences.this, WindowEvent.WINDOW_CLOSING));
		});
		jButtonCancel.addActionListener(ae -> {
			ENodeGUIDataPointAddReferences.this.dispatchEvent(new WindowEvent(ENodeGUIDataPointAddReferences.this, WindowEvent.WINDOW_CLOSING));
		});

		ENodeHelper.addEscapeCloseOperation(this);

		// The cast relies on JTable's default selection model being a DefaultListSelectionModel.
		selectionModel = (DefaultListSelectionModel) jTableDataPointsBulk.getSelectionModel();
		popupMenu = new JPopupMenu();
		menuItemSelectCheck = new JMenuItem(eNodeBundle.getString("ENodeGUIDataPointAddReferences.JMenuSelectCheck.text"));
		menuItemSelectUncheck = new JMenuItem(eNodeBundle.getString("ENodeGUIDataPointAddReferences.JMenuSelectUncheck.text"));

		menuItemSelectCheck.addActionListener(jButtonSelectCheckActionListener);
		menuItemSelectUncheck.addActionListener(jButtonSelectUncheckActionListener);

		popupMenu.add(menuItemSelectCheck);
		popupMenu.add(menuItemSelectUncheck);
		// The right-click menu ticks or unticks only the selected rows, using the same editable
		// checks as the header.
		jTableDataPointsBulk.setComponentPopupMenu(popupMenu);

		// Start with the root node selected
		this.jTree.setSelectionRow(0);

		refresh();
	}

	/**
	 * Installs the header checkbox on column 1. Its listener writes the new state into every
	 * editable row.
	 */
	private void addCheckboxHeader() {

		itemListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {

				// The normal listener is swapped out for the select listener while rows are
				// written. Each setValueAt still reaches mapCheckBoxChanged, but the table is not
				// refilled after every row, which would change the rows being looped over.
				boolean checked = (e.getStateChange() == ItemEvent.SELECTED);
				jTableDataPointsBulk.getModel().removeTableModelListener(bulkTableModelListener);
				jTableDataPointsBulk.getModel().addTableModelListener(bulkTableModelListenerForSelect);

				int y = jTableDataPointsBulk.getRowCount();
				for (int x = 0; x < y; x++) {
					if (isBulkRowEditable(x)) {
						jTableDataPointsBulk.setValueAt(new Boolean(checked), x, 1);
					}
				}

				jTableDataPointsBulk.getModel().removeTableModelListener(bulkTableModelListenerForSelect);
				jTableDataPointsBulk.getModel().addTableModelListener(bulkTableModelListener);
			}
		};

		checkBoxHeader = new CheckBoxHeader();
		checkBoxHeader.addItemListener(itemListener);
		jTableDataPointsBulk.getColumnModel().getColumn(1).setHeaderRenderer(checkBoxHeader);

	}

	/**
	 * Popup menu action that ticks the selected editable rows.
	 */
	private final ActionListener jButtonSelectCheckActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			actionSelectCheck(true);
		}
	};

	/**
	 * Popup menu action that unticks the selected editable rows.
	 */
	private final ActionListener jButtonSelectUncheckActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			actionSelectCheck(false);
		}
	};

	/**
	 * Only rows that are selected, editable and currently in the opposite state are changed. For
	 * example, with rows 2, 3 and 5 selected and row 3 already ticked, "check" writes rows 2 and 5
	 * only, so no redundant update events fire.
	 */
	private void actionSelectCheck(boolean isCheck) {
		ArrayList<Integer> tmpselect = new ArrayList<Integer>();

		for (int i = 0; i < jTableDataPointsBulk.getRowCount(); i++) {
			if (selectionModel.isSelectedIndex(i) && isBulkRowEditable(i)) {
				if ((boolean) jTableDataPointsBulk.getValueAt(i, 1) == !isCheck) {
					tmpselect.add(i);
				}
			}
		}

		// Same listener swap as the header checkbox, so each change is applied without a refill in
		// the middle of the loop.
		jTableDataPointsBulk.getModel().removeTableModelListener(bulkTableModelListener);
		jTableDataPointsBulk.getModel().addTableModelListener(bulkTableModelListenerForSelect);
		for (int j = 0; j < tmpselect.size(); j++) {
			jTableDataPointsBulk.setValueAt(isCheck, tmpselect.get(j), 1);
		}
		jTableDataPointsBulk.getModel().removeTableModelListener(bulkTableModelListenerForSelect);
		jTableDataPointsBulk.getModel().addTableModelListener(bulkTableModelListener);

		// Only the tree is reloaded here; the bulk table is not refilled.
		reloadTree();
		validate();
		repaint();
	}

	/**
	 * Applies map-column changes like bulkTableModelListener but skips refresh. It is registered
	 * only during batch edits, always in place of that listener.
	 */
	private final TableModelListener bulkTableModelListenerForSelect = new TableModelListener() {
		@Override
		public void tableChanged(TableModelEvent tme) {
			// Only react to updates of the map column
			if (tme.getType() == TableModelEvent.UPDATE) {
				int column = tme.getColumn();
				for (int row = tme.getFirstRow(); row <= tme.getLastRow(); row++) {
					// setValueAt reports the edited column, so only column 1 updates reach
					// mapCheckBoxChanged, once per row in the event's range.
					if (column == 1)
						mapCheckBoxChanged(row, column);
				}
			}
		}
	};

	private void clearSelections() {
		pointsToAddReferences.clear();
		refresh();
	}

	/**
	 * Rebuilds the whole view: tag label, tree, bulk table, mapped table and header checkbox.
	 */
	private void refresh() {
		jLabelTagName.setVisible(ownerModule.getENodeModuleInformation().singleSelectFlag);

		// Display the tag names if this module has them
		if (ownerModule.getENodeModuleInformation().singleSelectFlag) {
			jLabelTagName.setVisible(true);
			jLabelTagName.setText(ownerModule.getENodeModuleInformation().serverTagName);
		} else
			jLabelTagName.setVisible(false);

		// The tree is reloaded before the table so the restored tree selection decides which
		// points refreshBulkData lists.
		reloadTree();
		refreshBulkData();

		// If nothing is selected, refresh mapped table
		if (jTableDataPointsBulk.getSelectedRowCount() == 0) {
			((DefaultTableModel) this.jTableDataPointsMapped.getModel()).setRowCount(0);
		}

		validate();
		repaint();

		disableTableDrag();
	}

	/**
	 * Column indices such as 1 are used as view indices throughout, so column reordering is turned
	 * off to keep view column 1 as the map column.
	 */
	private void disableTableDrag() {
		// Stop the user from dragging the tables in the panels
		jTableDataPointsBulk.getTableHeader().setReorderingAllowed(false);
		jTableDataPointsMapped.getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Reloads the tree model while keeping its selection and expanded nodes. The selection
	 * listener is detached so the reload and the reselect do not refill the bulk table.
	 */
	private void reloadTree() {
		jTree.removeTreeSelectionListener(treeSelectionListener);

		// Preserve selection and expanded nodes across the reload
		TreePath selectedTreePath = jTree.getSelectionPath();
		// Expanded paths must be read before reload, which collapses the tree;
		// getExpandedDescendants may return null, hence the null check.
		ENodeTreeNode root = (ENodeTreeNode) jTree.getModel().getRoot();
		@SuppressWarnings("rawtypes")
		Enumeration expandedPaths = jTree.getExpandedDescendants(new TreePath(root.getPath()));
		((DefaultTreeModel) jTree.getModel()).reload();
		while ((expandedPaths != null) && expandedPaths.hasMoreElements()) {
			jTree.expandPath((TreePath) expandedPaths.nextElement());
		}
		// Clearing first means the selection is set again from scratch, even when the path is
		// unchanged.
		jTree.clearSelection();
		jTree.setSelectionPath(selectedTreePath);

		jTree.addTreeSelectionListener(treeSelectionListener);
	}

	/**
	 * Generate and return new references for the selected real points if the dialogue was accepted
	 */
	public ArrayList<ENodeDataPointReference> generateReferences() {
		ArrayList<ENodeDataPointReference> newReferences = new ArrayList<ENodeDataPointReference>();

		if (accepted) {

			pointsToAddReferences.sort((AENodeDataPoint p1, AENodeDataPoint p2) -> p1._gui_row - p2._gui_row);

			for (AENodeDataPoint selectedPoint : this.pointsToAddReferences) {
				newReferences.add(selectedPoint.asRealPoint().createNewMapping(ownerModule));
			}
		}
		return newReferences;
	}

	/**
	 * True if any mapping was added or removed in the database while the dialog was open.
	 */
	public boolean isMappingChanged() {
		return mappingChanged;
	}

	/**
	 * Refills the bulk table for the newly picked node, and detaches itself meanwhile so any tree
	 * selection events during the refill do not re-enter.
	 */
	private final TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
		@Override
		public void valueChanged(TreeSelectionEvent tse) {
			jTree.removeTreeSelectionListener(this);
			refreshBulkData();
			jTree.addTreeSelectionListener(this);
		}
	};

	/**
	 * Lists the acceptable points under the selected tree node, or nothing when no node is
	 * selected, and then updates the header checkbox.
	 */
	private void refreshBulkData() {

		// Remember last selected row
		int[] lastSelectedRows = jTableDataPointsBulk.getSelectedRows();
		// The point is looked up in the old list before setPointsBulk replaces it, because only
		// the point and not its row index survives the refill.
		AENodeDataPoint lastSelectedPoint = lastSelectedRows.length == 0 ? null : pointsBulk.get(lastSelectedRows[0]);

		if (jTree.getSelectionPath() != null) {
			ENodeTreeNode selectedTreeNode = (ENodeTreeNode) jTree.getSelectionPath().getLastPathComponent();
			ArrayList<AENodeDataPoint> pointsUnder = ENodeHelper.getDataPointsOfDescendants(selectedTreeNode, true);
		
			setPointsBulk(filterPoints(pointsUnder));

			jTableDataPointsBulk.clearSelection();

			if (lastSelectedPoint != null) {
				// Attempt to remember the previously selected row
				int newRow = pointsBulk.indexOf(lastSelectedPoint);
				jTableDataPointsBulk.getSelectionModel().addSelectionInterval(newRow, newRow);
			} else if (pointsBulk.size() > mappedRow) {
				// At start select the last mapped point.
				jTableDataPointsBulk.getSelectionModel().addSelectionInterval(mappedRow, mappedRow);
				jTableDataPointsBulk.scrollRectToVisible(new Rectangle(jTableDataPointsBulk.getCellRect(mappedRow, 0, true)));
			}
		} else
			setPointsBulk(new ArrayList<AENodeDataPoint>());

		refreshAllSelect();
	}

	/**
	 * The header is ticked only when the table has rows and every row, editable or not, is ticked;
	 * 3 rows with 2 ticked leave it unticked.
	 */
	private void refreshAllSelect() {
		// Check if all of the checkbox is already checked then refresh
		boolean allChecked = true;
		if (this.jTableDataPointsBulk.getRowCount() != 0) {
			int y = this.jTableDataPointsBulk.getRowCount();
			for (int x = 0; x < y; x++) {
				boolean ischecked = (boolean) this.jTableDataPointsBulk.getValueAt(x, 1);
				if (!ischecked) {
					allChecked = false;
					break;
				}
			}
			
		}else
			allChecked = false;
		// The item listener is removed so that setSelected only redraws the header and does not
		// tick or untick every row.
		checkBoxHeader.removeItemListener(itemListener);
		checkBoxHeader.setSelected(allChecked);
		checkBoxHeader.addItemListener(itemListener);
		repaint();
	}

	/**
	 * Every change of the bulk selection refills the mapped table.
	 */
	private final ListSelectionListener bulkSelectionListener = lse -> setMappedTableData();

	// Fills the mapped table with the points mapped to the selected row of the bulk table
	private void setMappedTableData() {
		int bulkRow = jTableDataPointsBulk.getSelectedRow();
		if (bulkRow >= 0) {
			ArrayList<? extends AENodeDataPoint> mappedPoints = pointsBulk.get(bulkRow).getMappedList();

			DefaultTableModel tableModel = (DefaultTableModel) jTableDataPointsMapped.getModel();
			tableModel.setRowCount(mappedPoints.size());
			for (int row = 0; row < mappedPoints.size(); row++) {
				AENodeDataPoint mappedPoint = mappedPoints.get(row);
				int column = 0;
				tableModel.setValueAt(mappedPoint._gui_row, row, column++);
				tableModel.setValueAt(mappedPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise(), row, column++);
				tableModel.setValueAt(mappedPoint.getMappedCount() == 0 ? "" : mappedPoint.getMappedCount(), row, column++);

				mappedRendererObject.setupRowColourAndTooltip(row, mappedPoint);
			}
		}
	}

	/**
	 * Reacts to user edits of column 1. It applies the change and then refreshes, so ticks,
	 * colours and the header are all recomputed from the new state.
	 */
	private final TableModelListener bulkTableModelListener = new TableModelListener() {
		@Override
		public void tableChanged(TableModelEvent tme) {
			// Only react to updates of the map column
			if (tme.getType() == TableModelEvent.UPDATE) {
				int column = tme.getColumn();

				for (int row = tme.getFirstRow(); row <= tme.getLastRow(); row++) {
					if (column == 1)
						mapCheckBoxChanged(row, column);
				}
				refresh();
			}
		}
	};

	/**
	 * With no inDataPoint, a tick adds the point to pointsToAddReferences once; in single-select
	 * mode, ticking A and then B keeps only B, and the refresh that follows shows A unticked. In
	 * remap mode, the database is changed only when the tick differs from the current mapping.
	 * Adding asks for confirmation when it would remove a real map or, for a real inDataPoint, an
	 * existing reference, while removing never asks.
	 */
	private void mapCheckBoxChanged(int row, int column) {

		TableModel tableModel = jTableDataPointsBulk.getModel();

		AENodeDataPoint dataPoint = pointsBulk.get(row);
		boolean newValueMap = (boolean) tableModel.getValueAt(row, column);

		if (inDataPoint == null) {
			// Selected a new mapping
			if (newValueMap) {
				if (pointsToAddReferences.contains(dataPoint) == false) {
					if (canSelectManyMapping == false) {
						pointsToAddReferences.clear();
					}
					pointsToAddReferences.add(dataPoint);
				}
			} else {
				if (pointsToAddReferences.contains(dataPoint))
					pointsToAddReferences.remove(dataPoint);
			}
		} else {

			// Mapping change
			boolean wasMapped = inDataPoint.isMappedWith(dataPoint);
			if (wasMapped != newValueMap) {
				boolean allowMappingChange;

				if (newValueMap) {
					if (eNodeDataPointsDatabase.addMappingWouldRemoveRealMap(inDataPoint, dataPoint)) {
						allowMappingChange = JOptionPane.showConfirmDialog(ENodeGUIDataPointAddReferences.this,
								eNodeBundle.getString("willReplaceMappingAskContinue"),
								eNodeBundle.getString("confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					} else if (inDataPoint.isRealPoint() && eNodeDataPointsDatabase.addMappingWouldRemoveExistingReference(inDataPoint, dataPoint)) {
						allowMappingChange = JOptionPane.showConfirmDialog(ENodeGUIDataPointAddReferences.this,
								eNodeBundle.getString("willReplaceMappingAskContinue"),
								eNodeBundle.getString("confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					} else {
						// Nothing would be replaced, so no confirm is needed
						allowMappingChange = true;
					}
				} else {
					allowMappingChange = true;
				}

				// If the user declines, the database is untouched, and the next refill resets the
				// tick from isMappedWith.
				if (allowMappingChange) {
					mappingChanged = true;
					if (newValueMap) {
						eNodeDataPointsDatabase.addMapping(inDataPoint, dataPoint);
					} else {
						eNodeDataPointsDatabase.removeMapping(inDataPoint, dataPoint);
					}
				}
			}
		}
	}

	/**
	 * A row shows ticked if it was collected in this dialog or is already mapped with inDataPoint.
	 */
	private boolean calculateIsMapped(AENodeDataPoint dataPoint) {
		return pointsToAddReferences.contains(dataPoint)
				|| (inDataPoint != null && inDataPoint.isMappedWith(dataPoint));
	}

	// Check if selecting a data-point removes another data-point from being selected
	private boolean selectingRowRemovesOthersMapping(int row) {
		AENodeDataPoint dataPoint = pointsBulk.get(row);

		if (inDataPoint == null) {
			return false;
		}

		if (calculateIsMapped(dataPoint))
			return false;

		if (inDataPoint.isReference()) {
			return eNodeDataPointsDatabase.addMappingWouldRemoveRealMap(inDataPoint, dataPoint);
		} else {
			return eNodeDataPointsDatabase.addMappingWouldRemoveMapping(inDataPoint, dataPoint);
		}
	}

	/**
	 * Change cell renderer to red and add a tool tip when another data-point
	 * will be removed when you click on a check-box
	 */
	private void setCheckboxRowColourAndTooltip(int row, ENodeTableCellRenderer renderer) {
		if (isBulkRowEditable(row)) {
			AENodeDataPoint dataPoint = pointsBulk.get(row);
			if (selectingRowRemovesOthersMapping(row)) {
				renderer.setRowColour(row, Color.RED.brighter()); // red
				renderer.setRowTooltip(row, eNodeBundle.getString("willReplaceMapping"));
			} else {
				renderer.setupRowColourAndTooltip(row, dataPoint);
			}
		} else {
			renderer.setRowColour(row, ENodeTableCellRenderer.CELL_DISABLED);
			renderer.setRowTooltip(row, eNodeBundle.getString("addReferenceAlreadyMapped"));
		}
	}

	/**
	 * Check if the data-point in this row can be selected
	 */
	private boolean isBulkRowEditable(int row) {
		AENodeDataPoint dataPoint = pointsBulk.get(row);
		IENodeModule serverModule = dataPoint.isReference() ? dataPoint.getOwnerModule() : ownerModule;

		if (inDataPoint == null) {
			return eNodeDataPointsDatabase.addMappingWouldRemoveRealMap(dataPoint, serverModule) == false;
			
		} else {
			if (selectingRowRemovesOthersMapping(row)) {
				// a reference mapped elsewhere may be taken over after a warning (red row, confirmation)
				return WARN_REMOVE_EXISTING_REFERENCE && inDataPoint.isRealPoint()
						&& !eNodeDataPointsDatabase.addMappingWouldRemoveRealMap(inDataPoint, dataPoint);
			}
		}
		return true;
	}

	// Populates the bulk table with the given data-points
	private void setPointsBulk(ArrayList<AENodeDataPoint> pointsBulk) {
		this.pointsBulk = pointsBulk;

		// Actually populate the table
		final JTable table = jTableDataPointsBulk;
		table.getModel().removeTableModelListener(bulkTableModelListener);
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		// Dropping to zero rows first discards every old cell before the new row count is set.
		tableModel.setRowCount(0);
		tableModel.setRowCount(pointsBulk.size());
		for (int row = 0; row < pointsBulk.size(); row++) {
			int column = 0;
			AENodeDataPoint dataPoint = pointsBulk.get(row);

			boolean isMapped = calculateIsMapped(dataPoint);
			// Because of the loop order, mappedRow ends on the last mapped row of this fill.
			if (isMapped)
				mappedRow = row;
			tableModel.setValueAt(dataPoint._gui_row, row, column++);
			tableModel.setValueAt(isMapped, row, column++);
			tableModel.setValueAt(dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise(), row, column++);
			tableModel.setValueAt(dataPoint.getTagName(), row, column++);
			tableModel.setValueAt(dataPoint.getExchangeType(), row, column++);
			tableModel.setValueAt(dataPoint.getDataType(), row, column++);
			tableModel.setValueAt(dataPoint.getMappedCount() == 0 ? 0 : dataPoint.getMappedCount(), row, column++);

			// The whole row is coloured from the point first, then the checkbox column gets its
			// editable or warning colouring.
			bulkRendererObject.setupRowColourAndTooltip(row, dataPoint);
			setCheckboxRowColourAndTooltip(row, bulkRendererBoolean);
		}
		table.getModel().addTableModelListener(bulkTableModelListener);
	}

	// Filter a list of data-points to just those that are allowed to be mapped with
	private ArrayList<AENodeDataPoint> filterPoints(ArrayList<AENodeDataPoint> pointList) {
		ArrayList<AENodeDataPoint> filteredPoints = new ArrayList<>();
		for (AENodeDataPoint point : pointList) {
			if (ownerModule != point.getOwnerModule()) {
				if (inDataPoint == null) {
					if (point.isRealPoint()) {
						if (functionAcceptablePoint.apply(point)) {
							filteredPoints.add(point);
						}
					}
				} else {
					if (functionAcceptablePoint.apply(point)) {
						filteredPoints.add(point);
					}
				}
			}
		}
		return filteredPoints;
	}

	/**
	 * Builds the split pane, with the tree on the left, and on the right the bulk table, the
	 * mapped table, labels and buttons, and lays them out.
	 */
	private void initComponents() {

		jPanelCENTER = new JPanel();
		jSplitPane1 = new JSplitPane();
		jScrollPaneTree = new JScrollPane();
		jPanelMain = new JPanel();
		jButtonOK = new JButton();
		jScrollPane4 = new JScrollPane();
		jTableDataPointsBulk = new JTable();
		jLabelAddReferenceSelect = new JLabel();
		jScrollPane5 = new JScrollPane();
		jTableDataPointsMapped = new JTable();
		jLabel2 = new JLabel();
		jButtonCancel = new JButton();
		jPanelRequiredPointType = new JPanel();
		jLabelRequiredExchangeTypeLabel = new JLabel();
		jLabelRequiredDataTypeLabel = new JLabel();
		jLabelRequiredExchangeType = new JLabel();
		jLabelRequiredDataType = new JLabel();
		jLabelTagName = new JLabel();

		// DISPOSE_ON_CLOSE makes the WINDOW_CLOSING events sent by OK and Cancel dispose the
		// dialog. Being modal, setVisible(true) blocks the caller until then.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

		jPanelCENTER.setBorder(BorderFactory.createEtchedBorder());

		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setDividerSize(2);

		jScrollPaneTree.setPreferredSize(new Dimension(200, 100));

		jSplitPane1.setLeftComponent(jScrollPaneTree);

		jButtonOK.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jButtonOK.text"));

		jScrollPane4.setMinimumSize(new Dimension(23, 50));

		// Seven columns with one placeholder row; setPointsBulk resets the row count before any
		// real data is shown.
		jTableDataPointsBulk.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null, null, null, null, null}
			},
			new String [] {
				"Data Index", "Map", "Application", "Tag", "Exchange Type", "Data Type", "Map Count"
			}
		) {
			// Declaring column 1 as Boolean makes JTable use the checkbox editor and the Boolean
			// renderer installed in the constructor.
			Class[] types = new Class [] {
				Object.class, Boolean.class, Object.class, Object.class, Object.class, Object.class, Object.class
			};
			boolean[] canEdit = new boolean [] {
				false, true, false, false, false, false, false
			};

			@Override
			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jTableDataPointsBulk.setFillsViewportHeight(true);
		jTableDataPointsBulk.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1600));
		jTableDataPointsBulk.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPane4.setViewportView(jTableDataPointsBulk);

		// Column headers come from this bundle, loaded by path, while other texts come from
		// eNodeBundle.
		ResourceBundle bundle = java.util.ResourceBundle.getBundle("rentaNix/resources/ENodeBundle");
		if (jTableDataPointsBulk.getColumnModel().getColumnCount() > 0) {
			jTableDataPointsBulk.getColumnModel().getColumn(0).setPreferredWidth(100);
			jTableDataPointsBulk.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title0")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(1).setPreferredWidth(35);
			jTableDataPointsBulk.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title1")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(2).setPreferredWidth(280);
			jTableDataPointsBulk.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title2")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(3).setPreferredWidth(100);
			jTableDataPointsBulk.getColumnModel().getColumn(3).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title3")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(4).setPreferredWidth(150);
			jTableDataPointsBulk.getColumnModel().getColumn(4).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title4")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(5).setResizable(false);
			jTableDataPointsBulk.getColumnModel().getColumn(5).setPreferredWidth(100);
			jTableDataPointsBulk.getColumnModel().getColumn(5).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title5")); // NOI18N
			jTableDataPointsBulk.getColumnModel().getColumn(6).setPreferredWidth(60);
			jTableDataPointsBulk.getColumnModel().getColumn(6).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsBulk.columnModel.title6")); // NOI18N
		}

		// This width of 100 replaces the 35 set for column 1 just above.
		if (jTableDataPointsBulk.getColumnModel().getColumnCount() > 0) {
			jTableDataPointsBulk.getColumnModel().getColumn(1).setPreferredWidth(100);
		}

		jLabelAddReferenceSelect.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabelAddReferenceSelect.text"));

		jScrollPane5.setMinimumSize(new Dimension(23, 50));

		// Three columns: index, application location and map count; filled by setMappedTableData.
		jTableDataPointsMapped.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null}
			},
			new String [] {
				"Data Index", "Application", "Map Count"
			}
		) {
			boolean[] canEdit = new boolean [] {
				true, false, false
			};

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jTableDataPointsMapped.setFillsViewportHeight(true);
		jTableDataPointsMapped.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1600));
		jTableDataPointsMapped.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jScrollPane5.setViewportView(jTableDataPointsMapped);

		if (jTableDataPointsMapped.getColumnModel().getColumnCount() > 0) {
			jTableDataPointsMapped.getColumnModel().getColumn(0).setPreferredWidth(100);
			jTableDataPointsMapped.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsMapped.columnModel.title0")); // NOI18N
			jTableDataPointsMapped.getColumnModel().getColumn(1).setPreferredWidth(670);
			jTableDataPointsMapped.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsMapped.columnModel.title1")); // NOI18N
			jTableDataPointsMapped.getColumnModel().getColumn(2).setPreferredWidth(50);
			jTableDataPointsMapped.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("ENodeGUIDataPointAddReferences.jTableDataPointsMapped.columnModel.title2")); // NOI18N
		}

		jLabel2.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabel2.text"));

		jButtonCancel.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jButtonCancel.text"));

		jLabelRequiredExchangeTypeLabel.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabelRequiredExchangeTypeLabel.text"));

		jLabelRequiredDataTypeLabel.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabelRequiredDataTypeLabel.text"));

		jLabelRequiredExchangeType.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabelRequiredExchangeType.text"));

		jLabelRequiredDataType.setText(eNodeBundle.getString("ENodeGUIDataPointAddReferences.jLabelRequiredDataType.text"));

		// Stacks the exchange-type row above the data-type row, with each caption beside its
		// value.
		GroupLayout jPanelRequiredPointTypeLayout = new GroupLayout(jPanelRequiredPointType);
		jPanelRequiredPointType.setLayout(jPanelRequiredPointTypeLayout);
		jPanelRequiredPointTypeLayout.setHorizontalGroup(
			jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelRequiredPointTypeLayout.createSequentialGroup()
					.addGroup(jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(jLabelRequiredExchangeTypeLabel)
						.addComponent(jLabelRequiredDataTypeLabel))
					.addGap(6)
					.addGroup(jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(jLabelRequiredDataType)
						.addComponent(jLabelRequiredExchangeType))
					.addGap(0, 0, Short.MAX_VALUE))
		);
		jPanelRequiredPointTypeLayout.setVerticalGroup(
			jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelRequiredPointTypeLayout.createSequentialGroup()
					.addGroup(jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelRequiredExchangeTypeLabel)
						.addComponent(jLabelRequiredExchangeType))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(jPanelRequiredPointTypeLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabelRequiredDataTypeLabel)
						.addComponent(jLabelRequiredDataType))
					.addGap(0, 0, Short.MAX_VALUE))
		);

		jLabelTagName.setText(bundle.getString("ENodeGUIDataPointAddReferences.jLabelTagName.text")); // NOI18N

		// The bulk table grows with the dialog, while the mapped table keeps a fixed preferred
		// height of 75, with the buttons right-aligned below it.
		GroupLayout jPanelMainLayout = new GroupLayout(jPanelMain);
		jPanelMain.setLayout(jPanelMainLayout);
		jPanelMainLayout.setHorizontalGroup(
			jPanelMainLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelMainLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanelMainLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 877, Short.MAX_VALUE)
						.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 881, Short.MAX_VALUE)
						.addGroup(jPanelMainLayout.createSequentialGroup()
							.addComponent(jLabel2)
							.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(Alignment.TRAILING, jPanelMainLayout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(jButtonOK)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jButtonCancel))
						.addGroup(Alignment.TRAILING, jPanelMainLayout.createSequentialGroup()
							.addGroup(jPanelMainLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(jLabelAddReferenceSelect)
								.addComponent(jLabelTagName))
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jPanelRequiredPointType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		jPanelMainLayout.setVerticalGroup(
			jPanelMainLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, jPanelMainLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanelMainLayout.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(jPanelRequiredPointType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(jPanelMainLayout.createSequentialGroup()
							.addComponent(jLabelTagName)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jLabelAddReferenceSelect)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jLabel2)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(jPanelMainLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jButtonOK)
						.addComponent(jButtonCancel))
					.addContainerGap())
		);

		jSplitPane1.setRightComponent(jPanelMain);

		GroupLayout jPanelCENTERLayout = new GroupLayout(jPanelCENTER);
		jPanelCENTER.setLayout(jPanelCENTERLayout);
		jPanelCENTERLayout.setHorizontalGroup(
			jPanelCENTERLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1104, Short.MAX_VALUE)
		);
		jPanelCENTERLayout.setVerticalGroup(
			jPanelCENTERLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(jSplitPane1)
		);

		// The etched panel fills the content pane, and pack sizes the dialog from the preferred
		// sizes above.
		getContentPane().add(jPanelCENTER, BorderLayout.CENTER);

		pack();
	}

	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JLabel jLabel2;
	private JLabel jLabelAddReferenceSelect;
	private JLabel jLabelRequiredDataType;
	private JLabel jLabelRequiredDataTypeLabel;
	private JLabel jLabelRequiredExchangeType;
	private JLabel jLabelRequiredExchangeTypeLabel;
	private JLabel jLabelTagName;
	private JPanel jPanelCENTER;
	private JPanel jPanelMain;
	private JPanel jPanelRequiredPointType;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane5;
	private JScrollPane jScrollPaneTree;
	private JSplitPane jSplitPane1;
	private JTable jTableDataPointsBulk;
	private JTable jTableDataPointsMapped;
}
