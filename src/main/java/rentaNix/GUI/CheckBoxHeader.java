package rentaNix.GUI;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A "select all" check box shown in a table column header.
 * <p>
 * Set it as the column's header renderer; a click on that column's header toggles the check box, which fires
 * its item listeners (the owner checks or unchecks every row there). The header text is the column's header value.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer, MouseListener
{
    /** The header this check box listens to for clicks, null until first rendered. */
    private JTableHeader tableHeader;

    public CheckBoxHeader()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The listener is attached once per header. If the table gets a new header, the listener
        // moves to it. Otherwise clicks on the new header would be missed and the old header would
        // still toggle the box.
        if ((table != null) && (table.getTableHeader() != null) && (table.getTableHeader() != tableHeader))
        {
            if (tableHeader != null)
                tableHeader.removeMouseListener(this);
            tableHeader = table.getTableHeader();
            tableHeader.addMouseListener(this);

            // Colours and font are copied only when the header changes, not on every paint.
            setForeground(tableHeader.getForeground());
            setBackground(tableHeader.getBackground());
            setFont(tableHeader.getFont());
        }

        // A null header value shows no text.
        setText((value == null) ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

    /** A click on the header of the column this check box renders toggles it. */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        JTableHeader header = (JTableHeader) e.getSource();
        int viewColumn = header.columnAtPoint(e.getPoint());

        // The header is shared by all columns, so this listener gets clicks on every column. Only
        // a column rendered by this instance toggles it. columnAtPoint gives -1 outside any
        // column.
        if ((viewColumn >= 0) && (header.getColumnModel().getColumn(viewColumn).getHeaderRenderer() == this))
        {
            // Toggles the selection and fires the item listeners that check or uncheck the rows.
            doClick();
            // The renderer is not part of the component tree, so the header must be repainted to
            // show the new state.
            header.repaint();
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

}
