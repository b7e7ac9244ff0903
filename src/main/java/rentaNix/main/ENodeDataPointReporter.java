package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.treenode.ENodeTreeNode;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jxl.Cell;
import jxl.JXLException;
import jxl.LabelCell;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

//============================================================
public class ENodeDataPointReporter
//============================================================   
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final File excelTemplate;
    private final File outputFile;
    private boolean reportOnMapping;

    /**
     * Placeholders are found by cell content in the first sheet of the template. $DATAPOINTS must
     * be a text cell, as it is looked up with findLabelCell.
     */
    private final static String REPLACE_STRING_DATA_POINTS_BEGIN = "$DATAPOINTS";
    private final static String REPLACE_STRING_DATE = "$DATE";
    private final static String REPLACE_STRING_LOCATION = "$LOCATION";
    private final static String REPLACE_STRING_FILE = "$FILE";

    private final RentaNixSettings rentaNixSettings;

    public ENodeDataPointReporter(RentaNixSettings rentaNixSettings, boolean reportOnMapping)
    //------------------------------------------
    {
        this.rentaNixSettings = rentaNixSettings;
        this.reportOnMapping = reportOnMapping;
        
        // The template file name is fixed; only its directory comes from the settings.
        String excelTemplateLocation = rentaNixSettings.getDataPointReportsTemplateDirectory() + "/DataPointReport.xls";
        excelTemplate = new File(excelTemplateLocation);
        File fileOutputDirectory = rentaNixSettings.getDataPointReportsDirectory();
        // The name carries the creation time and "map" or "no-map". It is fixed when the reporter
        // is built, so calling report twice writes the same file.
        String name = String.format("DataPointReport_%s_%s.xls", getDateAsFilenameString(), reportOnMapping ? "map" : "no-map");
        outputFile = new File(fileOutputDirectory, name);
    }

    //------------------------------------------
    public File getOutputFile()
    //------------------------------------------
    {
        return outputFile;
    }

    //------------------------------------------
    public File getExcelTemplate()
    //------------------------------------------
    {
        return excelTemplate;
    }

    //------------------------------------------
    public void report(ENodeTreeNode treeNode) throws IOException, JXLException
    //------------------------------------------
    {
        // copy the template
        outputFile.getParentFile().mkdirs();
        Workbook excelTemplateWorkbook = Workbook.getWorkbook(excelTemplate);

        // create a new workbook in the output file, copy all sheets with their original position and cell content
        WritableWorkbook newWorkbook = Workbook.createWorkbook(outputFile, excelTemplateWorkbook);
        // The template is closed only after createWorkbook has copied it into the new workbook.
        excelTemplateWorkbook.close();
        // Only the first sheet gets its placeholders replaced and the data rows added.
        WritableSheet workSheet = newWorkbook.getSheet(0);

        // replace the date, location and file cells
        replaceCell(workSheet, REPLACE_STRING_DATE, getDateAsString());
        replaceCell(workSheet, REPLACE_STRING_LOCATION, treeNode.getTreeLocationStringFull());
        replaceCell(workSheet, REPLACE_STRING_FILE, rentaNixSettings.getActiveProjectFilename());

        // now put the data points in the sheet
        replaceDataPoints(workSheet, ENodeHelper.getDataPointsOfDescendants(treeNode, true));
        
        // Nothing reaches the output file until write, and close must follow to finish it.
        newWorkbook.write();
        newWorkbook.close();
    }

    //------------------------------------------
    /** Return the current date as a string that can be used as part of a filename
     * @return the formatted date
     */
    private String getDateAsFilenameString()
    //------------------------------------------
    {
        return ENode.FILE_DATE_FORMAT.format(new Date());
    }

    //------------------------------------------
    /** Return the current date as a string of format yyyy/MM/dd   HH:mm:ss
     * @return the formatted date
     */
    private String getDateAsString()
    //------------------------------------------
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss");
        Date dateNow = new Date();
        return dateFormat.format(dateNow);
    }

    //------------------------------------------
    /** Replace the cell that contains the key with the value
     * @param workSheet
     * @param key
     * @param value
     */
    private void replaceCell(WritableSheet workSheet, String key, Object value)
    //------------------------------------------
    {
        Cell cell = workSheet.findCell(key);
        // A missing placeholder is only logged at FINER, and the report goes on without it.
        if (cell == null)
        {
            String message = MessageFormat.format(eNodeBundle.getString("FAILED TO FIND A CELL CONTAINING {0} IN THE TEMPLATE"), key);
            ENodeLogger.log(Level.FINER, message);
        }
        else
        {
            try
            {
                setCellValue(workSheet, cell.getColumn(), cell.getRow(), value);
            }
            catch (WriteException ex)
            {
                ENodeLogger.log(Level.WARNING, eNodeBundle.getString("FAILED TO WRITE LOCATION"), ex);
            }
        }
    }

    //------------------------------------------
    /** Replace the LabelCell that contains REPLACE_STRING_DATA_POINTS_BEGIN
     * with all of the data points  
     * @param reportDataPoints the data points to report
     */
    private void replaceDataPoints(WritableSheet workSheet, ArrayList<AENodeDataPoint> reportDataPoints)
    //------------------------------------------
    {
        LabelCell dataPointsStartCell = workSheet.findLabelCell(REPLACE_STRING_DATA_POINTS_BEGIN);
        // Without the $DATAPOINTS cell no rows are written, yet report still writes the file with
        // its other replacements.
        if (dataPointsStartCell == null)
        {
            String message = MessageFormat.format(eNodeBundle.getString("COULDN'T FIND A CELL CONTAINING \"{0}\"  IN THE TEMPLATE"), REPLACE_STRING_DATA_POINTS_BEGIN);
            System.out.println(message);
            JOptionPane.showMessageDialog(null, message, eNodeBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // replace the request cell we found with an empty string
        try
        {
            // The placeholder is blanked in case the first data row does not overwrite its column.
            // A failure here is ignored.
            setCellValue(workSheet, dataPointsStartCell.getColumn(), dataPointsStartCell.getRow(), "");
        }
        catch (WriteException e)
        {     
        }

        // now add the data points starting at the found row, a blank row follows each point when reporting mapping
        int row = dataPointsStartCell.getRow();
        // Example with mapping: a point with two mapped points starting at row 5 fills rows 5, 6
        // and 7. setRow returns 8, row 8 stays blank, and the next point starts at 9. Without
        // mapping, each point takes one row.
        for (AENodeDataPoint dataPoint : reportDataPoints)
        {     
            row = setRow(workSheet, row, dataPoint, reportDataPoints, true);
            if (isReportOnMapping())
                row++;

        }
    }

    //------------------------------------------
    /** Set the cells to represent the data point at the specified row. If
     * reporting mapped points then this is done from within isBasePoint == true
     * at the same time.
     * @param row the row to place the info
     * @param dataPoint the datapoint info to place the in excel document
     * @return the row after the last row written
     */
    private int setRow(WritableSheet workSheet, int row, AENodeDataPoint dataPoint, ArrayList<AENodeDataPoint> reportList, boolean isBasePoint)
    //------------------------------------------
    {
        try
        {
            // The list position is the point's report number. Mapped points not in the report get
            // -1, which is shown as "--".
            int reportListIndex = reportList.indexOf(dataPoint);

            if (isBasePoint)
                setCellValue(workSheet, 0, row, reportListIndex);
            else
                setCellValue(workSheet, 1, row, (reportListIndex == -1) ? "--" : reportListIndex); // -- denotes a mapped point that is not in the report list

            // Layout: 0 report number, 1 mapped point's number, 2 location, 3 tag, 4 description,
            // 5 mapped count, 6 real or reference, 7 exchange type, 8 data type, 9 empty, 10
            // device ID, 11 object class, 12 object number.
            int column = 2;

            setCellValue(workSheet, column++, row, dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringConcise());
            
            if (isBasePoint)
            {
                setCellValue(workSheet, column++, row, dataPoint.getTagName());
                setCellValue(workSheet, column++, row, dataPoint.getDescription());
            }
            else
                column += 2;

            // Mapped rows skip columns but still advance the counter, so each column means the
            // same on both kinds of row.
            setCellValue(workSheet, column++, row, dataPoint.getMappedList().size());

            if (isBasePoint)
            {
                setCellValue(workSheet, column++, row, dataPoint.isRealPoint() ? eNodeBundle.getString("REAL") : eNodeBundle.getString("REFERENCE"));
                setCellValue(workSheet, column++, row, dataPoint.getExchangeType());
                setCellValue(workSheet, column++, row, dataPoint.getDataType());
            }
            else
                column += 3;

            // Column 9 is always left empty.
            column++;

            if (isBasePoint)
            {
                // A reference resolves to its real point, which may be null. The ID columns then
                // show "-".
                ENodeDataPoint realPoint = dataPoint.isRealPoint() ? dataPoint.asRealPoint() : dataPoint.asReference().getReference();
                IENodeDataPointIdentifier dataPointID = (realPoint == null) ? null : realPoint.getID(); // an unmapped reference has no real point

                setCellValue(workSheet, column++, row, (dataPointID == null) ? null : dataPointID.getDeviceID());
                setCellValue(workSheet, column++, row, (dataPointID == null) ? null : dataPointID.getObjectClass());
                setCellValue(workSheet, column++, row, (dataPointID == null) ? null : dataPointID.getObjectNumber());
            }
            else
                column += 3;

            // if this is the base point then add each mapped point
            if (isBasePoint && isReportOnMapping())
            {
                // Mapped points are listed one level deep only, as the nested call passes
                // isBasePoint false. Its return value is not needed, since each nested call writes
                // exactly one row.
                for (AENodeDataPoint mappedPoint : dataPoint.getMappedList())
                {
                    row++;
                    setRow(workSheet, row, mappedPoint, reportList, false);
                }
            }

        }
        catch (WriteException ex)
        {
            // A failed cell abandons the rest of this point's cells and its mapped rows. The
            // caller still carries on from the returned row.
            ENodeLogger.log(Level.FINER, MessageFormat.format(eNodeBundle.getString("FAILED TO SET ROW {0}"), row), ex);
        }
        return row + 1;
    }

    /** Set the cell to the new value, if the type of objectValue is not an Integer
     * then a label is created with its toString, or "-" if null
     * @param workSheet
     * @param column
     * @param row
     * @param objectValue
     * @throws WriteException
     */
    private void setCellValue(WritableSheet workSheet, int column, int row, Object objectValue) throws WriteException
    //------------------------------------------
    {
        // Null is written as "-" in every column.
        final String newValue = (objectValue == null) ? "-" : objectValue.toString();
        try
        {
            WritableCell cellToAdd;

            // Only Integer gives a numeric cell. Every other type, including Long and other
            // numbers, becomes a text label of its toString.
            if (objectValue instanceof Integer)
                cellToAdd =  new jxl.write.Number(column, row, (Integer) objectValue);
            else
                cellToAdd = new Label(column, row, newValue);

            workSheet.addCell(cellToAdd);
        }
        catch (WriteException ex)
        {
            throw(ex);
        }
    }

    //------------------------------------------
    /**
     * @return the reportOnMapping
     */
    public boolean isReportOnMapping()
    //------------------------------------------
    {
        return reportOnMapping;
    }

    //------------------------------------------
    /**
     * @param reportOnMapping the reportOnMapping to set
     */
    public void setReportOnMapping(boolean reportOnMapping)
    //------------------------------------------
    {
        this.reportOnMapping = reportOnMapping;
    }

}
