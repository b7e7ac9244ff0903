/*
 * Text cell editor that copies its field's text into the table model as the user types, at the
 * cell recorded in getTableCellEditorComponent. A flag is raised while the base class loads the
 * cell value into the field, so that load is not written back. Stopping or cancelling clears the
 * table, which stops all writes until the next setup.
 */
package enode.common.generic;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text cell editor that writes the text into the table model while the user types
 * (live update), instead of only when editing stops.
 */
public class ENodeTableCellEditor extends DefaultCellEditor
{
    /**
     * Cell being edited; a null table means no edit is active.
     */
    private JTable editingTable;
    private int editingRow = -1;
    private int editingColumn = -1;
    private boolean settingUp;

    /**
     * @param clickCountToStart number of mouse clicks that start editing
     */
    public ENodeTableCellEditor(int clickCountToStart)
    {
        super(new JTextField());
        setClickCountToStart(clickCountToStart);
        final JTextField textField = (JTextField) getComponent();
        textField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                pushText(textField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                pushText(textField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                pushText(textField.getText());
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Loading the value fires document events, and pushText must ignore them.
        settingUp = true;
        try
        {
            editingTable = table;
            editingRow = row;
            editingColumn = column;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        finally
        {
            settingUp = false;
        }
    }

    @Override
    public boolean stopCellEditing()
    {
        // Cleared first, so document events after editing ends write nothing.
        editingTable = null;
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing()
    {
        editingTable = null;
        super.cancelCellEditing();
    }

    /** write the typed text into the cell being edited */
    private void pushText(String text)
    {
        // The bounds test covers a table that has shrunk since setup; for example, with editingRow
        // 5 and 3 rows left, nothing is written.
        if (!settingUp && editingTable != null && editingTable.isEditing()
                && editingRow < editingTable.getRowCount() && editingColumn < editingTable.getColumnCount())
        {
            Object oldValue = editingTable.getValueAt(editingRow, editingColumn);
            // Writes only on a real change, so a null cell with empty text causes no setValueAt.
            if (oldValue == null ? !text.isEmpty() : !text.equals(oldValue.toString()))
            {
                editingTable.setValueAt(text, editingRow, editingColumn);
            }
        }
    }
}
