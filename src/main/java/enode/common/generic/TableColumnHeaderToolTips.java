package enode.common.generic;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Shows a tooltip per column on the header of a table.
 */
public class TableColumnHeaderToolTips
{
    /**
     * Keyed by the TableColumn object, so a tooltip follows its column when columns are moved. A
     * column replaced by a new object loses its tooltip.
     */
    private final Map<TableColumn, String> toolTips = new HashMap<>();

    /**
     * @param table the table whose header shows the tooltips
     */
    public TableColumnHeaderToolTips(JTable table)
    {
        final JTableHeader header = table.getTableHeader();
        header.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                // This is a view index, or -1 when x is past the last column.
                int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                TableColumn column = viewColumn < 0 ? null : header.getColumnModel().getColumn(viewColumn);
                // Setting null removes the tooltip over columns without one.
                header.setToolTipText(column == null ? null : toolTips.get(column));
            }
        });
    }

    /**
     * @param column  a column of the table
     * @param tooltip its tooltip, or null for none
     */
    public void setToolTip(TableColumn column, String tooltip)
    {
        // An empty text counts as no tooltip.
        if (tooltip == null || tooltip.isEmpty())
        {
            toolTips.remove(column);
        }
        else
        {
            toolTips.put(column, tooltip);
        }
    }
}
