package enode.common.treenode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.generic.ENode;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * The detail data point report: every data point of the project tree with its location,
 * written as an Excel (.xls) sheet, one row per point below a header row.
 * <p>
 * Use: choose the file ({@link #genFileName(File)} or {@link #genFileNameForSocket(File, String)}),
 * collect the points ({@link #getMap()}, then {@link #points} tells how many there are) and write
 * them ({@link #reportExcl()}). Writing an empty report throws IndexOutOfBoundsException; so does
 * a reference point that is not mapped to a real point (its ID comes from the real point).
 */
public class ENodeTreeMap
{
    /**
     * Holds only the file name prefix; genFileName adds the date and time and the ".xls"
     * extension.
     */
    private static final String FILE_PREFIX = "DetailDataPointReport_";
    private static final String FILE_EXTENSION = ".xls";
    private static final String SHEET_NAME = "Data Points";
    /**
     * The order of these 13 headers must match the order of the cells built in toRow, or the
     * values land under the wrong columns.
     */
    private static final String[] HEADERS = {"No.", "Location", "Tag Name", "Description", "Point", "Exchange Type",
            "Data Type", "Range", "Device ID", "Object Class", "Object Number", "Mapped Count", "Mapped With"};
    private static final String REAL = "Real";
    private static final String REFERENCE = "Reference";
    private static final String NO_VALUE = "-";

    private final ENodeTreeNode root;

    /** the collected data points (one entry per point, in tree order), filled by getMap() */
    public ArrayList<Object> points = new ArrayList<>();

    /** the report file written by reportExcl() */
    public File outputFile;

    /**
     * @param root the root of the project tree
     */
    public ENodeTreeMap(ENodeTreeNode root)
    {
        this.root = root;
    }

    /**
     * Choose a report file in directory named after the current date and time.
     * @param directory the reports directory
     */
    public void genFileName(File directory)
    {
        outputFile = new File(directory, FILE_PREFIX + ENode.FILE_DATE_FORMAT.format(new Date()) + FILE_EXTENSION);
    }

    /**
     * Choose the report file directory/fileName(.xls), for reports requested over the socket.
     * @param directory the reports directory
     * @param fileName  the file name, ".xls" is added unless present
     */
    public void genFileNameForSocket(File directory, String fileName)
    {
        // The check ignores case, so "Report.XLS" is kept as given and "report" becomes
        // "report.xls".
        outputFile = new File(directory, fileName.toLowerCase().endsWith(FILE_EXTENSION) ? fileName : fileName + FILE_EXTENSION);
    }

    /**
     * Walk the tree and collect the data points of every module node, in tree order.
     */
    public void getMap()
    {
        // Cleared first, so calling getMap again rebuilds the list instead of appending
        // duplicates.
        points.clear();
        // Pre-order with the root included, so a module root's points come first and the rows
        // follow the order of the tree.
        for (ENodeTreeNode treeNode : root.getDescendants(ENodeTreeNode::isModule, true))
        {
            for (AENodeDataPoint dataPoint : treeNode.getENodeModule().getDataPoints())
            {
                points.add(new ReportEntry(treeNode, dataPoint));
            }
        }
    }

    /**
     * Write the collected points to outputFile.
     * @throws IndexOutOfBoundsException if there is no point, or a reference point is not mapped
     * @throws UncheckedIOException if the file cannot be written
     */
    public void reportExcl()
    {
        // Checked before any directory or file is touched, so an empty report creates nothing.
        if (points.isEmpty())
        {
            throw new IndexOutOfBoundsException("No data point to report");
        }

        // work out all rows first, so a failing point leaves no half written file
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Object entry : points)
        {
            // Numbers start at 1 for the first point, and row 0 holds the headers, so the point
            // numbered n is written to sheet row n.
            rows.add(toRow(rows.size() + 1, (ReportEntry) entry));
        }

        // The absolute form gives a parent directory even for a bare relative file name; only a
        // file system root has none.
        File directory = outputFile.getAbsoluteFile().getParentFile();
        if (directory != null)
        {
            // The result of mkdirs is not checked; a missing directory shows up as an IOException
            // from createWorkbook.
            directory.mkdirs();
        }
        try
        {
            WritableWorkbook workbook = Workbook.createWorkbook(outputFile);
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            writeRow(sheet, 0, HEADERS);
            for (int row = 0; row < rows.size(); row++)
            {
                writeRow(sheet, row + 1, rows.get(row));
            }
            workbook.write();
            workbook.close();
        }
        catch (IOException | WriteException ex)
        {
            // Both checked exceptions become one unchecked exception that names the file, so
            // callers handle a single type.
            throw new UncheckedIOException(new IOException("Failed to write " + outputFile, ex));
        }
    }

    /**
     * @return the cells of one point's row
     * @throws IndexOutOfBoundsException if the point is a reference that is not mapped
     */
    private static Object[] toRow(int number, ReportEntry entry)
    {
        AENodeDataPoint dataPoint = entry.dataPoint;
        List<AENodeDataPoint> mappedList = dataPoint.getMappedList();
        // A reference point takes its ID from its first mapped point, which is cast to a real
        // point; with no mapped point, get(0) throws IndexOutOfBoundsException.
        ENodeDataPoint realPoint = dataPoint.isRealPoint() ? dataPoint.asRealPoint() : (ENodeDataPoint) mappedList.get(0);
        IENodeDataPointIdentifier id = realPoint.getID();

        StringBuilder mappedWith = new StringBuilder();
        // Gives e.g. "Device (1)/ETH1 : Temp; Device (2) : Flow", one concise location and tag
        // name per mapped point.
        for (AENodeDataPoint mappedPoint : mappedList)
        {
            if (mappedWith.length() > 0)
            {
                mappedWith.append("; ");
            }
            mappedWith.append(mappedPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise())
                    .append(" : ").append(mappedPoint.getTagName());
        }

        // These cells follow HEADERS; the number and the mapped count are Integers, so writeRow
        // makes them number cells.
        return new Object[] {
            number,
            entry.treeNode.getTreeLocationStringFull(),
            dataPoint.getTagName(),
            dataPoint.getDescription(),
            dataPoint.isRealPoint() ? REAL : REFERENCE,
            dataPoint.getExchangeType(),
            dataPoint.getDataType(),
            dataPoint.getRange(),
            id == null ? null : id.getDeviceID(),
            id == null ? null : id.getObjectClass(),
            id == null ? null : id.getObjectNumber(),
            mappedList.size(),
            mappedWith.toString()
        };
    }

    /** integers become number cells, anything else text ("-" for null) */
    private static void writeRow(WritableSheet sheet, int row, Object[] values) throws WriteException
    {
        for (int column = 0; column < values.length; column++)
        {
            Object value = values[column];
            // Only Integer values become number cells; every other type, Long and Double included,
            // is written as its toString text.
            WritableCell cell = value instanceof Integer
                    ? new jxl.write.Number(column, row, (Integer) value)
                    : new Label(column, row, value == null ? NO_VALUE : value.toString());
            sheet.addCell(cell);
        }
    }

    /**
     * One collected data point and the tree node of its module.
     */
    private static final class ReportEntry
    {
        private final ENodeTreeNode treeNode;
        private final AENodeDataPoint dataPoint;

        private ReportEntry(ENodeTreeNode treeNode, AENodeDataPoint dataPoint)
        {
            this.treeNode = treeNode;
            this.dataPoint = dataPoint;
        }

        @Override
        public String toString()
        {
            return treeNode.getTreeLocationStringFull() + " : " + dataPoint.getTagName();
        }
    }
}
