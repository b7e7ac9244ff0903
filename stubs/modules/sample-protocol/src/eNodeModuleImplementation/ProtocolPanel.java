/*
 * Sample module standing in for the maker's protocol (ADH application)
 * modules (not the real module): the panel of the sample "Modbus" module.
 */
package eNodeModuleImplementation;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.interfac.ENodeModuleInformation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the module's name, protocol and data points, with buttons that ask
 * the platform for new references, edit the mappings of the selected point
 * and remove the selected points.
 */
class ProtocolPanel extends JPanel
{
    private static final String[] COLUMN_NAMES =
    {
        "Kind", "Tag name", "Description", "Exchange type", "Data type", "Function", "ID / mapped to"
    };

    private final ENodeModule module;
    private final JLabel jLabelTitle = new JLabel();
    private final DefaultTableModel tableModel = new DefaultTableModel(COLUMN_NAMES, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final JTable jTableDataPoints = new JTable(tableModel);

    /** The points in the order of the table rows */
    private ArrayList<AENodeDataPoint> shownDataPoints = new ArrayList<>();

    ProtocolPanel(ENodeModule module)
    {
        super(new BorderLayout(5, 5));
        this.module = module;
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(jLabelTitle, BorderLayout.NORTH);
        add(new JScrollPane(jTableDataPoints), BorderLayout.CENTER);

        JButton jButtonAddReferences = new JButton("Add references...");
        jButtonAddReferences.addActionListener(ae -> module.requestNewReferences());
        JButton jButtonEditMapping = new JButton("Edit mapping...");
        jButtonEditMapping.addActionListener(ae ->
        {
            int row = jTableDataPoints.getSelectedRow();
            if (row >= 0)
            {
                module.requestEditMapping(shownDataPoints.get(row));
            }
        });
        JButton jButtonRemove = new JButton("Remove");
        jButtonRemove.addActionListener(ae ->
        {
            ArrayList<AENodeDataPoint> selectedDataPoints = new ArrayList<>();
            for (int row : jTableDataPoints.getSelectedRows())
            {
                selectedDataPoints.add(shownDataPoints.get(row));
            }
            if (!selectedDataPoints.isEmpty())
            {
                module.requestRemoveDataPoints(selectedDataPoints);
            }
        });
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanelButtons.add(jButtonAddReferences);
        jPanelButtons.add(jButtonEditMapping);
        jPanelButtons.add(jButtonRemove);
        add(jPanelButtons, BorderLayout.SOUTH);
    }

    /**
     * Show the module's current name, protocol and points.
     */
    void refresh()
    {
        ENodeModuleInformation information = module.getENodeModuleInformation();
        jLabelTitle.setText(module.getTreeNode().getText() + "   (" + information.moduleBitOffset + ", "
                + information.getMenuName() + " v" + information.getModuleVersion() + ", sample protocol module)");
        shownDataPoints = module.getDataPoints();
        tableModel.setRowCount(0);
        for (AENodeDataPoint dataPoint : shownDataPoints)
        {
            String identifier;
            String functionType;
            if (dataPoint.isRealPoint())
            {
                identifier = dataPoint.asRealPoint().getPointIdentifier();
                functionType = String.valueOf(dataPoint.asRealPoint().getFunctiontype());
            }
            else
            {
                String mappedID = dataPoint.asReference().getPointIdentifier();
                identifier = mappedID == null ? "not mapped" : "-> " + mappedID;
                functionType = "";
            }
            tableModel.addRow(new Object[]
            {
                dataPoint.isRealPoint() ? "Real" : "Reference",
                dataPoint.getTagName(),
                dataPoint.getDescription(),
                dataPoint.getExchangeType(),
                dataPoint.getDataType(),
                functionType,
                identifier
            });
        }
    }
}
