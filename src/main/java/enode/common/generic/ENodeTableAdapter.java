package enode.common.generic;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Adds copying (Ctrl+C) and optionally pasting (Ctrl+V) of the selected cells as
 * tab separated text, and a popup menu with these actions plus any added items, to a JTable.
 * Usage: {@code new ENodeTableAdapter(table).setAllowPaste(false).addMenu(item, panel).install();}
 */
public class ENodeTableAdapter
{
    private static final Logger LOGGER = Logger.getLogger(ENodeTableAdapter.class.getName());
    private static final String COPY = "Copy";
    private static final String PASTE = "Paste";

    private final JTable table;
    private boolean allowPaste = true;
    private final ArrayList<JMenuItem> extraItems = new ArrayList<>();
    private final ArrayList<Component> extraOwners = new ArrayList<>();

    private final Action copyAction = new AbstractAction(COPY)
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            copy();
        }
    };

    private final Action pasteAction = new AbstractAction(PASTE)
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            paste();
        }
    };

    /**
     * @param table the table to add copy / paste and the popup menu to
     */
    public ENodeTableAdapter(JTable table)
    {
        this.table = table;
        // The accelerators show in the menu items, and install reads them back as the key
        // bindings.
        copyAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        pasteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
    }

    /**
     * @param allow whether text may be pasted into the (editable) cells
     * @return this adapter
     */
    public ENodeTableAdapter setAllowPaste(boolean allow)
    {
        this.allowPaste = allow;
        return this;
    }

    /**
     * Add an item to the popup menu. The menu also opens on a right click on owner
     * (e.g. the panel around the table, for clicks below the last row).
     * @param item  the menu item
     * @param owner a further component that opens the menu, or null
     * @return this adapter
     */
    public ENodeTableAdapter addMenu(JMenuItem item, Component owner)
    {
        extraItems.add(item);
        // Each owner is added once, so install gives it only one listener and one popup per click.
        if (owner != null && !extraOwners.contains(owner))
        {
            extraOwners.add(owner);
        }
        return this;
    }

    /**
     * Install the key bindings and the popup menu on the table.
     */
    public void install()
    {
        // WHEN_FOCUSED bindings are looked up before the table's ancestor bindings, so these take
        // over Ctrl+C and Ctrl+V. Call setAllowPaste and addMenu before this, since install reads
        // them.
        table.getInputMap(JComponent.WHEN_FOCUSED).put((KeyStroke) copyAction.getValue(Action.ACCELERATOR_KEY), COPY);
        table.getActionMap().put(COPY, copyAction);
        if (allowPaste)
        {
            table.getInputMap(JComponent.WHEN_FOCUSED).put((KeyStroke) pasteAction.getValue(Action.ACCELERATOR_KEY), PASTE);
            table.getActionMap().put(PASTE, pasteAction);
        }

        // Both press and release are checked because the popup trigger comes on a different event
        // depending on the platform.
        MouseAdapter popupListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopup(e);
            }
        };
        table.addMouseListener(popupListener);
        for (Component owner : extraOwners)
        {
            owner.addMouseListener(popupListener);
        }
    }

    private void showPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger())
        {
            return;
        }
        // Only clicks on the table change the selection; clicks on an owner keep it.
        if (e.getComponent() == table)
        {
            // a right click on an unselected cell selects it first
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            if (row >= 0 && column >= 0 && !table.isCellSelected(row, column))
            {
                table.changeSelection(row, column, false, false);
            }
        }

        // The menu is rebuilt on every click so the enabled states match the current selection.
        // The extra items are added to this new menu each time.
        JPopupMenu popupMenu = new JPopupMenu();
        // the menu items, not the actions the keys share, show whether there is something to copy / paste to
        popupMenu.add(new JMenuItem(copyAction)).setEnabled(table.getSelectedRowCount() > 0);
        if (allowPaste)
        {
            popupMenu.add(new JMenuItem(pasteAction)).setEnabled(table.isEnabled() && table.getSelectedRowCount() > 0);
        }
        if (!extraItems.isEmpty())
        {
            popupMenu.addSeparator();
            for (JMenuItem item : extraItems)
            {
                popupMenu.add(item);
            }
        }
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Copy the selected cells to the system clipboard: columns separated by tabs, rows by new lines.
     */
    private void copy()
    {
        int[] rows = table.getSelectedRows();
        // With only row selection, copy whole rows, using every column.
        int[] columns = table.getColumnSelectionAllowed() || table.getCellSelectionEnabled()
                ? table.getSelectedColumns() : allColumns();
        if (rows.length == 0 || columns.length == 0)
        {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int row : rows)
        {
            for (int index = 0; index < columns.length; index++)
            {
                if (index > 0)
                {
                    text.append('\t');
                }
                Object value = table.getValueAt(row, columns[index]);
                // Tabs and new lines inside a value become spaces so they cannot split a cell into
                // extra columns or rows.
                text.append(value == null ? "" : value.toString().replace('\t', ' ').replace('\n', ' '));
            }
            // Every row ends with a new line, including the last: two rows of two cells give
            // "a\tb\nc\td\n".
            text.append('\n');
        }
        StringSelection selection = new StringSelection(text.toString());
        getClipboard().setContents(selection, selection);
    }

    /**
     * Paste tab separated text from the clipboard into the editable cells, starting
     * at the first selected cell.
     */
    private void paste()
    {
        int startRow = table.getSelectedRow();
        // Without a selected column, start pasting at column 0.
        int startColumn = table.getSelectedColumn() < 0 ? 0 : table.getSelectedColumn();
        if (startRow < 0)
        {
            return;
        }
        String text;
        try
        {
            // IllegalStateException is caught because the system clipboard can be busy.
            text = (String) getClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (UnsupportedFlavorException | IOException | IllegalStateException ex)
        {
            LOGGER.log(Level.FINE, "nothing to paste", ex);
            return;
        }
        // Finish an open edit first, so the editor does not write its value over a pasted cell
        // when it stops later.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        // Accepts CRLF and LF line ends. Trailing empty lines are dropped, so "a\tb\n" is one
        // line.
        String[] lines = text.split("\r?\n");
        // Lines past the last row and values past the last column are ignored.
        for (int line = 0; line < lines.length && startRow + line < table.getRowCount(); line++)
        {
            // -1 keeps trailing empty fields: "a\t" gives ["a", ""], and the second cell is set to
            // "".
            String[] values = lines[line].split("\t", -1);
            for (int index = 0; index < values.length && startColumn + index < table.getColumnCount(); index++)
            {
                int row = startRow + line;
                int column = startColumn + index;
                if (table.isCellEditable(row, column))
                {
                    // Pasted values are always written as Strings; read-only cells are skipped.
                    table.setValueAt(values[index], row, column);
                }
            }
        }
        table.repaint();
    }

    private int[] allColumns()
    {
        int[] columns = new int[table.getColumnCount()];
        for (int column = 0; column < columns.length; column++)
        {
            columns[column] = column;
        }
        return columns;
    }

    private static Clipboard getClipboard()
    {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
}
