/*
 * Builds a small project tree whose application nodes hold proxy modules with editable data point
 * lists, then runs ENodeTreeMap over it. The order a test needs is genFileNameForSocket, then
 * getMap, which fills points, then reportExcl, which writes the Excel file to outputFile. One test
 * reads that file back with the jxl library and checks the header, the location path, the tag and
 * the Real or Reference kind of each point. The two other tests fix what happens on a tree with no
 * data points and on a reference with no mapping.
 */
package enode.common.treenode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.interfac.IENodeModule;
import rentaNix.datapoints.ENodeDataPointIdentifier;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ENodeTreeMapTest
{
    @TempDir
    File reportsDirectory;

    private final ENodeTreeNode root = new ENodeTreeNode("Project", null, ENodeTreeNodeType.TREENODE_ROOT);
    /**
     * Fields are initialised in order, so root exists before the device node is added under it;
     * JUnit makes a new instance for each test, so every test starts from a fresh Project/Device
     * tree.
     */
    private final ENodeTreeNode device = addModuleNode(root, "Device", ENodeTreeNodeType.TREENODE_DEVICE);

    @Test
    public void reportListsEveryDataPointWithItsLocation() throws Exception
    {
        ENodeTreeNode server = addModuleNode(device, "Modbus (S)", ENodeTreeNodeType.TREENODE_ADH_APPLICATION);
        ENodeTreeNode client = addModuleNode(device, "Modbus (C)", ENodeTreeNodeType.TREENODE_ADH_APPLICATION);
        ENodeDataPoint realPoint = new ENodeDataPoint(server.getENodeModule(), "P1", "pump on",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.SIGNED_16, 1);
        // Gives the real point the identifier (1, 5, 7); the report below reads 7 in column 10,
        // both for this point and for the mapping made from it.
        realPoint.setID(new ENodeDataPointIdentifier(1, 5, 7), ENodeDataPoint.setSetIdSecurityObject(new Object()));
        server.getENodeModule().getDataPoints().add(realPoint);
        // The client's point is a mapping made from the server's real point, so the report lists
        // it as "Reference" with the same value in column 10.
        client.getENodeModule().getDataPoints().add(realPoint.createNewMapping(client.getENodeModule()));

        ENodeTreeMap reporter = new ENodeTreeMap(root);
        reporter.genFileNameForSocket(reportsDirectory, "report");
        reporter.getMap();
        reporter.reportExcl();

        // Two points, one from each module. The sheet then has 3 rows: the header row plus one row
        // for each point, in tree order, server first.
        assertEquals(2, reporter.points.size());
        assertEquals(new File(reportsDirectory, "report.xls"), reporter.outputFile);
        Workbook workbook = Workbook.getWorkbook(reporter.outputFile);
        Sheet sheet = workbook.getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("Location", sheet.getCell(1, 0).getContents());
        assertEquals("Project/Device/Modbus (S)", sheet.getCell(1, 1).getContents());
        assertEquals("P1", sheet.getCell(2, 1).getContents());
        assertEquals("Real", sheet.getCell(4, 1).getContents());
        assertEquals("1", sheet.getCell(8, 1).getContents());
        assertEquals("7", sheet.getCell(10, 1).getContents());
        assertEquals("Project/Device/Modbus (C)", sheet.getCell(1, 2).getContents());
        assertEquals("Reference", sheet.getCell(4, 2).getContents());
        assertEquals("7", sheet.getCell(10, 2).getContents());
        workbook.close();
    }

    @Test
    public void treeWithoutDataPointsGivesNoReport()
    {
        ENodeTreeMap reporter = new ENodeTreeMap(root);
        reporter.genFileNameForSocket(reportsDirectory, "empty");
        reporter.getMap();

        assertEquals(0, reporter.points.size());
        // When there are no points, reportExcl throws IndexOutOfBoundsException before it writes
        // anything, as the next line confirms.
        assertThrows(IndexOutOfBoundsException.class, reporter::reportExcl);
        assertFalse(reporter.outputFile.exists());
    }

    @Test
    public void unmappedReferenceIsAMissingReference()
    {
        ENodeTreeNode client = addModuleNode(device, "Modbus (C)", ENodeTreeNodeType.TREENODE_ADH_APPLICATION);
        // A reference created on its own, not through createNewMapping, so it refers to no real
        // point.
        client.getENodeModule().getDataPoints().add(new ENodeDataPointReference(client.getENodeModule(), "R1", "",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.SIGNED_16));

        ENodeTreeMap reporter = new ENodeTreeMap(root);
        reporter.genFileNameForSocket(reportsDirectory, "missing");
        reporter.getMap();

        // getMap still collects the unmapped reference, but reportExcl on it behaves as it does on
        // an empty tree: the same exception and no file.
        assertEquals(1, reporter.points.size());
        assertThrows(IndexOutOfBoundsException.class, reporter::reportExcl);
        assertFalse(reporter.outputFile.exists());
    }

    /**
     * Add a node with a module that has a (changeable) list of data points.
     */
    private static ENodeTreeNode addModuleNode(ENodeTreeNode parent, String name, ENodeTreeNodeType type)
    {
        // The list is returned as it is from getDataPoints, so a test that adds to it changes what
        // the module reports.
        ArrayList<AENodeDataPoint> dataPoints = new ArrayList<>();
        // One-element holder, because the node is built with the module, which the handler must
        // already hold. The lambda can only capture effectively final variables, so the node is
        // stored in the array after it is created.
        ENodeTreeNode[] treeNode = new ENodeTreeNode[1];
        IENodeModule module = (IENodeModule) Proxy.newProxyInstance(IENodeModule.class.getClassLoader(),
                new Class<?>[] {IENodeModule.class}, (proxy, method, args) ->
                {
                    switch (method.getName())
                    {
                        case "getDataPoints":
                            return dataPoints;
                        case "getTreeNode":
                            return treeNode[0];
                        case "equals":
                            // equals and hashCode go by identity, so the proxy can serve as a key
                            // in hash-based collections.
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return name;
                        default:
                            // Every other method returns false if it returns boolean, otherwise
                            // null. A method that returns any other primitive type would make the
                            // proxy call throw when the null is unboxed.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        treeNode[0] = new ENodeTreeNode(name, null, type, module);
        parent.add(treeNode[0]);
        return treeNode[0];
    }
}
