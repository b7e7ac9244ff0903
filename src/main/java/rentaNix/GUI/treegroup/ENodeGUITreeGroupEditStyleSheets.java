/*
 * A modal editor for the style sheets held by a tree-group manager. It lists the sheets, edits the
 * ordered fields of the selected sheet in a table (type, label, default value) and shows a live
 * preview of that sheet. Selecting a list entry runs setSelectedStyleSheet(int), which calls
 * refreshFields; that rebuilds the table rows, each bound back to its style element, and then
 * calls refreshPreview, which renders a new instance of the sheet. Listeners on the preview write
 * typed values back into the table's default value column. The counter defaultValueCodeEdits keeps
 * these two directions from triggering each other, and each button action changes data through the
 * manager before refreshing the list or the fields.
 */
package rentaNix.GUI.treegroup;

import rentaNix.main.ENodeMain;
import rentaNix.treegroup.ENodeTreeGroupFieldType;
import rentaNix.treegroup.ENodeTreeGroupItemInstance;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.treegroup.ENodeTreeGroupStyleElement;
import rentaNix.treegroup.ENodeTreeGroupStyleSheet;
import rentaNix.treegroup.ENodeTreeGroupUserInformation;

import enode.common.generic.ENodeHelper;
import enode.common.treenode.ENodeTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Swing dialog whose list, table and preview always mirror the manager's data; none of the
 * style-sheet data is stored here, only the Swing views of it.
 */
public class ENodeGUITreeGroupEditStyleSheets extends JDialog {

    /**
     * Resources bundle for localised names and messages.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Source of the sheet list and the default sheet, and the target of every change (add, rename,
     * remove, default, fields); the dialog re-reads from it after each change.
     */
    private final ENodeTreeGroupManager eNodeTreeGroupManager;
    /**
     * Owns the JTable actually shown for the fields, its row objects and its selection, which it
     * hands out as lists of model-row integers.
     */
    private final TreeGroupTableManager fieldTableManager;
    /**
     * Column attributes shared by the table manager and every row object, so that rows and table
     * agree on the columns.
     */
    private final TreeGroupTableAttributes tableAttributes = new TreeGroupTableAttributes();
    /**
     * Resources bundle for localised names and messages.
     */
    private final ResourceBundle bundle = ENodeMain.getResourceBundle();

    /**
     * Creates new form ENodeGUITreeGroupEditStyleSheets
     */
    public ENodeGUITreeGroupEditStyleSheets(final Window parent, final ENodeTreeGroupManager eNodeTreeGroupManager) {
        // The parent window becomes the owner of this dialog.
        super(parent);
        // Must run before anything below, because it creates every Swing field that the
        // constructor then uses.
        initComponents();
        this.eNodeTreeGroupManager = eNodeTreeGroupManager;
        fieldTableManager = new TreeGroupTableManager(tableAttributes);
        // Replaces the generated table and its placeholder rows with the manager's table. The
        // scroll pane must show the new table, or the placeholder rows would stay visible.
        jTableFields = fieldTableManager.getTable();
        jScrollPaneFieldsTable.setViewportView(jTableFields);
        // Row height is the font size plus 5 pixels, for example a 12-point font gives 17-pixel
        // rows.
        jTableFields.setRowHeight(jTableFields.getFont().getSize() + 5);

        // Runs before the list listener is added. No entry is selected yet, so the lookup falls
        // back to the default sheet, and through setSelectedStyleSheet(int) it already fills the
        // fields and the preview. The action fields are ready at this point because field
        // initialisers run before the constructor body.
        refreshStyleSheetsListModel();
        // Any change of list selection, including those made by code, reloads the fields. A
        // cleared selection gives index -1, which the index overload ignores.
        jListStyleSheets.addListSelectionListener(e -> setSelectedStyleSheet(jListStyleSheets.getSelectedIndex()));

        // Binding through setAction keeps the localised button caption; see setAction.
        setAction(jButtonStyleSheetAdd, actionStyleSheetAdd);
        setAction(jButtonStyleSheetRename, actionStyleSheetRename);
        setAction(jButtonStyleSheetSetAsDefault, actionStyleSheetSetAsDefault);
        setAction(jButtonStyleSheetRemove, actionStyleSheetRemove);

        setAction(jButtonFieldAdd, actionFieldAdd);
        setAction(jButtonFieldMoveUp, actionFieldMoveUp);
        setAction(jButtonFieldMoveDown, actionFieldMoveDown);
        setAction(jButtonFieldRemove, actionFieldRemove);
        // Changing the field selection re-evaluates whether move and remove can run.
        fieldTableManager.getTable().getSelectionModel().addListSelectionListener(e -> refreshActionsEnabled());
        refreshActionsEnabled();

        // Selects the default sheet on opening; if that sheet is not in the list, the fallback
        // rules of the style-sheet overload apply.
        setSelectedStyleSheet(eNodeTreeGroupManager.getDefaultStyleSheet());

        // Set the respective actions
        ENodeHelper.addCloseOperation(jButtonOK, ENodeGUITreeGroupEditStyleSheets.this);
        ENodeHelper.addEscapeCloseOperation(this);
        // With column dragging disabled, view column positions stay equal to model positions.
        jTableFields.getTableHeader().setReorderingAllowed(false);

    }

    /**
     * Enables actions from the current state. Set-as-default is disabled only while the default is
     * selected, and remove needs any list selection. Move needs at least one, but not all, field
     * rows selected: with 4 rows, selecting 2 enables it, while selecting all 4 disables it, since
     * nothing could change place. Add and rename are never disabled here.
     */
    private void refreshActionsEnabled() {
        actionStyleSheetSetAsDefault.setEnabled(getSelectedStyleSheet() != eNodeTreeGroupManager.getDefaultStyleSheet());
        actionStyleSheetRemove.setEnabled(jListStyleSheets.getSelectedIndex() >= 0);
        final int fieldSelectionCount = fieldTableManager.getSelectedRowsIntegers().size();
        actionFieldMoveUp.setEnabled(fieldSelectionCount > 0 && fieldSelectionCount < fieldTableManager.getTableRows().size());
        // Down uses exactly the same condition as up.
        actionFieldMoveDown.setEnabled(actionFieldMoveUp.isEnabled());
        actionFieldRemove.setEnabled(fieldSelectionCount > 0);
    }

    /**
     * Maps a tree node to the sheet its user information uses. When the manager has no information
     * for the node (null), the current selection is left as it is.
     */
    public void setSelectedStyleSheet(final ENodeTreeNode treeNode) {
        final ENodeTreeGroupUserInformation treeNodeInformation = eNodeTreeGroupManager.getTreeNodeInformation(treeNode);
        if (treeNodeInformation != null) {
            this.setSelectedStyleSheet(treeNodeInformation.getStyleSheet());
        }
    }

    /**
     * Selects the entry whose sheet is this very object (identity, not equals). If nothing is
     * selected afterwards, it retries with the default sheet. If the missing sheet is the default
     * itself, it selects index 0 instead, so the retry ends after one step, and on an empty list
     * index 0 is ignored. The fallback checks for "nothing selected", not "not found", so a
     * missing target leaves any existing selection in place.
     */
    public void setSelectedStyleSheet(final ENodeTreeGroupStyleSheet styleSheet) {
        // The cast holds only once refreshStyleSheetsListModel has installed a DefaultListModel.
        final DefaultListModel<TreeGroupStyleSheetModelItem> styleSheetListModel = (DefaultListModel<TreeGroupStyleSheetModelItem>) jListStyleSheets.getModel();
        for (int index = 0; index < styleSheetListModel.size(); index++) {
            final TreeGroupStyleSheetModelItem modelItem = styleSheetListModel.get(index);
            if (modelItem.getStyleSheet() == styleSheet) {
                setSelectedStyleSheet(index);
                break;
            }
        }
        if (this.getSelectedStyleSheet() == null) {
            final ENodeTreeGroupStyleSheet defaultStyleSheet = this.eNodeTreeGroupManager.getDefaultStyleSheet();
            if (defaultStyleSheet == styleSheet) {
                setSelectedStyleSheet(0);
            } else {
                setSelectedStyleSheet(defaultStyleSheet);
            }
        }
    }

    /**
     * Returns null when no list entry is selected. Callers such as refreshActionsEnabled treat
     * null as a distinct value.
     */
    public ENodeTreeGroupStyleSheet getSelectedStyleSheet() {
        final TreeGroupStyleSheetModelItem modelItem = (TreeGroupStyleSheetModelItem) jListStyleSheets.getSelectedValue();
        return modelItem == null ? null : modelItem.getStyleSheet();
    }

    /**
     * Rebuilds the list from the manager, flags the default sheet and restores the previous
     * selection by identity. If the previously selected sheet is gone, for example after a
     * removal, the default sheet is selected instead.
     */
    private void refreshStyleSheetsListModel() {
        // Captured before setModel, because replacing the model clears the list selection.
        final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
        final ArrayList<ENodeTreeGroupStyleSheet> styleSheets = eNodeTreeGroupManager.getStyleSheets();
        final ENodeTreeGroupStyleSheet defaultSheet = eNodeTreeGroupManager.getDefaultStyleSheet();
        final DefaultListModel<TreeGroupStyleSheetModelItem> styleSheetListModel = new DefaultListModel<>();
        for (ENodeTreeGroupStyleSheet styleSheet : styleSheets) {
            styleSheetListModel.addElement(new TreeGroupStyleSheetModelItem(styleSheet, styleSheet == defaultSheet));
        }
        jListStyleSheets.setModel(styleSheetListModel);
        // The new model starts with nothing selected, which lets the fallback in
        // setSelectedStyleSheet act when the old sheet no longer exists.
        setSelectedStyleSheet(selectedStyleSheet);
    }

    private DefaultListModel<TreeGroupStyleSheetModelItem> getStyleSheetListModel() {
        return (DefaultListModel< TreeGroupStyleSheetModelItem>) jListStyleSheets.getModel();
    }

    /**
     * Out-of-range indices, such as -1 or 0 on an empty list, do nothing, so the fields and the
     * preview keep showing the previous sheet.
     */
    public void setSelectedStyleSheet(final int index) {
        final DefaultListModel<TreeGroupStyleSheetModelItem> styleSheetListModel = getStyleSheetListModel();
        if (index >= 0 && index < styleSheetListModel.size()) {
            jListStyleSheets.setSelectedIndex(index);
            jListStyleSheets.ensureIndexIsVisible(index);
            // refreshFields reads the selection that was just set.
            refreshFields();
        }
    }

    /**
     * Get the style elements of the rows selected in the fields table.
     *
     * @return the selected style elements
     */
    private ArrayList<ENodeTreeGroupStyleElement> getSelectedField() {
        // get the fields
        final ArrayList<ENodeTreeGroupStyleElement> fields = new ArrayList<>();
        // View rows are converted to model rows. Model row n is style element n, because
        // refreshFields creates one row per element in order. A sheet must be selected here.
        for (int viewRow : jTableFields.getSelectedRows()) {
            final int row = jTableFields.convertRowIndexToModel(viewRow);
            fields.add(getSelectedStyleSheet().getStyleElements().get(row));
        }
        return fields;
    }

    /**
     * Guards against table and preview edits updating each other in a loop.
     */
    private int defaultValueCodeEdits = 0;

    /**
     * Initialise the given list of fields based upon the current stylesheet.
     * This will also refresh the preview.
     */
    private void refreshFields() {

        // Store the selected rows so they can be reselected after the table is refreshed.
        ArrayList<Integer> selectedRows = fieldTableManager.getSelectedRowsIntegers();

        // Callers reach this only after a valid index has been selected, so a sheet is assumed to
        // be present.
        final ENodeTreeGroupStyleSheet styleSheet = getSelectedStyleSheet();

        final ArrayList<TreeGroupTableRowInformation> tableRows = new ArrayList<>();
        // One row per element, in the sheet's order; getSelectedField and the move action rely on
        // row index equal to element index.
        for (final ENodeTreeGroupStyleElement styleElement : styleSheet.getStyleElements()) {
            final TreeGroupTableRowInformation rowInfo = new TreeGroupTableRowInformation(tableAttributes);
            rowInfo.put(TreeGroupTableColumnsEnum.FIELD_TYPE, styleElement.getItemType());
            rowInfo.put(TreeGroupTableColumnsEnum.LABEL, styleElement.getLabel());
            rowInfo.put(TreeGroupTableColumnsEnum.DEFAULT_VALUE, styleElement.getDefaultValue());
            // Any change to a row copies all three columns back onto its style element, not only
            // the column that changed.
            rowInfo.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                // bind table back to structure
                styleElement.setItemType((ENodeTreeGroupFieldType) rowInfo.get(TreeGroupTableColumnsEnum.FIELD_TYPE));
                styleElement.setLabel((String) rowInfo.get(TreeGroupTableColumnsEnum.LABEL));
                styleElement.setDefaultValue((String) rowInfo.get(TreeGroupTableColumnsEnum.DEFAULT_VALUE));

                // When the change comes from the preview's listener, the counter is already 1, so
                // the preview is not rebuilt under the component being typed in. The counter is
                // also held at 1 during the rebuild, so changes fired while it runs cannot
                // re-enter.
                if (defaultValueCodeEdits == 0) {
                    defaultValueCodeEdits++;
                    refreshPreview();
                    defaultValueCodeEdits--;
                }
            });
            tableRows.add(rowInfo);
        }
        // Set in the table.
        fieldTableManager.setTableRows(tableRows);
        // Reselect the rows.
        fieldTableManager.setSelectedRowsIntegers(selectedRows);

        // Enablement depends on the new row count.
        refreshActionsEnabled();
        refreshPreview();
    }

    /**
     * Refresh the preview panel with the current stylesheet.
     */
    private void refreshPreview() {
        // The rows are captured once, so each preview listener writes into the rows that exist at
        // build time.
        final ENodeTreeGroupStyleSheet styleSheet = getSelectedStyleSheet();
        final ArrayList<TreeGroupTableRowInformation> tableRows = fieldTableManager.getTableRows();

        // A new instance of the sheet, made only to display the preview; its contents are expected
        // to line up one-to-one with the style elements.
        final ENodeTreeGroupUserInformation previewUserInformation = styleSheet.newInstance();
        final ENodeGUITreeGroupPanelHandler panelHandler = new ENodeGUITreeGroupPanelHandler(eNodeTreeGroupManager, previewUserInformation);
        panelHandler.initialise();
        // The old preview is discarded, and BorderLayout replaces the generated GroupLayout so the
        // handler's panel fills the area.
        jPanelPreview.removeAll();
        jPanelPreview.setLayout(new BorderLayout());
        jPanelPreview.add(panelHandler.getPanel());

        // add listeners for items
        for (int index = 0; index < previewUserInformation.getContents().size(); index++) {
            // Copy of the loop index that the lambda can capture; it picks the matching table row.
            final int styleIndex = index;
            final ENodeTreeGroupItemInstance itemInstance = previewUserInformation.getContents().get(index);
            itemInstance.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                // Only "value" changes are passed on, and only when no update is already running.
                // The write below fires the row's listener, which updates the style element but
                // skips refreshPreview because the counter is 1.
                if (defaultValueCodeEdits == 0 && "value".equals(evt.getPropertyName())) {
                    defaultValueCodeEdits++;
                    tableRows.get(styleIndex).put(TreeGroupTableColumnsEnum.DEFAULT_VALUE, itemInstance.getValue());
                    defaultValueCodeEdits--;
                }
            });
        }
        // Needed after swapping the preview's children, so that the new panel is laid out and
        // drawn.
        revalidate();
        repaint();
    }

    /**
     * New Stylesheet.
     */
    private final Action actionStyleSheetAdd = new ActionStyleSheetAdd();

    /**
     * Asks the manager for a new sheet, rebuilds the list and moves the selection to the new
     * sheet.
     */
    private class ActionStyleSheetAdd extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet addedStyleSheet = eNodeTreeGroupManager.addStyleSheet(null);
            refreshStyleSheetsListModel();
            // The rebuild first restores the old selection; this line then moves it to the added
            // sheet.
            setSelectedStyleSheet(addedStyleSheet);
        }
    }

    /**
     * Rename selected stylesheet.
     */
    private final Action actionStyleSheetRename = new ActionStyleSheetRename();

    private class ActionStyleSheetRename extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final String message = bundle.getString("askNewName");
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            // The prompt is prefilled with the current name. The dialog returns null on cancel,
            // and both null and empty input leave the name unchanged.
            final String newName = JOptionPane.showInputDialog(ENodeGUITreeGroupEditStyleSheets.this.rootPane, message, selectedStyleSheet.getName());
            if (newName != null && !newName.isEmpty()) {
                eNodeTreeGroupManager.setName(newName, selectedStyleSheet);
                // Rebuilt so the new name shows; the selection is kept by identity.
                refreshStyleSheetsListModel();
            }
        }
    }

    /**
     * Set the selected stylesheet as default.
     */
    private final Action actionStyleSheetSetAsDefault = new ActionStyleSheetSetAsDefault();

    private class ActionStyleSheetSetAsDefault extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            // After the rebuild, reselecting the sheet runs refreshFields, which refreshes
            // enablement and so disables this action for the new default.
            eNodeTreeGroupManager.setDefaultStyleSheet(selectedStyleSheet);
            refreshStyleSheetsListModel();
        }
    }

    /**
     * Remove the selected stylesheet.
     */
    private final Action actionStyleSheetRemove = new ActionStyleSheetRemove();

    private class ActionStyleSheetRemove extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            if (eNodeTreeGroupManager.removeStyleSheet(selectedStyleSheet, ENodeGUITreeGroupEditStyleSheets.this.rootPane)) {
            }
            // The list is rebuilt whatever removeStyleSheet returned. If the sheet is gone, the
            // default sheet becomes selected.
            refreshStyleSheetsListModel();
        }
    }

    /**
     * Add a new field to the selected stylesheet.
     */
    private final Action actionFieldAdd = new ENodeGUITreeGroupEditStyleSheets.ActionFieldAdd();

    private class ActionFieldAdd extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            // The manager adds the field to the sheet, and refreshFields shows it as a new row.
            eNodeTreeGroupManager.addField(selectedStyleSheet);
            refreshFields();
        }
    }

    /**
     * Move up and down buttons.
     */
    private final Action actionFieldMoveUp = new ENodeGUITreeGroupEditStyleSheets.ActionFieldMove(true);
    /**
     * Both buttons share one action class; the flag chooses the direction.
     */
    private final Action actionFieldMoveDown = new ENodeGUITreeGroupEditStyleSheets.ActionFieldMove(false);

    private class ActionFieldMove extends AbstractAction {

        private final boolean moveUp;

        public ActionFieldMove(final boolean moveUp) {
            this.moveUp = moveUp;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            final ArrayList<Integer> selectedRowsIntegers = fieldTableManager.getSelectedRowsIntegers();
            // The manager moves the selected element indices and returns the positions they end up
            // at.
            final ArrayList<Integer> newIndeces = eNodeTreeGroupManager.moveFields(selectedStyleSheet, selectedRowsIntegers, moveUp);
            // Set before refreshFields, because refreshFields captures the current selection and
            // restores it after rebuilding the rows.
            fieldTableManager.setSelectedRowsIntegers(newIndeces);
            refreshFields();
        }
    }

    /**
     * Remove the selected field.
     */
    private final Action actionFieldRemove = new ActionFieldRemove();

    private class ActionFieldRemove extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final ENodeTreeGroupStyleSheet selectedStyleSheet = getSelectedStyleSheet();
            // Elements are collected as objects before any removal, so removing one does not shift
            // which elements the remaining selections refer to.
            final ArrayList<ENodeTreeGroupStyleElement> selectedFields = getSelectedField();
            // remove the fields from the structure
            for (ENodeTreeGroupStyleElement field : selectedFields) {
                eNodeTreeGroupManager.removeField(selectedStyleSheet, field);
            }
            refreshFields();
        }
    }

    /**
     * Use this method to set the action to a button, keeping the button's
     * caption as the action name.
     */
    private void setAction(final JButton jButton, final Action action) {
        // JButton.setAction replaces the button text with the action's NAME. Copying the caption
        // into NAME first keeps the localised text instead of a blank caption.
        action.putValue(Action.NAME, jButton.getText());
        jButton.setAction(action);

    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds and lays out the components; the list and table contents set here are
        // placeholders that the constructor replaces.
        jPanel4 = new JPanel();
        jPanelStyleSheetContainer = new JPanel();
        jScrollPaneStyleSheetsList = new JScrollPane();
        jListStyleSheets = new JList<>();
        jButtonStyleSheetAdd = new JButton();
        jButtonStyleSheetRename = new JButton();
        jButtonStyleSheetRemove = new JButton();
        jButtonStyleSheetSetAsDefault = new JButton();
        jButtonOK = new JButton();
        jPanelFieldContainer = new JPanel();
        jButtonFieldMoveDown = new JButton();
        jButtonFieldMoveUp = new JButton();
        jButtonFieldRemove = new JButton();
        jButtonFieldAdd = new JButton();
        jScrollPaneFieldsTable = new JScrollPane();
        jTableFields = new JTable();
        jPanelPreview = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.title")); // NOI18N
        // Modal, so showing the dialog blocks its caller until it is closed.
        setModal(true);

        jPanelStyleSheetContainer.setBorder(BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jPanelStyleSheetContainer.border.title"))); // NOI18N

        // The sheet list is kept between 150 and 250 pixels wide.
        jScrollPaneStyleSheetsList.setMaximumSize(new Dimension(250, 32767));
        jScrollPaneStyleSheetsList.setMinimumSize(new Dimension(150, 23));

        // Placeholder string entries, replaced by refreshStyleSheetsListModel before any selection
        // can happen.
        jListStyleSheets.setModel(new AbstractListModel() {
            String[] strings = { "eNode Default (default)", "Style 1", "Style 2" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPaneStyleSheetsList.setViewportView(jListStyleSheets);

        jButtonStyleSheetAdd.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonStyleSheetAdd.text")); // NOI18N

        jButtonStyleSheetRename.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonStyleSheetRename.text")); // NOI18N

        jButtonStyleSheetRemove.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonStyleSheetRemove.text")); // NOI18N

        jButtonStyleSheetSetAsDefault.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonStyleSheetSetAsDefault.text")); // NOI18N

        GroupLayout jPanelStyleSheetContainerLayout = new GroupLayout(jPanelStyleSheetContainer);
        jPanelStyleSheetContainer.setLayout(jPanelStyleSheetContainerLayout);
        jPanelStyleSheetContainerLayout.setHorizontalGroup(
            jPanelStyleSheetContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStyleSheetContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPaneStyleSheetsList, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelStyleSheetContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonStyleSheetRename, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonStyleSheetRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonStyleSheetAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonStyleSheetSetAsDefault, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelStyleSheetContainerLayout.setVerticalGroup(
            jPanelStyleSheetContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStyleSheetContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelStyleSheetContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneStyleSheetsList, GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)
                    .addGroup(jPanelStyleSheetContainerLayout.createSequentialGroup()
                        .addComponent(jButtonStyleSheetAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonStyleSheetRename)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonStyleSheetSetAsDefault)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonStyleSheetRemove)))
                .addContainerGap())
        );

        jButtonOK.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonOK.text")); // NOI18N

        jPanelFieldContainer.setBorder(BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jPanelFieldContainer.border.title"))); // NOI18N

        jButtonFieldMoveDown.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonFieldMoveDown.text")); // NOI18N

        jButtonFieldMoveUp.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonFieldMoveUp.text")); // NOI18N

        jButtonFieldRemove.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonFieldRemove.text")); // NOI18N

        jButtonFieldAdd.setText(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jButtonFieldAdd.text")); // NOI18N

        // Placeholder rows, shown only until the constructor swaps in the manager's table.
        jTableFields.setModel(new DefaultTableModel(
            new Object [][] {
                {"Title (Editable)", "--", null},
                {"Single line input", "Location 1", null},
                {"Single line input", "Location 2", null},
                {"Multi line input", "More information", null}
            },
            new String [] {
                "Type", "Label", "Default Value"
            }
        ));
        jScrollPaneFieldsTable.setViewportView(jTableFields);
        // Sets widths of 120, 120 and 350 pixels and localised headers for the three placeholder
        // columns.
        if (jTableFields.getColumnModel().getColumnCount() > 0) {
            jTableFields.getColumnModel().getColumn(0).setPreferredWidth(120);
            jTableFields.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jTableFields.columnModel.title0")); // NOI18N
            jTableFields.getColumnModel().getColumn(1).setPreferredWidth(120);
            jTableFields.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jTableFields.columnModel.title1")); // NOI18N
            jTableFields.getColumnModel().getColumn(2).setPreferredWidth(350);
            jTableFields.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jTableFields.columnModel.title2")); // NOI18N
        }

        GroupLayout jPanelFieldContainerLayout = new GroupLayout(jPanelFieldContainer);
        jPanelFieldContainer.setLayout(jPanelFieldContainerLayout);
        jPanelFieldContainerLayout.setHorizontalGroup(
            jPanelFieldContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFieldContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPaneFieldsTable)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFieldContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonFieldMoveUp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonFieldMoveDown, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonFieldAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonFieldRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelFieldContainerLayout.setVerticalGroup(
            jPanelFieldContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFieldContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFieldContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneFieldsTable, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(jPanelFieldContainerLayout.createSequentialGroup()
                        .addComponent(jButtonFieldAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFieldMoveUp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFieldMoveDown)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonFieldRemove)))
                .addContainerGap())
        );

        jPanelPreview.setBorder(BorderFactory.createTitledBorder(eNodeBundle.getString("ENodeGUITreeGroupEditStyleSheets.jPanelPreview.border.title"))); // NOI18N

        GroupLayout jPanelPreviewLayout = new GroupLayout(jPanelPreview);
        jPanelPreview.setLayout(jPanelPreviewLayout);
        jPanelPreviewLayout.setHorizontalGroup(
            jPanelPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // The preview asks for 410 pixels of height but may shrink to 0.
        jPanelPreviewLayout.setVerticalGroup(
            jPanelPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 410, Short.MAX_VALUE)
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Places the sheet panel and the field panel side by side, with the preview below at full
        // width and the OK button at the bottom right.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jPanelStyleSheetContainer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(jButtonOK))
                            .addComponent(jPanelFieldContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanelStyleSheetContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelFieldContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOK)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred sizes of its layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonFieldAdd;
    private JButton jButtonFieldMoveDown;
    private JButton jButtonFieldMoveUp;
    private JButton jButtonFieldRemove;
    private JButton jButtonOK;
    private JButton jButtonStyleSheetAdd;
    private JButton jButtonStyleSheetRemove;
    private JButton jButtonStyleSheetRename;
    private JButton jButtonStyleSheetSetAsDefault;
    /**
     * A raw JList, which is why values are cast to the list item type when read.
     */
    private JList jListStyleSheets;
    private JPanel jPanel4;
    private JPanel jPanelFieldContainer;
    private JPanel jPanelPreview;
    private JPanel jPanelStyleSheetContainer;
    private JScrollPane jScrollPaneFieldsTable;
    private JScrollPane jScrollPaneStyleSheetsList;
    private JTable jTableFields;
    // End of variables declaration//GEN-END:variables
}
