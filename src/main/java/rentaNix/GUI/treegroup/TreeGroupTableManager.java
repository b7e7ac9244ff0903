/*
 * Builds a JTable that shows one TreeGroupTableRowInformation per row, with one model column per
 * TreeGroupTableColumnsEnum constant, and keeps the table and the row objects in step in both
 * directions. A user edit raises a model UPDATE event, and TableModelListenerImpl copies it into
 * the row through tableValueIntoRowInfo. A property change on a row is copied back into the model
 * by TableRowInformationListenerImpl through rowInfoIntoTableValue. The shared codeEdits counter
 * is raised while table edits are being written into rows, so neither listener reacts to the
 * writes the other one makes. setTableRows rebuilds the whole model and re-registers the row
 * listeners, and refreshTableRows and moveUpDown both rely on it.
 */
package rentaNix.GUI.treegroup;

import rentaNix.treegroup.ENodeTreeGroupFieldType;

import enode.common.generic.AutoWideningComboBox;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeTableAdapter;
import enode.common.generic.ENodeTableCellEditor;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.TableColumnHeaderToolTips;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.function.Function;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A manager for the tree group table.
 */
public class TreeGroupTableManager {


	private final TableManagerPanel panel;
	private final JTable jTable;
	private final DefaultTableModel tableModel;
	/**
	 * The position of a row in this list equals its model row index. The list is final and
	 * setTableRows refills it in place, so the reference returned by getTableRows stays valid.
	 */
	private final ArrayList<TreeGroupTableRowInformation> tableRowInformationList;
	/**
	 * Holds per-cell display overrides (text and colour), keyed by model row and column ordinal.
	 */
	private ENodeTableCellRenderer eNodeTableCellRenderer;
	private boolean enforceValidContents = true;
	private boolean liveUpdate = false;

	/**
	 * Gets value of enforce valid contents. When enabled, after a value is edited
	 * in the table, the value actually stored in the row information is written
	 * back into the table, so that rejected values are reset.
	 *
	 * @return whether to enforce valid contents
	 */
	public boolean isEnforceValidContents() {
		return enforceValidContents;
	}

	/**
	 * Sets value of enforce valid contents.
	 *
	 * @param enforceValidContents whether to enforce valid contents
	 */
	public void setEnforceValidContents(boolean enforceValidContents) {
		this.enforceValidContents = enforceValidContents;
	}

	/**
	 * Gets whether to allow the table editors to be updated in real time, or just update on end of focus / enter.
	 *
	 * @return whether to allow live update
	 */
	public boolean isLiveUpdate() {
		return liveUpdate;
	}

	/**
	 * Sets whether to allow the table editors to be updated in real time, or just update on end of focus / enter.
	 *
	 * @param liveUpdate whether to allow live update
	 */
	public void setLiveUpdate(boolean liveUpdate) {
		// Passing true installs fresh String and Object editors; passing false leaves whatever
		// editors are already installed.
		this.liveUpdate = liveUpdate;
		if (liveUpdate) {
			jTable.setDefaultEditor(String.class, new ENodeTableCellEditor(2));
			jTable.setDefaultEditor(Object.class, new ENodeTableCellEditor(2));
		}
	}

	/**
	 * Clears every column editor and the String, Object and Integer default editors, then disables
	 * the table. Because the FIELD_TYPE combo editor is removed as well, a later allowEditorValue
	 * finds no combo editor to update.
	 */
	public void disableUserInput(boolean changeBackgroundColour) {
		for (int column = 0; column < getTable().getColumnModel().getColumnCount(); column++) {
			getTable().getColumnModel().getColumn(column).setCellEditor(null);
		}
		jTable.setDefaultEditor(String.class, null);
		jTable.setDefaultEditor(Object.class, null);
		jTable.setDefaultEditor(Integer.class, null);
		if (changeBackgroundColour) {
			getTable().setBackground(ENodeTableCellRenderer.CELL_DISABLED);
		}
		getTable().setEnabled(false);
	}

	/**
	 * Adds one column per enum constant, in declaration order, so model column index equals
	 * ordinal, which fromOrdinal and the renderer calls depend on.
	 */
	private DefaultTableModel newTableModel() {
		DefaultTableModel tableModel = new DefaultTableModel();
		for (TreeGroupTableColumnsEnum enumTableColumn : TreeGroupTableColumnsEnum.values) {
			tableModel.addColumn(enumTableColumn.getTitle());
		}
		return tableModel;
	}

	/**
	 * Gets table rows.
	 *
	 * @return the table rows
	 */
	public ArrayList<TreeGroupTableRowInformation> getTableRows() {
		return tableRowInformationList;
	}

	/**
	 * Indexed by enum ordinal. It keeps every TableColumn, including any removed from view, so
	 * that resetVisibleTableColumns can add them back.
	 */
	private ArrayList<TableColumn> tableColumnsList;
	private final TreeGroupTableAttributes tableAttributes;

	/**
	 * Must run after createDefaultColumnsFromModel, because it takes view column i for the i-th
	 * constant and relies on view order still matching model order at that point.
	 */
	private void initialiseTableColumnsList() {
		tableColumnsList = new ArrayList<>();
		TableColumnHeaderToolTips tips = new TableColumnHeaderToolTips(jTable);
		int columnIndex = 0;
		for (TreeGroupTableColumnsEnum enumTableColumn : TreeGroupTableColumnsEnum.values) {
			TableColumn column = jTable.getColumnModel().getColumn(columnIndex);
			tableColumnsList.add(column);
			if (enumTableColumn.getPreferredColumnWidth() != null) {
				column.setPreferredWidth(enumTableColumn.getPreferredColumnWidth());
			}
			tips.setToolTip(column, enumTableColumn.getColumnToolTip());
			switch (enumTableColumn) {
				case FIELD_TYPE:
					// The lambda ignores the row, so every row is offered all
					// ENodeTreeGroupFieldType values.
					getColumn(enumTableColumn).setCellEditor(new ComboBoxCellEditor((rowInformation) -> Arrays.asList(ENodeTreeGroupFieldType.values())));
					break;
				default:
					break;
			}
			columnIndex++;
		}
	}

	/**
	 * All columns are removed before the displayed ones are re-added in enum order, which prevents
	 * duplicates. isDisplayed returns true for every column, so all three are shown.
	 */
	private void resetVisibleTableColumns() {
		if (tableColumnsList == null) {
			initialiseTableColumnsList();
		}
		for (TableColumn tc : tableColumnsList) {
			jTable.removeColumn(tc);
		}
		for (TreeGroupTableColumnsEnum enumTableColumn : TreeGroupTableColumnsEnum.values) {
			if (enumTableColumn.isDisplayed(tableAttributes)) {
				jTable.addColumn(getColumn(enumTableColumn));
			}
		}
	}

	private TableColumn getColumn(TreeGroupTableColumnsEnum enumTableColumn) {
		return tableColumnsList.get(enumTableColumn.ordinal());
	}

	/**
	 * Sets table rows.
	 *
	 * @param tableRowInformationList the table row information list
	 */
	public void setTableRows(ArrayList<TreeGroupTableRowInformation> tableRowInformationList) {
		// Stopping the edit first pushes any pending editor value through the model listener into
		// its row before the model is cleared.
		if (jTable.getCellEditor() != null) {
			jTable.getCellEditor().stopCellEditing();
		}
		// Detaching from the old rows means rows that leave the table stop updating it. All rows
		// in the new list are reattached at the end, after the model is filled.
		if (this.tableRowInformationList != null) {
			for (TreeGroupTableRowInformation rowInfo : this.tableRowInformationList) {
				rowInfo.removePropertyChangeListener(tableRowInformationListener);
			}
		}
		// refreshTableRows passes this same list, and clearing it would then empty the argument
		// too; the identity check skips the copy in that case.
		if (tableRowInformationList != this.tableRowInformationList) {
			this.tableRowInformationList.clear();
			this.tableRowInformationList.addAll(tableRowInformationList);
		}
		eNodeTableCellRenderer.clearAll();
		// addRow fires INSERT events, which TableModelListenerImpl ignores because it handles only
		// UPDATE, so filling the model does not write back into the rows.
		tableModel.setRowCount(0);
		int row = 0;
		for (TreeGroupTableRowInformation rowInfo : tableRowInformationList) {
			// EnumMap values come out in ordinal order, so the cells line up with the model
			// columns.
			tableModel.addRow(rowInfo.values().toArray());
			renderRow(row);
			row++;
		}
		jTable.repaint();
		for (TreeGroupTableRowInformation rowInfo : this.tableRowInformationList) {
			rowInfo.addPropertyChangeListener(tableRowInformationListener);
		}
	}

	/**
	 * Moves the selected rows up or down.
	 *
	 * @param moveUp whether to move the rows up or down
	 */
	public void moveUpDown(boolean moveUp) {
		// The row list is reordered by ENodeHelper.moveUpDown, the model is rebuilt from that
		// list, and then the indices it returns are selected.
		ArrayList<Integer> selectedRowsList = getSelectedRowsIntegers();
		ArrayList<Integer> newIndeces = ENodeHelper.moveUpDown(getTableRows(), selectedRowsList, moveUp);
		refreshTableRows();
		// Removing the interval from 0 to the row count clears the whole selection before the
		// moved rows are reselected.
		getTable().getSelectionModel().removeIndexInterval(0, getTable().getRowCount());
		for (int selectedRow : newIndeces) {
			getTable().getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
		}
	}

	/**
	 * Sets selected rows.
	 *
	 * @param rowsToSelect the row information list
	 */
	public void setSelectedRows(ArrayList<TreeGroupTableRowInformation> rowsToSelect) {
		getTable().getSelectionModel().clearSelection();
		for (TreeGroupTableRowInformation rowInformation : rowsToSelect) {
			// indexOf relies on equals, which the row class does not override, so this matches the
			// same row object. Rows that are not in the table are skipped.
			int rowIndex = getTableRows().indexOf(rowInformation);
			if (rowIndex >= 0) {
				getTable().getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
			}
		}
	}

	/**
	 * Sets selected rows.
	 *
	 * @param rowsToSelect the model indices of the rows to select
	 */
	public void setSelectedRowsIntegers(ArrayList<Integer> rowsToSelect) {
		jTable.clearSelection();
		for (int rowNumber : rowsToSelect) {
			// The selection model works on view rows, so each model index is converted before it
			// is selected.
			int row = jTable.convertRowIndexToView(rowNumber);
			jTable.getSelectionModel().addSelectionInterval(row, row);
		}
	}

	/**
	 * Gets selected rows.
	 *
	 * @return the selected rows
	 */
	public ArrayList<TreeGroupTableRowInformation> getSelectedRows() {
		ArrayList<TreeGroupTableRowInformation> returnList = new ArrayList<>();
		// Selected view rows are converted to model indices, which index tableRowInformationList
		// directly.
		for (Integer rowNumber : getSelectedRowsIntegers()) {
			returnList.add(tableRowInformationList.get(rowNumber));
		}
		return returnList;
	}

	/**
	 * Gets the model indices of the selected rows.
	 *
	 * @return the selected rows
	 */
	public ArrayList<Integer> getSelectedRowsIntegers() {
		ArrayList<Integer> returnList = new ArrayList<>();
		int[] selectedRowNumbers = jTable.getSelectedRows();
		for (int rowNumber : selectedRowNumbers) {
			returnList.add(jTable.convertRowIndexToModel(rowNumber));
		}
		return returnList;
	}

	/**
	 * To be called when a row attribute changes.
	 */
	public void refreshTableRows() {
		setTableRows(tableRowInformationList);
	}

	/**
	 * Constructor.
	 *
	 * @param tableAttributes the table attributes
	 */
	public TreeGroupTableManager(TreeGroupTableAttributes tableAttributes) {
		this(tableAttributes, new JTable());
	}

	/**
	 * The order of steps matters here. The model is set before columns are created from it, the
	 * column list exists before resetVisibleTableColumns reads it, and setTableRows runs last
	 * because it needs the renderer and the listeners.
	 */
	private TreeGroupTableManager(TreeGroupTableAttributes tableAttributes, JTable jTable) {
		this.tableAttributes = tableAttributes;

		tableRowInformationList = new ArrayList<>();
		tableModel = newTableModel();
		this.jTable = jTable;
		this.jTable.setModel(tableModel);

		this.jTable.createDefaultColumnsFromModel();
		eNodeTableCellRenderer = new ENodeTableCellRenderer(Object.class);
		initialiseTableColumnsList();

		resetVisibleTableColumns();

		this.jTable.repaint();
		panel = new TableManagerPanel();

		// This Swing client property makes the table stop editing when focus leaves it, so the
		// typed value is committed.
		this.jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		this.jTable.getModel().addTableModelListener(new TableModelListenerImpl());

		new ENodeTableAdapter(jTable).setAllowPaste(true).install();

		jTable.setDefaultRenderer(Object.class, eNodeTableCellRenderer);

		setTableRows(new ArrayList<>());

	}

	/**
	 * Gets panel.
	 *
	 * @return the panel
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Gets table.
	 *
	 * @return the table
	 */
	public JTable getTable() { return jTable; }

	public TreeGroupTableAttributes getTableAttributes() {
		return tableAttributes;
	}

	private final PropertyChangeListener tableRowInformationListener = new TableRowInformationListenerImpl();

	private class TableRowInformationListenerImpl implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A nonzero count means the change came from a table edit already being copied into
			// this row, and copying it back would be redundant.
			if (codeEdits == 0) {
				TreeGroupTableRowInformation rowInfo = (TreeGroupTableRowInformation) evt.getSource();
				int row = tableRowInformationList.indexOf(rowInfo);
				if (row >= 0) {
					// Passing -1 copies every column of the row into the model.
					rowInfoIntoTableValue(row, -1);
				}
			}
		}
	}

	private int codeEdits = 0;

	private class TableModelListenerImpl implements TableModelListener {

		@Override
		public void tableChanged(TableModelEvent e) {
			// Only UPDATE events are handled. e.getColumn() is TableModelEvent.ALL_COLUMNS (-1)
			// for whole-row updates, which matches the all-columns convention of
			// tableValueIntoRowInfo.
			if ((e.getType() == TableModelEvent.UPDATE) && (codeEdits == 0)) {
				// The count is raised around the loop so that property changes fired by put, and
				// any write-back made by enforceValidContents, are ignored by both listeners.
				codeEdits++;
				for (int rowNumber = e.getFirstRow(); rowNumber <= e.getLastRow(); rowNumber++) {
					tableValueIntoRowInfo(rowNumber, e.getColumn());
				}
				codeEdits--;
			}
		}
	}

	/**
	 * Columns whose isRequired is false show "---" on the disabled colour. isRequired always
	 * returns true, so every cell is reset to its normal value and colour, and the row's tooltips
	 * are cleared.
	 */
	private void renderRow(int row) {
		TreeGroupTableRowInformation rowInfo = tableRowInformationList.get(row);
		for (TreeGroupTableColumnsEnum enumTableColumn : TreeGroupTableColumnsEnum.values) {
			if (!enumTableColumn.isRequired(rowInfo)) {
				eNodeTableCellRenderer.setCellValueToShow(row, enumTableColumn.ordinal(), "---");
				eNodeTableCellRenderer.setCellColour(row, enumTableColumn.ordinal(), ENodeTableCellRenderer.CELL_DISABLED);
			} else {
				eNodeTableCellRenderer.setCellValueToShow(row, enumTableColumn.ordinal(), null);
				eNodeTableCellRenderer.setCellColour(row, enumTableColumn.ordinal(), null);
			}
		}
		eNodeTableCellRenderer.clearRowTooltips(row);
		jTable.repaint();
	}


	/**
	 * For example, typing into the FIELD_TYPE cell of row 2 gives column 0. put tries to turn the
	 * string into an enum constant, and if no constant matches, the string is rejected and the old
	 * value is kept. With enforceValidContents, that stored value is written back into the cell,
	 * which resets the rejected text.
	 */
	private void tableValueIntoRowInfo(int row, int columnInput) {
		for (int column = 0; column < tableModel.getColumnCount(); column++) {
			if (columnInput == -1 || columnInput == column) {
				TreeGroupTableRowInformation rowInfo = tableRowInformationList.get(row);
				TreeGroupTableColumnsEnum enumColumn = TreeGroupTableColumnsEnum.fromOrdinal(column);
				Object newValue = tableModel.getValueAt(row, column);
				rowInfo.put(enumColumn, newValue);
				if (enforceValidContents) {
					tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
				}
			}
		}
		renderRow(row);
	}

	/**
	 * No codeEdits increment happens here, so each setValueAt raises an UPDATE that
	 * tableValueIntoRowInfo stores back into the row as the same value.
	 */
	private void rowInfoIntoTableValue(int row, int columnInput) {
		for (int column = 0; column < tableModel.getColumnCount(); column++) {
			if (columnInput == -1 || columnInput == column) {
				TreeGroupTableRowInformation rowInfo = tableRowInformationList.get(row);
				TreeGroupTableColumnsEnum enumColumn = TreeGroupTableColumnsEnum.fromOrdinal(column);
				tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
			}
		}
		renderRow(row);
	}

	private class TableManagerPanel extends JPanel {

		public TableManagerPanel() {
			setLayout(new BorderLayout());
			add(new JScrollPane(jTable));
			// Sets the default size of the scroll pane that holds the table.
			setPreferredSize(new Dimension(500, 200));
		}
	}

	/**
	 * Allows a certain value in the editor of a combo box column.
	 *
	 * @param value the value
	 */
	public void allowEditorValue(Object value) {
		// seenEditors makes sure an editor shared by several columns receives the value only once;
		// null editors are recorded as well and skipped.
		ArrayList<CellEditor> seenEditors = new ArrayList<>();
		for (int column = 0; column < getTable().getColumnModel().getColumnCount(); column++) {
			TableCellEditor cellEditor = getTable().getColumnModel().getColumn(column).getCellEditor();
			if (!seenEditors.contains(cellEditor)) {
				seenEditors.add(cellEditor);
				if (cellEditor instanceof TreeGroupTableManager.ComboBoxCellEditor) {
					((ComboBoxCellEditor) cellEditor).allowEditorValue(value);
				}
			}
		}
	}


	private class ComboBoxCellEditor extends DefaultCellEditor {

		/**
		 * Values added through allowEditorValue persist across edits and are never removed; adding
		 * the same value twice lists it twice.
		 */
		private final ArrayList<Object> moreValues = new ArrayList<>();

		private final Function<TreeGroupTableRowInformation, Collection> listValuesObtainer;

		public ComboBoxCellEditor(final Function<TreeGroupTableRowInformation, Collection
				> listValuesObtainer) {
			super(new AutoWideningComboBox());
			this.listValuesObtainer = listValuesObtainer;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
		                                             boolean isSelected, int row, int column) {
			// The list is rebuilt each time editing starts. Extra values come first, followed by
			// the values for the row; for example, after allowEditorValue(X), the list shows X and
			// then every field type.
			JComboBox comboBox = (JComboBox) getComponent();
			DefaultComboBoxModel model = new DefaultComboBoxModel(moreValues.toArray());
			// The row index passed by the table is used directly as an index into
			// tableRowInformationList.
			TreeGroupTableRowInformation rowInformation = tableRowInformationList.get(row);
			Collection items = listValuesObtainer.apply(rowInformation);
			for (Object item : items) {
				model.addElement(item);
			}
			comboBox.setModel(model);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		public void allowEditorValue(Object value) {
			moreValues.add(value);
		}
	}

	/**
	 * isCellEditable always returns false, so a column given this editor can never start editing;
	 * instance is a shared copy.
	 */
	private static class UneditableCellEditor extends DefaultCellEditor {

		public static UneditableCellEditor instance = new UneditableCellEditor();

		public UneditableCellEditor() {
			super(new JTextField());
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return false;
		}
	}
}
