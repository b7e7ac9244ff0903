/*
 * Checks how VersionRecords grows and shrinks its list of records and keeps a panel's table in
 * step with that list. A new VersionRecords starts with one record, and addRecord appends an empty
 * one. The removeRecord tests show that a record is removed only when it is the last one, holds no
 * data and is not the only record. findTable walks the component tree of the panel that newPanel
 * returns and finds the table, so the tests can check the row count or edit a cell the way a user
 * would.
 */
package enode.common.generic;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class VersionRecordsTest
{
    @Test
    public void addedRecordIsAnEmptyLastRecordShownInThePanel()
    {
        VersionRecords versionRecords = new VersionRecords();
        // The panel is built before addRecord, so the row count of 2 checked below shows that the
        // table follows records added later.
        JTable table = findTable(versionRecords.newPanel());
        assertEquals(1, versionRecords.getRecords().size());

        versionRecords.addRecord();

        assertEquals(2, versionRecords.getRecords().size());
        assertFalse(versionRecords.getRecords().get(1).hasData());
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void emptyLastRecordIsRemoved()
    {
        VersionRecords versionRecords = new VersionRecords();
        versionRecords.addRecord();

        versionRecords.removeRecord(versionRecords.getRecords().get(1));

        assertEquals(1, versionRecords.getRecords().size());
    }

    @Test
    public void lastRecordHoldingDataStays()
    {
        VersionRecords versionRecords = new VersionRecords();
        versionRecords.addRecord();
        JTable table = findTable(versionRecords.newPanel());
        // Typing "1.1" into row 1, column 0 is what gives the second record data; hasData is
        // checked before removeRecord so the test is sure of that state.
        table.setValueAt("1.1", 1, 0);
        VersionRecords.SingleVersionRecord last = versionRecords.getRecords().get(1);
        assertTrue(last.hasData());

        versionRecords.removeRecord(last);

        assertEquals(2, versionRecords.getRecords().size());
    }

    @Test
    public void onlyTheLastRecordIsRemoved()
    {
        VersionRecords versionRecords = new VersionRecords();
        versionRecords.addRecord();

        // Record 0 is empty but is not the last, so the list keeps both records.
        versionRecords.removeRecord(versionRecords.getRecords().get(0));

        assertEquals(2, versionRecords.getRecords().size());
    }

    @Test
    public void theOnlyRecordStays()
    {
        VersionRecords versionRecords = new VersionRecords();

        versionRecords.removeRecord(versionRecords.getRecords().get(0));

        assertEquals(1, versionRecords.getRecords().size());
    }

    /**
     * Depth-first search that returns the first JTable it meets, or null when none is found, so a
     * test would then fail on a null table.
     */
    private static JTable findTable(Component component)
    {
        if (component instanceof JTable)
        {
            return (JTable) component;
        }
        if (component instanceof Container)
        {
            for (Component child : ((Container) component).getComponents())
            {
                JTable table = findTable(child);
                if (table != null)
                {
                    return table;
                }
            }
        }
        return null;
    }
}
