/*
 * Generates the data point reports from the Tools menu on a two-device project and reads the
 * written spreadsheets back cell by cell. buildProject logs in and sets up a and b, with b
 * referencing a's point. It also fixes the reports folder and selects the root, and it must run
 * before generate, rows or allPoints. generate compares the folder's file names before and after
 * the menu choice to find the new report. rows loads its first sheet into string arrays that the
 * checks index by column. The template test overwrites the shared template and restores it in a
 * finally block.
 */
package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JTree;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tools > Generate data point report with / without mapping (written from the home's
 * report-templates/DataPointReport.xls into the reports folder), Tools > Generate Detail Data Point Report, and the
 * message when the template has no $DATAPOINTS cell; as ATOP_Superuser, the project root selected.
 * The project: SE5901 (1) and SE5901 (2), each with Modbus on ETH1 ("a", "b"); b references a's "Breaker status".
 */
public class DataPointReportTest
{
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;
    /**
     * The two Modbus application nodes built by buildProject; b holds the references to a.
     */
    private ENodeTreeNode a;
    private ENodeTreeNode b;
    /**
     * The program's data point reports folder, where generate looks for new files.
     */
    private File reports;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    /**
     * In the mapping report, a's Breaker status (row r) carries map count 1. Row r + 1 lists b,
     * the mapped point, and row r + 2 is blank.
     */
    @Test
    public void reportWithMappingListsThePointsWithTheirMappedPointsBelow() throws Exception
    {
        buildProject();
        File report = generate(BUNDLE.getString("menuGenerateReportWithMapping"), "DataPointReport_", "_map.xls");

        List<String[]> rows = rows(report);
        assertEquals("Project", cell(rows, "Location:", 2));
        // Any leftover "$" would mean a template placeholder was not replaced.
        assertFalse(Arrays.toString(rows.toArray()).contains("$"), "every $ cell replaced");
        int breakerStatus = rowOf(rows, "Breaker status");
        assertEquals(a.getTreeLocationStringConcise(), rows.get(breakerStatus)[2]);
        assertEquals("1", rows.get(breakerStatus)[5], "map count");
        assertEquals(b.getTreeLocationStringConcise(), rows.get(breakerStatus + 1)[2], "the mapped point below it");
        assertEquals("", rows.get(breakerStatus + 2)[0], "a blank row after each point");
        int remoteAlarm = rowOf(rows, "Remote alarm");
        // b's Remote alarm has no mapping yet, so it shows the Reference type and "-" in the three
        // ID columns.
        assertEquals(List.of("Reference", "-", "-", "-"), List.of(rows.get(remoteAlarm)[6], rows.get(remoteAlarm)[10],
                rows.get(remoteAlarm)[11], rows.get(remoteAlarm)[12]), "an unmapped reference has no ID");
    }

    /**
     * From the first point row to the end, column 3 must list exactly a's points and then b's, in
     * that order. A mapped row or a blank row between them would break the equality.
     */
    @Test
    public void reportWithoutMappingListsOnePointARow() throws Exception
    {
        buildProject();
        File report = generate(BUNDLE.getString("menuGenerateReportWithoutMapping"), "DataPointReport_", "_no-map.xls");

        List<String[]> rows = rows(report);
        int first = rowOf(rows, "Breaker status");
        List<String> tagNames = new ArrayList<>();
        for (int row = first; row < rows.size(); row++)
        {
            tagNames.add(rows.get(row)[3]);
        }
        List<String> expected = new ArrayList<>();
        for (AENodeDataPoint point : allPoints())
        {
            expected.add(point.getTagName());
        }
        assertEquals(expected, tagNames);
    }

    @Test
    public void detailReportListsEveryPointOnceAllReferencesAreMapped() throws Exception
    {
        buildProject();
        // The first attempt is refused because b's references, and a's own, are not yet mapped.
        driver.menu(BUNDLE.getString("menuTools"), "Generate Detail Data Point Report");
        String message = driver.pressOption("OK");
        assertTrue(message.contains("Data Point Reference Miss"), "a reference without a mapping: " + message);

        ENodeDataPointsDatabase database = new ModuleTreeDriver(driver).database();
        ProgramDriver.onEdt(() ->
        {
            // b's real points are found by tag name prefix, since a second module's tag names
            // carry a suffix. The four mappings leave no reference unmapped.
            database.addMapping(ModuleTreeDriver.point(a, "Remote alarm"), singleBitReal(b, "Breaker status"));
            database.addMapping(ModuleTreeDriver.point(a, "Remote reset"), singleBitReal(b, "Breaker control"));
            database.addMapping(ModuleTreeDriver.point(b, "Remote alarm"), ModuleTreeDriver.point(a, "Breaker status"));
            database.addMapping(ModuleTreeDriver.point(b, "Remote reset"), ModuleTreeDriver.point(a, "Breaker control"));
            return null;
        });
        File report = generate("Generate Detail Data Point Report", "DetailDataPointReport_", ".xls");

        List<String[]> rows = rows(report);
        assertEquals("Location", rows.get(0)[1]);
        // One header row plus one row per point of a and b, so each point appears once.
        assertEquals(allPoints().size() + 1, rows.size());
        assertEquals(List.of(a.getTreeLocationStringFull(), "Breaker status", "Real", "2"),
                List.of(rows.get(1)[1], rows.get(1)[2], rows.get(1)[4], rows.get(1)[11]));
    }

    /**
     * The template is copied aside, rewritten with its $DATAPOINTS cell replaced by plain text,
     * and always restored in finally, so later tests get the real template.
     */
    @Test
    public void templateWithoutDataPointsCellIsReported() throws Exception
    {
        buildProject();
        File template = new File(driver.main.rentaNixSettings.getDataPointReportsTemplateDirectory(), "DataPointReport.xls");
        File original = File.createTempFile("DataPointReport", ".xls");
        Files.copy(template.toPath(), original.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try
        {
            Workbook workbook = Workbook.getWorkbook(original);
            // The template path is overwritten while the copy is read from the temporary file,
            // which keeps the original open for reading.
            WritableWorkbook copy = Workbook.createWorkbook(template, workbook);
            WritableSheet sheet = copy.getSheet(0);
            jxl.Cell cell = sheet.findCell("$DATAPOINTS");
            sheet.addCell(new Label(cell.getColumn(), cell.getRow(), "points"));
            copy.write();
            copy.close();
            workbook.close();

            driver.menu(BUNDLE.getString("menuTools"), BUNDLE.getString("menuGenerateReportWithMapping"));
            String message = driver.pressOption("OK");
            assertTrue(message.contains(MessageFormat.format(BUNDLE.getString("COULDN'T FIND A CELL CONTAINING \"{0}\"  IN THE TEMPLATE"), "$DATAPOINTS")), message);
        }
        finally
        {
            Files.copy(original.toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
            original.delete();
        }
    }

    // ---------------------------------------------------------------- helpers

    private void buildProject() throws Exception
    {
        // Every report test calls this first; it starts the driver that close shuts down.
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        a = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        b = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        // b gets references to a's Breaker status; these are the mapped rows the mapping report
        // shows.
        tree.addReferences(b, "Breaker status");
        reports = driver.main.rentaNixSettings.getDataPointReportsDirectory();
        ProgramDriver.onEdt(() ->
        {
            ((JTree) ProgramDriver.field(driver.main, "jTree")).setSelectionRow(0);
            return null;
        });
    }

    /**
     * Chooses the Tools menu item and returns the report file it writes (a file not there before; looked for on the
     * event thread, where the report is written in one go).
     */
    private File generate(String menuItem, String prefix, String suffix) throws Exception
    {
        // Names present before the menu choice are excluded, so an older report with the same
        // prefix cannot be picked up.
        List<String> before = names();
        driver.menu(BUNDLE.getString("menuTools"), menuItem);
        File[] report = new File[1];
        ProgramDriver.waitUntil("a new report " + prefix + "*" + suffix, () ->
        {
            for (String name : names())
            {
                // A file of length zero is still being created and is skipped until it has
                // content.
                if (!before.contains(name) && name.startsWith(prefix) && name.endsWith(suffix) && new File(reports, name).length() > 0)
                {
                    report[0] = new File(reports, name);
                }
            }
            return report[0] != null;
        });
        return report[0];
    }

    private List<String> names()
    {
        // File.list returns null when the folder does not exist or cannot be read; that counts as
        // no files.
        String[] names = reports.list();
        return names == null ? List.of() : Arrays.asList(names);
    }

    private static List<String[]> rows(File report) throws Exception
    {
        Workbook workbook = Workbook.getWorkbook(report);
        try
        {
            Sheet sheet = workbook.getSheet(0);
            List<String[]> rows = new ArrayList<>();
            for (int row = 0; row < sheet.getRows(); row++)
            {
                // At least 13 cells, all preset to "", so indexes up to 12 work on narrower sheets
                // and blank cells compare to "".
                String[] cells = new String[Math.max(sheet.getColumns(), 13)];
                Arrays.fill(cells, "");
                for (int column = 0; column < sheet.getColumns(); column++)
                {
                    cells[column] = sheet.getCell(column, row).getContents();
                }
                rows.add(cells);
            }
            return rows;
        }
        finally
        {
            // The workbook is closed even when reading fails.
            workbook.close();
        }
    }

    /**
     * Returns the given column of the first row whose column 0 equals the label, and fails the
     * test when there is none.
     */
    private static String cell(List<String[]> rows, String label, int column)
    {
        for (String[] row : rows)
        {
            if (label.equals(row[0]))
            {
                return row[column];
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Finds the first row whose tag name, in column 3, matches.
     */
    private static int rowOf(List<String[]> rows, String tagName)
    {
        for (int row = 0; row < rows.size(); row++)
        {
            if (tagName.equals(rows.get(row)[3]))
            {
                return row;
            }
        }
        throw new AssertionError("no row " + tagName);
    }

    /**
     * a's points come before b's, the order the no-mapping report is checked against.
     */
    private List<AENodeDataPoint> allPoints()
    {
        List<AENodeDataPoint> points = new ArrayList<>(a.getENodeModule().getDataPoints());
        points.addAll(b.getENodeModule().getDataPoints());
        return points;
    }

    /**
     * The module's real point whose tag name starts with the text (a second module's tag names get a suffix).
     */
    private static AENodeDataPoint singleBitReal(ENodeTreeNode application, String tagStart)
    {
        // Returns the first real point whose tag name starts with the text; a reference point with
        // the same name is passed over.
        for (AENodeDataPoint point : application.getENodeModule().getDataPoints())
        {
            if (point.isRealPoint() && point.getTagName().startsWith(tagStart))
            {
                return point;
            }
        }
        throw new AssertionError("no " + tagStart + " in " + application.getText());
    }
}
