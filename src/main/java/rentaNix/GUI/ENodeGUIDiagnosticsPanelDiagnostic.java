package rentaNix.GUI;

import rentaNix.diagnostics.responses.DiagnosticResponseDatabaseData;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.generic.ENodeTableAdapter;
import enode.common.generic.ENodeTableCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ENodeGUIDiagnosticsPanelDiagnostic extends javax.swing.JPanel {

    //==================================================================================================================
    // Variables

    // main properties
    /**
     * Filterable list of the <code>DiagnosticResponseDatabaseData</code> objects added to the logger
     */
    private final ArrayList<DiagnosticResponseDatabaseData> packetList;
    /**
     * Reference to the <code>eNodeDataPointsDatabase</code>
     */
    private final ENodeDataPointsDatabase eNodeDataPointsDatabase;
    /**
     * Autoscroll the table when received logged event
     */
    private boolean autoscroll = true;
    /**
     * Whether to hide <code>DiagnosticResponseDatabaseData</code> packets that refer to an unknown data point (i.e. a
     * data point that has not been loaded into the <code>eNodeDataPointDatabase</code>).
     */
    private boolean hideUnknownTags = false;
    /**
     * Whether to show results with an OK status.
     */
    private boolean showStatusOK = true;
    /**
     * Lambda expression that filters which data points will be viewed in the log.
     */
    private Function<DiagnosticResponseDatabaseData, Boolean> interestedDataPoints;
    /**
     * Table row sorter for filtering and sorting packets added to the table.
     */
    private final TableRowSorter<TableModel> tableRowSorter;
    /**
     * Renderer used in the default table that logs the events and values.
     */
    private final ENodeTableCellRenderer tableCellRendererDefault;
    /**
     * Renderer used in the table with the filtering regex expressions. Filtering regex expressions that fail to compile
     * are highlighted in a red coloring.
     */
    private final ENodeTableCellRenderer filterTableCellRenderer;

    /**
     * Reference to the <code>ENodeModuleSettingsManager</code>
     */
    private final ENodeModuleSettingsManager eNodeModuleSettingsManager;

    // properties
    /**
     * Name of the <code>showStatusOK</code> property. Refer to the <code>isShowStatusOK</code> and
     * <code>setShowStatusOK</code> methods further below.
     */
    public static final String PROP_SHOWSTATUSOK = "showStatusOK";
    /**
     * Name of the <code>hideUnknownTags</code> property. Refer to the <code>isHideUnknownTags</code> and
     * <code>setHideUnknownTags</code> methods further below.
     */
    public static final String PROP_HIDEUNKNOWNTAGS = "hideUnknownTags";
    /**
     * Name of the <code>autoscroll</code> property. Refer to the <code>isAutoscroll</code> and
     * <code>setAutoscroll</code> methods further below.
     */
    public static final String PROP_AUTOSCROLL = "autoscroll";

    //==================================================================================================================
    // Constructor

    /**
     * Creates new ENodeGUIDiagnosticsPanelDiagnostic.
     *
     * @param eNodeDataPointsDatabase The used <code>eNodeDataPointsDatabase</code>
     * @param eNodeModuleSettingsManager The used <code>eNodeModuleSettingsManager</code>
     */
    public ENodeGUIDiagnosticsPanelDiagnostic(ENodeDataPointsDatabase eNodeDataPointsDatabase, ENodeModuleSettingsManager eNodeModuleSettingsManager) {
        // initialise the GUI
        initComponents();
        // Row height is the font size plus 5 px, e.g. 17 px for a 12 pt font.
        jTableFilter.setRowHeight(jTableFilter.getFont().getSize() + 5);
        jTableLogger.setRowHeight(jTableLogger.getFont().getSize() + 5);

        // set the reference to eNodeModuleSettingsManager
        this.eNodeModuleSettingsManager = eNodeModuleSettingsManager;

        // initial values
        tableRowSorter = new TableRowSorter<>(jTableLogger.getModel());
        this.eNodeDataPointsDatabase = eNodeDataPointsDatabase;
        packetList = new ArrayList<>();
        filterTableCellRenderer = new ENodeTableCellRenderer(Object.class);
        jTableFilter.setDefaultRenderer(Object.class, filterTableCellRenderer);
        new ENodeTableAdapter(jTableLogger)
                .setAllowPaste(false)
                .addMenu(new JMenuItem(actionClearLog), this)
                .install();

        // configure renderer
        tableCellRendererDefault = new ENodeTableCellRenderer(Object.class);
        tableCellRendererDefault.setHorizontalAlignment(SwingConstants.LEADING);
        // JTable picks a renderer by the column class the model reports (Integer, String or Object
        // here), so the one renderer is registered for all three to cover every column and its
        // tooltips. LEADING also left-aligns the Integer columns.
        jTableLogger.setDefaultRenderer(Integer.class, tableCellRendererDefault);
        jTableLogger.setDefaultRenderer(Object.class, tableCellRendererDefault);
        jTableLogger.setDefaultRenderer(String.class, tableCellRendererDefault);

        // clear the table
        clearLog();

        // make sure the filter table's column widths follow the logger table
        jTableLogger.getColumnModel().addColumnModelListener(followColumnResizeListener);

        // remove the received time column
        final int COLUMN_RX_TIME = 9;
        // remove the columns from the view
        jTableFilter.removeColumn(jTableFilter.getColumnModel().getColumn(COLUMN_RX_TIME));
        // Column 9 is removed from the views only; the models keep it, so model column indices
        // still line up between the two tables and addPacket still fills it. Since it is hidden,
        // its filter cell stays empty and never filters.
        jTableLogger.removeColumn(jTableLogger.getColumnModel().getColumn(COLUMN_RX_TIME));

        // assign the row sorter
        tableRowSorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
                return includeRow(entry);
            }
        });
        // The sorter is installed only after clearLog has emptied the two placeholder rows of the
        // generated model. Once it is in place, every model row goes through includeRow, which
        // needs a packet at that index.
        jTableLogger.setRowSorter(tableRowSorter);
        // Any edit in a filter cell re-filters the log.
        jTableFilter.getModel().addTableModelListener(tme -> filterChanged());

        // listeners for all places where the filter is used
        jCheckBoxShowUnknownPoints.addItemListener(itemListenerRefreshTableFilter);
        jCheckBoxFilterNOT.addItemListener(itemListenerRefreshTableFilter);
        // OR needs no listener: selecting it deselects AND in the button group, and the AND
        // listener fires on deselection too.
        jRadioButtonFilterAND.addItemListener(itemListenerRefreshTableFilter);
    }

    //==================================================================================================================
    // Filter functions

    /**
     * The listener shared between the filter checkboxes and radio buttons to trigger an update of the filtering
     * results.
     */
    private final ItemListener itemListenerRefreshTableFilter = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent ie) {
            filterChanged();
        }
    };

    /**
     * Re-applies the row filter by re-sorting the logger table.
     */
    private void filterChanged() {
        // sort and the rowsInserted call in addPacket lock the same sorter, so a re-filter and a
        // row insert do not interleave.
        synchronized (tableRowSorter) {
            tableRowSorter.sort();
        }
    }

    /**
     * Set the data points of interest to be filtered in the logger. Data points not interested in will be ignored.
     *
     * @param filteredDataPoints The data points of interest
     */
    public void setInterestedDataPoints(ArrayList<AENodeDataPoint> filteredDataPoints) {
        // The lambda keeps a reference to filteredDataPoints, not a copy, so later changes to that
        // list alter what is shown from the next filtering pass on. A packet is of interest if its
        // known point has the same tag name as a listed point, is itself listed, or is the target
        // of a listed reference point; the reference test compares by identity.
        interestedDataPoints = packet -> {
            ENodeDataPoint dataPoint = eNodeDataPointsDatabase.getDataPointById(packet.generateID());
            // match by tag name
            if (dataPoint != null) {
                for (int z = 0; z < filteredDataPoints.size(); z++) {
                    if (filteredDataPoints.get(z).getTagName().equals(dataPoint.getTagName())) {
                        return true;
                    }
                }
            }
            // look for the data point
            if (filteredDataPoints.contains(dataPoint)) {
                return true;
            }
            // look for the reference data point
            for (AENodeDataPoint descendantPoint : filteredDataPoints) {
                if (descendantPoint.isReference() && descendantPoint.asReference().getReference() == dataPoint) {
                    return true;
                }
            }
            return false;
        };
        // Re-filters the existing rows so the new selection also applies to packets already
        // logged.
        filterChanged();
    }

    /**
     * Decides whether a model row is shown in the logger view.
     *
     * @param entry The entry whose identifier is the model row index
     * @return Boolean representaton of whether to include the row in the view
     */
    private boolean includeRow(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
        // get the packet for the row
        int modelRow = entry.getIdentifier();
        // packetList index must equal the model row index. clearLog empties both and addPacket
        // appends to both, so adding or removing model rows any other way would make this lookup
        // return the wrong packet or throw.
        DiagnosticResponseDatabaseData packet = packetList.get(modelRow);

        // check whether to show the row because it is an unknown point
        ENodeDataPoint dataPointById = eNodeDataPointsDatabase.getDataPointById(packet.generateID());
        // A point missing from the database is shown when the box is ticked, without consulting
        // interestedDataPoints, but it still has to pass the regex filters. Any other row calls
        // interestedDataPoints, so setInterestedDataPoints has to have run before such a row is
        // filtered.
        boolean showAsUnknown = dataPointById == null && jCheckBoxShowUnknownPoints.isSelected();

        // return result
        return includeRowRegexFilters(entry) && (showAsUnknown || interestedDataPoints.apply(packet));
    }

    /**
     * Applies the regexes typed in the single row of the filter table. The text in filter column i
     * is matched against model column i of the logger, and a match anywhere in the cell's text
     * counts. Blank cells add no filter, and with no valid filter the row is included whatever the
     * NOT box says. Every call recompiles all patterns and resets the cell colours, so this runs
     * once per row on each filtering pass.
     */
    private boolean includeRowRegexFilters(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
        // compile the regex patterns and add to the filter list
        TableModel filterTableModel = jTableFilter.getModel();
        ArrayList<RowFilter<Object, Object>> rowFilters = new ArrayList<>();
        // entry.getValueCount() is the logger model's column count (10), which matches the filter
        // model's 10 columns, so the same index addresses both.
        for (int column = 0; column < entry.getValueCount(); column++) {
            // reset colouring
            filterTableCellRenderer.setColumnColour(column, Color.WHITE);

            // check filter
            Object value = filterTableModel.getValueAt(0, column);
            String valueString = value == null ? null : value.toString();

            // check whether there is a filter defined
            if (valueString != null && !valueString.isEmpty()) {
                // A pattern that fails to compile only drops that column's filter and marks its
                // cell; the other columns still filter.
                try {
                    // get the filter and attach the index required to match with the column
                    rowFilters.add(RowFilter.regexFilter(valueString, column));
                } catch (PatternSyntaxException ex) {
                    // highlight the error
                    filterTableCellRenderer.setColumnColour(column, new Color(255, 150, 150));
                }
            }
        }

        // generate a filter that matches the row to all filters
        boolean includeRow;
        if (rowFilters.isEmpty()) {
            includeRow = true;
        } else {
            // create 'OR' and 'AND' filters
            RowFilter<Object, Object> rowFilter;
            if (jRadioButtonFilterAND.isSelected()) {
                rowFilter = RowFilter.andFilter(rowFilters);
            } else {
                rowFilter = RowFilter.orFilter(rowFilters);
            }

            // create 'NOT' filter
            if (jCheckBoxFilterNOT.isSelected()) {
                // NOT inverts the combined AND/OR result, not each column. With AND selected, a
                // row is hidden only when every filter matches.
                rowFilter = RowFilter.notFilter(rowFilter);
            }

            // check if it matches
            includeRow = rowFilter.include(entry);
        }
        return includeRow;
    }

    //==================================================================================================================
    // Data processing functions

    /**
     * Clears the log; clears the <code>JTableLogger</code> entries.
     */
    public void clearLog() {
        DefaultTableModel tableModel = (DefaultTableModel) jTableLogger.getModel();
        tableModel.setRowCount(0);
        packetList.clear();
    }

    /**
     * Adds a <code>DiagnosticResponseDatabaseData</code> to the log to display
     *
     * @param packet Packet to add
     */
    public void addPacket(DiagnosticResponseDatabaseData packet) {
        // get original row count
        int initialRowCountInView = jTableLogger.getRowCount();

        // store packet
        packetList.add(packet);

        // run the insert of the row
        DefaultTableModel tableModel = (DefaultTableModel) jTableLogger.getModel();
        // packetList.add above has to run before setRowCount, because inserting the row lets the
        // sorter filter it at once and includeRow reads packetList at this index. row is the new
        // packet's index: the fifth packet after a clear gets row 4 and event number 5.
        final int row = packetList.size() - 1;
        tableModel.setRowCount(row + 1);

        // get data point
        ENodeDataPoint dataPoint = eNodeDataPointsDatabase.getDataPointById(packet.generateID());

        // initialise variables
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS  yyyy/MM/dd");
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss.SSS");
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy/MM/dd");
        String tagName = dataPoint == null ? "" : dataPoint.getTagName();

        // add to the table
        int column = 0;
        // The column++ sequence must follow the model's column order: Event, Tag, Value, Point
        // Status, Time, Date, Device ID, Data Type, Object number, Time received. The event number
        // is 1-based and restarts at 1 after clearLog.
        tableModel.setValueAt(row + 1, row, column++);
        // Tooltips are set with column before its increment. Here column 1 gets the raw tag name,
        // while the cell shows it with "=:=" replaced by ":"; an unknown point gives an empty tag.
        tableCellRendererDefault.setCellTooltip(row, column, tagName);
        tableModel.setValueAt(tagName.replace("=:=", ":"), row, column++);
        tableModel.setValueAt(packet.getDataPointValueRepresentation(), row, column++);
        tableModel.setValueAt(packet.getPointStatus().toString(), row, column++);
        tableModel.setValueAt(dateFormatTime.format(packet.getTime().getTimestamp().getTime()), row, column++);
        tableModel.setValueAt(dateFormatDate.format(packet.getTime().getTimestamp().getTime()), row, column++);
        // This tooltip belongs to column 6, the device ID cell set just below.
        tableCellRendererDefault.setCellTooltip(
                row,
                column, eNodeModuleSettingsManager
                        .getDeviceByID(packet.getDeviceID())
                        .getTreeNode().getTreeLocationStringConcise()
        );
        tableModel.setValueAt(packet.getDeviceID(), row, column++);
        // Shows the numeric data type code and the type, separated by a space.
        tableModel.setValueAt("" + packet.getDataTypeInteger() + " " + packet.getDataType(), row, column++);
        tableModel.setValueAt(packet.getObjectNumber(), row, column++);
        tableModel.setValueAt(dateFormat.format(packet.getLocalTimeReceived().getTime()), row, column++);

        // update data
        synchronized (tableRowSorter) {
            // Reported once the row's cells are filled, so the filter sees the values rather than
            // the nulls present when setRowCount added the row. It takes the same lock as
            // filterChanged.
            tableRowSorter.rowsInserted(row, row);
        }

        // autoscrolling
        if (initialRowCountInView != jTableLogger.getRowCount()) {
            scrollToBottomIfAuto();
        }

        // repaint the panel
        repaint();
    }

    /**
     * Scrolls to the last row of the table when autoscroll is enabled.
     */
    private void scrollToBottomIfAuto() {
        if (isAutoscroll()) {
            // getRowCount is the view count, so this scrolls to the last visible row, not to the
            // last packet.
            jTableLogger.scrollRectToVisible(jTableLogger.getCellRect(jTableLogger.getRowCount() - 1, 0, true));
        }
    }

    //==================================================================================================================
    // Getters and setters

    /**
     * Get the value of <code>showStatusOK</code>.
     *
     * @return whether to display results with an OK status.
     */
    public boolean isShowStatusOK() {
        return showStatusOK;
    }

    /**
     * Set the value of <code>showStatusOK</code>.
     *
     * @param showStatusOK whether to display results with an OK status.
     */
    public void setShowStatusOK(boolean showStatusOK) {
        boolean oldShowStatusOK = this.showStatusOK;
        this.showStatusOK = showStatusOK;
        firePropertyChange(PROP_SHOWSTATUSOK, oldShowStatusOK, showStatusOK);
    }

    /**
     * Get the value of <code>hideUnknownTags</code>.
     *
     * @return hide unknown points.
     */
    public boolean isHideUnknownTags() {
        return hideUnknownTags;
    }

    /**
     * Set the value of <code>hideUnknownTags</code>.
     *
     * @param hideUnknownTags hide unknown points.
     */
    public void setHideUnknownTags(boolean hideUnknownTags) {
        boolean oldHideUnknownTags = this.hideUnknownTags;
        this.hideUnknownTags = hideUnknownTags;
        firePropertyChange(PROP_HIDEUNKNOWNTAGS, oldHideUnknownTags, hideUnknownTags);
    }

    /**
     * Get the value of <code>autoscroll</code>.
     *
     * @return autoscroll the table when received logged event
     */
    public boolean isAutoscroll() {
        return autoscroll;
    }

    /**
     * Set the value of <code>autoscroll</code>.
     *
     * @param autoscroll autoscroll the table when received logged event
     */
    public void setAutoscroll(boolean autoscroll) {
        boolean oldAutoscroll = this.autoscroll;
        this.autoscroll = autoscroll;
        // Turning autoscroll on jumps to the last row at once rather than waiting for the next
        // packet.
        scrollToBottomIfAuto();
        firePropertyChange(PROP_AUTOSCROLL, oldAutoscroll, autoscroll);
    }

    //==================================================================================================================
    // Column width functions

    /**
     * ResourceBundle used for getting the localised text strings.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Copy the column widths from <code>source</code> table to <code>destination</code> table, scaling them to account
     * for the width of the vertical scroll bar. The last column is not copied.
     *
     * @param source The source table
     * @param destination The destination table
     */
    private void copyColumnWidths(JTable source, JTable destination) {
        int totalWidth = jScrollPaneLoggerTable.getWidth();
        int scrollBarWidth = jScrollPaneLoggerTable.getVerticalScrollBar() == null ? 0 : jScrollPaneLoggerTable.getVerticalScrollBar().getWidth();
        // Dividing by this multiplier widens each copied column to make up for the scroll bar,
        // which narrows the logger table but not the filter table below it. For example, an 830 px
        // pane with a 15 px scroll bar gives 815/830 ≈ 0.982, so a 100 px column becomes (int)
        // (100 / 0.982) = 101 px. Before layout the pane width is 0, the quotient is NaN or
        // infinite, and every copied width casts to 0.
        double widthMultiplier = 1d * (totalWidth - scrollBarWidth) / totalWidth;
        // Auto-resize is off so the filter table keeps the copied preferred widths instead of
        // redistributing them.
        jTableFilter.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The last column is skipped and keeps the filter table's own width for it.
        for (int columnIndex = 0; columnIndex < source.getColumnCount() - 1; columnIndex++) {
            TableColumn sourceColumn = source.getColumnModel().getColumn(columnIndex);
            int newWidth = sourceColumn.getPreferredWidth();
            TableColumn destinationColumn = destination.getColumnModel().getColumn(columnIndex);
            destinationColumn.setPreferredWidth((int) (newWidth / widthMultiplier));
        }
    }

    /**
     * Only width changes are followed; reordering is disabled on the logger header, so the
     * logger's column order stays fixed.
     */
    private final TableColumnModelListener followColumnResizeListener = new TableColumnModelListener() {
        @Override
        public void columnMarginChanged(ChangeEvent ce) {
            copyColumnWidths(jTableLogger, jTableFilter);
        }

        @Override
        public void columnAdded(TableColumnModelEvent tcme) {
        }

        @Override
        public void columnRemoved(TableColumnModelEvent tcme) {
        }

        @Override
        public void columnMoved(TableColumnModelEvent tcme) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent lse) {
        }
    };

    //==================================================================================================================
    // Actions

    private final AbstractAction actionClearLog = new AbstractAction(eNodeBundle.getString("clearLog")) {
        @Override
        public void actionPerformed(ActionEvent ae) {
            clearLog();
        }
    };

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        buttonGroupTableFilterAndOr = new javax.swing.ButtonGroup();
        jScrollPaneLoggerTable = new javax.swing.JScrollPane();
        jTableLogger = new javax.swing.JTable();
        jCheckBoxAutoscroll = new javax.swing.JCheckBox();
        jTableFilter = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jRadioButtonFilterAND = new javax.swing.JRadioButton();
        jRadioButtonFilterOR = new javax.swing.JRadioButton();
        jCheckBoxFilterNOT = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jCheckBoxShowUnknownPoints = new javax.swing.JCheckBox();

        // Column order and classes must match the column++ sequence in addPacket. The two
        // placeholder rows are removed by clearLog in the constructor.
        jTableLogger.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null, null, null, null}
                },
                new String [] {
                    "Event", "Tag", "Value", "Point Status", "Time", "Date", "Device ID", "Data Type", "Object number", "Time received"
                }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class, java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class, java.lang.Object.class, java.lang.Integer.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTableLogger.setAutoscrolls(false);
        jTableLogger.setFillsViewportHeight(true);
        jTableLogger.getTableHeader().setReorderingAllowed(false);
        jScrollPaneLoggerTable.setViewportView(jTableLogger);
        if (jTableLogger.getColumnModel().getColumnCount() > 0) {
            jTableLogger.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableLogger.columnModel.title0"));
            jTableLogger.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableLogger.columnModel.title1"));
            jTableLogger.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableLogger.columnModel.title2"));
            jTableLogger.getColumnModel().getColumn(3).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title6"));
            jTableLogger.getColumnModel().getColumn(4).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title7"));
            jTableLogger.getColumnModel().getColumn(5).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title9"));
            jTableLogger.getColumnModel().getColumn(6).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title3"));
            jTableLogger.getColumnModel().getColumn(7).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title4"));
            jTableLogger.getColumnModel().getColumn(8).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title5"));
            jTableLogger.getColumnModel().getColumn(9).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanel.jTableLogger.columnModel.title8"));
        }

        jCheckBoxAutoscroll.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jCheckBoxAutoscroll.text")); // NOI18N
        jCheckBoxAutoscroll.setOpaque(false);

        // The READ_WRITE binding ties the checkbox to the autoscroll property; the checkbox
        // follows setAutoscroll only because that setter fires PROP_AUTOSCROLL.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${autoscroll}"), jCheckBoxAutoscroll, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        // The single row holds one regex per logger column. includeRowRegexFilters always reads
        // row 0, so this model must keep that row.
        jTableFilter.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null, null, null, null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4", "Title 5", "Title 6", "Title 7", "Title 8", "Title 9", "Title 10"
                }
        ));
        jTableFilter.setRowSelectionAllowed(false);

        jLabel1.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jLabel1.text")); // NOI18N

        buttonGroupTableFilterAndOr.add(jRadioButtonFilterAND);
        jRadioButtonFilterAND.setSelected(true);
        jRadioButtonFilterAND.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jRadioButtonFilterAND.text")); // NOI18N
        jRadioButtonFilterAND.setOpaque(false);

        buttonGroupTableFilterAndOr.add(jRadioButtonFilterOR);
        jRadioButtonFilterOR.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jRadioButtonFilterOR.text")); // NOI18N
        jRadioButtonFilterOR.setOpaque(false);

        jCheckBoxFilterNOT.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jCheckBoxFilterNOT.text")); // NOI18N
        jCheckBoxFilterNOT.setOpaque(false);

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);

        jCheckBoxShowUnknownPoints.setText(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jCheckBoxShowUnknownPoints.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addGap(18, 18, 18)
                                        .addComponent(jRadioButtonFilterAND)
                                        .addGap(18, 18, 18)
                                        .addComponent(jRadioButtonFilterOR)
                                        .addGap(55, 55, 55)
                                        .addComponent(jCheckBoxFilterNOT)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxShowUnknownPoints)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jCheckBoxAutoscroll))
                                .addComponent(jTableFilter, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jScrollPaneLoggerTable, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 830, Short.MAX_VALUE))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPaneLoggerTable, javax.swing.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(jSeparator1)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(jRadioButtonFilterAND)
                                        .addComponent(jRadioButtonFilterOR)
                                        .addComponent(jCheckBoxFilterNOT)
                                        .addComponent(jCheckBoxAutoscroll)
                                        .addComponent(jCheckBoxShowUnknownPoints)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTableFilter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        if (jTableFilter.getColumnModel().getColumnCount() > 0) {
            jTableFilter.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title0"));
            jTableFilter.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title1"));
            jTableFilter.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title2"));
            jTableFilter.getColumnModel().getColumn(3).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title3"));
            jTableFilter.getColumnModel().getColumn(4).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title4"));
            jTableFilter.getColumnModel().getColumn(5).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title5"));
            jTableFilter.getColumnModel().getColumn(6).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title6"));
            jTableFilter.getColumnModel().getColumn(7).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title7"));
            jTableFilter.getColumnModel().getColumn(8).setHeaderValue(eNodeBundle.getString("ENodeGUIDiagnosticsPanelDiagnostic.jTableFilter.columnModel.title8"));
        }

        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupTableFilterAndOr;
    private javax.swing.JCheckBox jCheckBoxAutoscroll;
    private javax.swing.JCheckBox jCheckBoxFilterNOT;
    private javax.swing.JCheckBox jCheckBoxShowUnknownPoints;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton jRadioButtonFilterAND;
    private javax.swing.JRadioButton jRadioButtonFilterOR;
    private javax.swing.JScrollPane jScrollPaneLoggerTable;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTable jTableFilter;
    private javax.swing.JTable jTableLogger;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
