/*
 * Checks, through the running program, that an application's real data points enter the data point
 * database when it is added and leave it when it is deleted. It also checks that a delete is
 * refused while points inside the node are mapped from outside it. Deletion goes through the
 * private requestDeleteTreeNode with callLater, because it opens a question or error box that
 * pressOption then answers and reads back.
 */
package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.treenode.ENodeTreeNode;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sample protocol module's data points in the designer's data point database: entering it when the
 * application is added, leaving it when it is deleted, and the refusal to delete points others are mapped to.
 */
public class ModuleDataPointDatabaseTest
{
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void theApplicationsPointsEnterTheDatabaseWhenAddedAndLeaveItWhenDeleted() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode ethernet = ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1");
        ENodeTreeNode application = tree.addApplication(ethernet);
        // The database is captured once and queried again after the delete, so the test relies on
        // the same instance staying in use.
        ENodeDataPointsDatabase database = tree.database();

        List<ENodeDataPoint> realPoints = realPoints(application);
        // Seven of the module's nine points are real; the other two are references, which
        // realPoints leaves out.
        assertEquals(7, realPoints.size());
        assertEquals(9, application.getENodeModule().getDataPoints().size(), "7 real points and 2 references");
        for (ENodeDataPoint point : realPoints)
        {
            assertTrue(ProgramDriver.onEdt(() -> database.isInDatabase(point)), point.toString());
            // A lookup by the identifier's string form must return the very same object, not an
            // equal one.
            assertSame(point, ProgramDriver.onEdt(() -> database.getDataPointById(point.getPointIdentifier().toString())));
        }

        driver.callLater("requestDeleteTreeNode", application, true);
        String question = driver.pressOption("Yes");
        assertTrue(question.contains(BUNDLE.getString("deleteTreeNode")) && question.contains("Modbus (C) (1)"), question);
        // The deletion happens after the queued question is answered, so the test polls the port's
        // child count instead of checking at once.
        ProgramDriver.waitUntil("application deleted", () -> ethernet.getChildCount() == 0);
        for (ENodeDataPoint point : realPoints)
        {
            assertFalse(ProgramDriver.onEdt(() -> database.isInDatabase(point)), point.toString());
        }
    }

    @Test
    public void deletingAnApplicationWhosePointsAreMappedFromOutsideIsRefusedWithThePoints() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode client = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeTreeNode server = tree.addApplication(ModuleTreeDriver.child(device, "COM1"));
        // References in the client named after two server points; the status point's mapped count
        // of 1 shows the mapping exists before the delete.
        tree.addReferences(client, "Breaker status_1", "Breaker control_1");
        ENodeDataPoint status = ModuleTreeDriver.point(server, "Breaker status_1").asRealPoint();
        assertEquals(1, status.getMappedCount());

        // Deleting the server would break the client's references, so an error box appears instead
        // of a question and is dismissed with OK.
        driver.callLater("requestDeleteTreeNode", server, true);
        String message = driver.pressOption(BUNDLE.getString("OK"));
        assertTrue(message.contains(BUNDLE.getString("cannotDeleteDataPointAffectsMapping")), message);
        assertTrue(message.contains("SE5901 (1)/COM1/Modbus (C) (1) : Breaker status_1"), message);
        assertTrue(message.contains("SE5901 (1)/COM1/Modbus (C) (1) : Breaker control_1"), message);
        // Entries read path : point name, and the referencing point also shows its target's
        // identifier after the arrow.
        assertTrue(message.contains("SE5901 (1)/ETH1/Modbus (C) (1) : Breaker status_1 -> [" + status.getPointIdentifier()), message);
        // Tap position_1 is also a server point, but nothing maps to it, so it must not be listed.
        assertFalse(message.contains("Tap position_1"), "only the mapped points are listed: " + message);

        // The server application is still under COM1, and its mapped point remains in the
        // database.
        assertEquals(1, ModuleTreeDriver.child(device, "COM1").getChildCount());
        assertTrue(ProgramDriver.onEdt(() -> tree.database().isInDatabase(status)));
    }

    @Test
    public void deletingTheDeviceHoldingBothEndsOfAMappingIsAllowed() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode client = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeTreeNode server = tree.addApplication(ModuleTreeDriver.child(device, "COM1"));
        tree.addReferences(client, "Voltage L1_1");
        ENodeDataPoint voltage = ModuleTreeDriver.point(server, "Voltage L1_1").asRealPoint();

        // Both ends of the mapping lie under this device, so the confirmation question with Yes
        // appears instead of the refusal.
        driver.callLater("requestDeleteTreeNode", device, true);
        assertTrue(driver.pressOption("Yes").contains("SE5901 (1)"));
        ProgramDriver.waitUntil("device deleted", () -> tree.root().getChildCount() == 0);
        assertFalse(ProgramDriver.onEdt(() -> tree.database().isInDatabase(voltage)));
    }

    /**
     * Collects an application's real points via asRealPoint and fails if any lacks an identifier,
     * since the database checks look points up by it.
     */
    private static List<ENodeDataPoint> realPoints(ENodeTreeNode application)
    {
        List<ENodeDataPoint> points = new ArrayList<>();
        for (AENodeDataPoint point : application.getENodeModule().getDataPoints())
        {
            if (point.isRealPoint())
            {
                assertNotNull(point.asRealPoint().getPointIdentifier());
                points.add(point.asRealPoint());
            }
        }
        return points;
    }
}
