package enode.common.generic;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import enode.common.datapoint.AENodeDataPoint;

/**
 * Table cell renderer with per row, per column and per cell background colours, tooltips,
 * alignments and display values. All indices are MODEL indices (the rows and columns of the
 * table model), so sorting or hiding columns does not move them. A cell's colour comes from
 * the cell, else its row, else its column, else the table; a cell's tooltip from the cell, else its row.
 * Values of a Boolean renderer are shown as check boxes.
 */
public class ENodeTableCellRenderer extends DefaultTableCellRenderer
{
    /** background of cells that do not apply / cannot be edited */
    public static Color CELL_DISABLED = new Color(225, 225, 225);
    /** background of command points of clients (real points) */
    public static Color CELL_CLIENT_COMMAND = new Color(204, 204, 255);
    /** background of command points of servers (references) */
    public static Color CELL_SERVER_COMMAND = new Color(204, 255, 204);

    /**
     * Only set for a Boolean renderer. The one check box is reused for every cell, so each call
     * must set all of its state again.
     */
    private final JCheckBox checkBox;
    /**
     * The alignment of columns without their own entry. It is kept apart because the label's
     * alignment is overwritten for each cell, and a column's alignment would otherwise carry over
     * to the next column painted.
     */
    private int defaultAlignment;

    private final Map<Integer, Integer> columnAlignments = new HashMap<>();
    private final Map<Integer, Color> rowColours = new HashMap<>();
    private final Map<Integer, Color> columnColours = new HashMap<>();
    /**
     * A new Cell with the same row and column finds the entry, because Cell defines equals and
     * hashCode.
     */
    private final Map<Cell, Color> cellColours = new HashMap<>();
    private final Map<Integer, String> rowTooltips = new HashMap<>();
    private final Map<Cell, String> cellTooltips = new HashMap<>();
    /**
     * Never holds a null value, since putOrRemove removes the key instead.
     */
    private final Map<Cell, Object> cellValuesToShow = new HashMap<>();

    /**
     * @param columnClass class of the values rendered: Boolean gives check boxes,
     *                    numbers are right aligned, anything else leading
     */
    public ENodeTableCellRenderer(Class<?> columnClass)
    {
        // Only the Boolean class gives check boxes; every other class gets the label.
        if (Boolean.class.equals(columnClass))
        {
            checkBox = new JCheckBox();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            checkBox.setBorderPainted(true);
            checkBox.setOpaque(true);
        }
        else
        {
            checkBox = null;
        }
        // Integer, Double and other Number classes are right aligned. This calls the override
        // below, so it also sets the default alignment.
        setHorizontalAlignment(Number.class.isAssignableFrom(columnClass) ? SwingConstants.RIGHT : SwingConstants.LEADING);
    }

    /**
     * Sets the alignment of the columns that have no alignment of their own.
     */
    @Override
    public void setHorizontalAlignment(int alignment)
    {
        defaultAlignment = alignment;
        super.setHorizontalAlignment(alignment);
    }

    /**
     * @param column    model column
     * @param alignment SwingConstants alignment for the column
     */
    public void setColumnHorizontalAlignment(int column, int alignment)
    {
        columnAlignments.put(column, alignment);
    }

    /**
     * @param row     model row
     * @param tooltip tooltip of the row, null removes it
     */
    public void setRowTooltip(int row, String tooltip)
    {
        putOrRemove(rowTooltips, row, tooltip);
    }

    /**
     * @param row    model row
     * @param colour background of the row, null removes it
     */
    public void setRowColour(int row, Color colour)
    {
        putOrRemove(rowColours, row, colour);
    }

    /**
     * Colour and tooltip of a row showing a data point: command points are coloured as
     * client (real point) or server (reference) commands, and the tooltip says what the point
     * is and how many points it is mapped with.
     * @param row   model row
     * @param point the point shown in the row
     */
    public void setupRowColourAndTooltip(int row, AENodeDataPoint point)
    {
        Color colour = null;
        // Data points get null, which removes any colour the row had before.
        if (point.isCommand())
        {
            colour = point.isRealPoint() ? CELL_CLIENT_COMMAND : CELL_SERVER_COMMAND;
        }
        setRowColour(row, colour);

        String kind = (point.isRealPoint() ? "Client" : "Server") + " " + (point.isCommand() ? "command" : "data") + " point";
        int mappedCount = point.getMappedCount();
        // For example, 0 gives "not mapped", 1 gives "mapped with 1 point" and 3 gives "mapped
        // with 3 points". A full tooltip reads "Client command point, mapped with 2 points".
        String mapping = mappedCount == 0 ? "not mapped" : "mapped with " + mappedCount + (mappedCount == 1 ? " point" : " points");
        setRowTooltip(row, kind + ", " + mapping);
    }

    /**
     * @param column model column
     * @param colour background of the column, null removes it
     */
    public void setColumnColour(int column, Color colour)
    {
        putOrRemove(columnColours, column, colour);
    }

    /**
     * @param row     model row
     * @param column  model column
     * @param tooltip tooltip of the cell, null removes it
     */
    public void setCellTooltip(int row, int column, String tooltip)
    {
        putOrRemove(cellTooltips, new Cell(row, column), tooltip);
    }

    /**
     * Remove all row, column and cell colours, tooltips and display values
     * (column alignments stay).
     */
    public void clearAll()
    {
        rowColours.clear();
        columnColours.clear();
        cellColours.clear();
        rowTooltips.clear();
        cellTooltips.clear();
        cellValuesToShow.clear();
    }

    /**
     * @param row    model row
     * @param column model column
     * @param value  value shown instead of the model's value, null removes it
     */
    public void setCellValueToShow(int row, int column, Object value)
    {
        putOrRemove(cellValuesToShow, new Cell(row, column), value);
    }

    /**
     * @param row    model row
     * @param column model column
     * @param colour background of the cell, null removes it
     */
    public void setCellColour(int row, int column, Color colour)
    {
        putOrRemove(cellColours, new Cell(row, column), colour);
    }

    /**
     * Remove the tooltip of a row and the tooltips of all its cells.
     * @param row model row
     */
    public void clearRowTooltips(int row)
    {
        rowTooltips.remove(row);
        // Removing through the iterator lets entries go while iterating without a
        // ConcurrentModificationException.
        for (Iterator<Cell> iterator = cellTooltips.keySet().iterator(); iterator.hasNext();)
        {
            if (iterator.next().row == row)
            {
                iterator.remove();
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The maps are keyed by model indices, so view indices are converted first. Sorting or
        // moving columns changes the view indices but not the model ones.
        int modelRow = table.convertRowIndexToModel(row);
        int modelColumn = table.convertColumnIndexToModel(column);
        Cell cell = new Cell(modelRow, modelColumn);

        // A value set for the cell replaces the model's value, whatever that value is.
        Object valueToShow = cellValuesToShow.containsKey(cell) ? cellValuesToShow.get(cell) : value;

        // Colour comes from the cell first, then the row, then the column. With none of these set,
        // the table's own colours are used below.
        Color background = cellColours.get(cell);
        if (background == null)
        {
            background = rowColours.get(modelRow);
        }
        if (background == null)
        {
            background = columnColours.get(modelColumn);
        }

        String tooltip = cellTooltips.get(cell);
        if (tooltip == null)
        {
            tooltip = rowTooltips.get(modelRow);
        }

        JComponent component;
        // A null value shows an unchecked box. A value that is not a Boolean, for example one set
        // with setCellValueToShow, falls back to the label.
        if (checkBox != null && (valueToShow == null || valueToShow instanceof Boolean))
        {
            checkBox.setSelected(Boolean.TRUE.equals(valueToShow));
            checkBox.setEnabled(table.isEnabled());
            // noFocusBorder comes from DefaultTableCellRenderer, so unfocused check boxes match
            // the label cells.
            checkBox.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
            component = checkBox;
        }
        else
        {
            // The super call sets the text, border and colours. The colours are replaced below.
            super.getTableCellRendererComponent(table, valueToShow, isSelected, hasFocus, row, column);
            Integer alignment = columnAlignments.get(modelColumn);
            // super is called to bypass the override, so a column's alignment never becomes the
            // default alignment.
            super.setHorizontalAlignment(alignment == null ? defaultAlignment : alignment);
            component = this;
        }

        if (isSelected)
        {
            component.setForeground(table.getSelectionForeground());
            // A coloured row that is selected shows a mix of both colours instead of losing its
            // colour.
            component.setBackground(background == null ? table.getSelectionBackground() : blend(background, table.getSelectionBackground()));
        }
        else
        {
            component.setForeground(table.getForeground());
            component.setBackground(background == null ? table.getBackground() : background);
        }
        // A null tooltip clears the one left from the previous cell, because the component is
        // reused.
        component.setToolTipText(tooltip);
        return component;
    }

    /** a colour half way between the two, so a coloured row stays recognisable while selected */
    private static Color blend(Color colour, Color selection)
    {
        // Each channel is averaged and rounded down. For example, (204, 255, 204) and (0, 0, 255)
        // give (102, 127, 229).
        return new Color((colour.getRed() + selection.getRed()) / 2,
                (colour.getGreen() + selection.getGreen()) / 2,
                (colour.getBlue() + selection.getBlue()) / 2);
    }

    /**
     * A null value removes the key, so every map holds only real values and a lookup that returns
     * null means "not set".
     */
    private static <K, V> void putOrRemove(Map<K, V> map, K key, V value)
    {
        if (value == null)
        {
            map.remove(key);
        }
        else
        {
            map.put(key, value);
        }
    }

    /** model row and column of a cell */
    private static final class Cell
    {
        private final int row;
        private final int column;

        private Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).column == column;
        }

        @Override
        public int hashCode()
        {
            // Cells that are equal give the same hash, so they can be used as map keys.
            return Objects.hash(row, column);
        }
    }
}
