package enode.common.generic;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The version history of a project: one record (version, date, author, description) per
 * version, oldest first. There is always at least one record. Records form a history, so
 * only the newest (last) record can be taken back, and only while it holds no data.
 * Every panel made by {@link #newPanel()} shows and edits the records and follows additions
 * and removals at once.
 */
public class VersionRecords
{
    private static final String ELEMENT_RECORD = "VersionRecord";
    /**
     * FIELD_ELEMENTS, COLUMN_TITLES and COLUMN_WIDTHS run in step with SingleVersionRecord.fields,
     * by index. The element names are the saved XML, so renaming one stops older projects from
     * loading that field.
     */
    private static final String[] FIELD_ELEMENTS = {"version", "date", "author", "description"};
    private static final String[] COLUMN_TITLES = {"Version", "Date", "Author", "Description"};
    private static final int[] COLUMN_WIDTHS = {70, 90, 110, 300};

    private final ArrayList<SingleVersionRecord> records = new ArrayList<>();
    /**
     * A single model is shared by every panel, so each fire below updates all tables at once.
     */
    private final RecordsTableModel tableModel = new RecordsTableModel();

    /**
     * A history holding one empty record.
     */
    public VersionRecords()
    {
        // Starts with one record, keeping the rule that there is always at least one.
        records.add(new SingleVersionRecord());
    }

    /**
     * Write the records into element.
     * @param document the document of element
     * @param element  a new element to fill
     * @return element
     */
    public Element saveToXMLElement(Document document, Element element)
    {
        for (SingleVersionRecord record : records)
        {
            // Each record becomes one VersionRecord element holding four field elements, in
            // FIELD_ELEMENTS order. Empty fields are written as empty text.
            Element eRecord = (Element) element.appendChild(document.createElement(ELEMENT_RECORD));
            for (int field = 0; field < FIELD_ELEMENTS.length; field++)
            {
                Element eField = (Element) eRecord.appendChild(document.createElement(FIELD_ELEMENTS[field]));
                eField.appendChild(document.createTextNode(record.fields[field]));
            }
        }
        return element;
    }

    /**
     * Replace the records by those of an element written by saveToXMLElement.
     * @param element the element, or null (projects older than version records): one empty record
     */
    public void loadFromXMLElement(Element element)
    {
        // Loading replaces the records instead of appending to them.
        records.clear();
        if (element != null)
        {
            NodeList children = element.getChildNodes();
            for (int index = 0; index < children.getLength(); index++)
            {
                Node child = children.item(index);
                // Whitespace text nodes and other elements are skipped.
                if (child instanceof Element && ELEMENT_RECORD.equals(child.getNodeName()))
                {
                    records.add(loadRecord((Element) child));
                }
            }
        }
        // This restores the at-least-one-record rule when the element is null or holds no records.
        if (records.isEmpty())
        {
            records.add(new SingleVersionRecord());
        }
        // A full refresh is needed because the row count may have changed by any amount.
        tableModel.fireTableDataChanged();
    }

    private static SingleVersionRecord loadRecord(Element eRecord)
    {
        SingleVersionRecord record = new SingleVersionRecord();
        NodeList children = eRecord.getChildNodes();
        for (int index = 0; index < children.getLength(); index++)
        {
            Node child = children.item(index);
            for (int field = 0; field < FIELD_ELEMENTS.length; field++)
            {
                // A missing field keeps "". If a field appears twice, the last one wins.
                // getTextContent joins the text of all descendants.
                if (child instanceof Element && FIELD_ELEMENTS[field].equals(child.getNodeName()))
                {
                    record.fields[field] = child.getTextContent();
                }
            }
        }
        return record;
    }

    /**
     * @return a new panel with a table showing and editing the records
     */
    public JPanel newPanel()
    {
        JTable table = new JTable(tableModel);
        // An edit in progress is ended when the table loses focus, so the typed text can reach the
        // record without pressing Enter.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering off, view columns stay equal to model columns, so the widths below are
        // applied by model index.
        table.getTableHeader().setReorderingAllowed(false);
        // Rows are the font size plus 5 pixels high.
        table.setRowHeight(table.getFont().getSize() + 5);
        for (int column = 0; column < COLUMN_WIDTHS.length; column++)
        {
            table.getColumnModel().getColumn(column).setPreferredWidth(COLUMN_WIDTHS[column]);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Append an empty record (the new newest version).
     */
    public void addRecord()
    {
        records.add(new SingleVersionRecord());
        tableModel.fireTableRowsInserted(records.size() - 1, records.size() - 1);
    }

    /**
     * @return the records, oldest first (a copy of the list)
     */
    public ArrayList<VersionRecords.SingleVersionRecord> getRecords()
    {
        // Changing the returned list does not change the history, but the records in it are the
        // same objects.
        return new ArrayList<>(records);
    }

    /**
     * Take back the newest record. Nothing happens unless record is the last record,
     * holds no data and is not the only record.
     * @param record the record to remove
     */
    public void removeRecord(VersionRecords.SingleVersionRecord record)
    {
        int last = records.size() - 1;
        // Compared by identity. last > 0 keeps at least one record, and hasData treats text of
        // only whitespace as empty.
        if (last > 0 && records.get(last) == record && !record.hasData())
        {
            records.remove(last);
            tableModel.fireTableRowsDeleted(last, last);
        }
    }

    /**
     * One version of the project: version, date, author and description, each free text.
     */
    public static class SingleVersionRecord
    {
        /**
         * Four fields in FIELD_ELEMENTS order. They are never null, since setValueAt stores "" for
         * null.
         */
        private final String[] fields = {"", "", "", ""};

        /**
         * @return true if any field holds text
         */
        public boolean hasData()
        {
            for (String field : fields)
            {
                // Text of only whitespace is not data.
                if (!field.trim().isEmpty())
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The records as table rows, one column per field, all editable.
     */
    private final class RecordsTableModel extends AbstractTableModel
    {
        @Override
        public int getRowCount()
        {
            return records.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMN_TITLES.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return COLUMN_TITLES[column];
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return true;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            return records.get(row).fields[column];
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            // Null is stored as "", so hasData and saving never meet a null field.
            records.get(row).fields[column] = value == null ? "" : value.toString();
            fireTableCellUpdated(row, column);
        }
    }
}
