/*
 * Drives the running program through ProgramDriver and ModuleTreeDriver to check copy, cut and
 * paste of tree nodes. Each test builds a device tree and copies or cuts a node through
 * ENodeMain's private copyTreeNode or cutTreeNode. It then pastes onto a target node and asserts
 * on the tree outline, point identifiers and database membership. The paste helper hands the old
 * root to waitForReload so the reloaded tree can be told apart from it. A refused paste is
 * answered with OK instead, and the text of its message box is checked against resource bundle
 * strings.
 */
package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENode;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Copy, cut and paste of a sample ADH application onto a port (the tree's Copy / Cut / Paste menu items; a
 * paste saves the project and loads it again).
 */
public class ModuleCopyPasteTest
{
    /**
     * Error texts come from the program's own bundle, so the assertions follow the strings the
     * program actually shows and do not hard-code the wording.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    /**
     * JUnit creates a fresh instance for each test, so this starts out null in each one and is
     * assigned by the test's first line.
     */
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        // Disposes every window and releases the global logger's file handlers, so the next start
        // in the same JVM does not pile up log file locks.
        driver.close();
    }

    @Test
    public void aCopiedApplicationPastedOntoAPortGetsItsOwnPointsAndKeepsItsMappings() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeTreeNode other = tree.addApplication(ModuleTreeDriver.child(device, "COM1"));
        // Adds a reference named Tap position_1 to the ETH1 application; the next line reads the
        // COM1 application's real point of that name, whose identifier both references must carry
        // after the paste.
        tree.addReferences(application, "Tap position_1");
        String mappedID = ModuleTreeDriver.point(other, "Tap position_1").asRealPoint().getPointIdentifier().toString();
        // The project is written to a file first, since a paste saves the project and loads it
        // again.
        tree.saveAs(new File(ENode.getDefaultProjectDirectory(), "copy-paste.EDP"));

        driver.call("copyTreeNode", application);
        // Node objects held from before the paste belong to the old tree, so everything afterwards
        // is looked up again from tree.root().
        paste(tree, ModuleTreeDriver.child(device, "ETH1"));

        // Nodes are found by display text; applications are numbered per port, so the copy on the
        // same ETH1 becomes Modbus (C) (2).
        ENodeTreeNode ethernet = ModuleTreeDriver.child(ModuleTreeDriver.child(tree.root(), "SE5901 (1)"), "ETH1");
        assertEquals(List.of("Modbus (C) (1)", "Modbus (C) (2)"), ProgramDriver.onEdt(() -> ModuleTreeDriver.texts(ethernet.childrenList())));
        ENodeTreeNode original = ModuleTreeDriver.child(ethernet, "Modbus (C) (1)");
        ENodeTreeNode copy = ModuleTreeDriver.child(ethernet, "Modbus (C) (2)");
        AENodeDataPoint originalStatus = ModuleTreeDriver.point(original, "Breaker status");
        // The copy's real points get a _2 name suffix and, as checked next, a new identifier, and
        // they still enter the database.
        AENodeDataPoint copiedStatus = ModuleTreeDriver.point(copy, "Breaker status_2");
        assertNotEquals(originalStatus.asRealPoint().getPointIdentifier().toString(), copiedStatus.asRealPoint().getPointIdentifier().toString());
        assertTrue(ProgramDriver.onEdt(() -> tree.database().isInDatabase(copiedStatus.asRealPoint())));
        // Both the copy's and the original's references carry the same COM1 point identifier, so
        // copying keeps outgoing mappings.
        assertEquals(mappedID, ModuleTreeDriver.point(copy, "Tap position_1").asReference().getPointIdentifier());
        assertEquals(mappedID, ModuleTreeDriver.point(original, "Tap position_1").asReference().getPointIdentifier());
    }

    @Test
    public void aCutApplicationPastedOntoAnotherDevicesPortMovesThere() throws Exception
    {
        // The cross-device move is checked under this newly added user; under admin the same kind
        // of cut is refused, as the third test shows.
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        // createAndAddNewGroup is private to ENodeMain; call runs it reflectively on the event
        // thread and returns its result, here the new group node.
        ENodeTreeNode group = (ENodeTreeNode) driver.call("createAndAddNewGroup", tree.root(), "Station B");
        ENodeTreeNode groupDevice = tree.addDevice(group);
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        String statusID = ModuleTreeDriver.point(application, "Breaker status").asRealPoint().getPointIdentifier().toString();
        tree.saveAs(new File(ENode.getDefaultProjectDirectory(), "cut-paste.EDP"));

        driver.call("cutTreeNode", application);
        paste(tree, ModuleTreeDriver.child(groupDevice, "ETH1"));

        // The outline has one node per line, indented two spaces per level; the application has
        // left the first device's ETH1 and sits under the grouped device's ETH1.
        assertEquals("SE5901 (1)\n  ETH1\n  COM1\nStation B\n  SE5901 (1)\n    ETH1\n      Modbus (C) (1)\n    COM1\n",
                ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root())));
        ENodeTreeNode moved = ModuleTreeDriver.child(ModuleTreeDriver.child(ModuleTreeDriver.child(
                ModuleTreeDriver.child(tree.root(), "Station B"), "SE5901 (1)"), "ETH1"), "Modbus (C) (1)");
        AENodeDataPoint status = ModuleTreeDriver.point(moved, "Breaker status");
        // The identifier captured before the cut is compared with the one after the move, so the
        // change in its leading field is what is checked.
        assertEquals("1,1,100", statusID);
        assertEquals("2,1,100", status.asRealPoint().getPointIdentifier().toString(), "the moved points take the new device's ID");
        assertTrue(ProgramDriver.onEdt(() -> tree.database().isInDatabase(status.asRealPoint())));
    }

    @Test
    public void aCutFromOneDeviceToAnotherIsRefusedForOrdinaryUsers() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode otherDevice = tree.addDevice(tree.root());
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        tree.saveAs(new File(ENode.getDefaultProjectDirectory(), "cut-refused.EDP"));

        driver.call("cutTreeNode", application);
        ENodeTreeNode before = tree.root();
        // callLater rather than call: the refusal opens a message box that pressOption must
        // dismiss, and a synchronous call would wait on it.
        driver.callLater("pasteTreeNodeAt", ModuleTreeDriver.child(otherDevice, "ETH1"));
        String message = driver.pressOption(BUNDLE.getString("OK"));
        assertTrue(message.contains(BUNDLE.getString("errmsgPasteCrossDevice")), message);
        // The refused paste is still followed by a reload, so the test waits for it before reading
        // the outline.
        tree.waitForReload(before);

        // The tree is unchanged: the application stays under SE5901 (1)/ETH1 and the second
        // device's ETH1 stays empty.
        assertEquals("SE5901 (1)\n  ETH1\n    Modbus (C) (1)\n  COM1\nSE5901 (2)\n  ETH1\n  COM1\n",
                ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root())));
    }

    @Test
    public void aCopiedDevicePastedOntoTheRootIsAdded() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        tree.saveAs(new File(ENode.getDefaultProjectDirectory(), "copy-device.EDP"));

        driver.call("copyTreeNode", device);
        // A device pasted onto the root gets the next device number, (2), with its own ETH1 and
        // COM1 ports.
        paste(tree, tree.root());

        assertEquals("SE5901 (1)\n  ETH1\n  COM1\nSE5901 (2)\n  ETH1\n  COM1\n",
                ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(tree.root())));
    }

    @Test
    public void pastingOntoAFullPortIsRefused() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode serial = ModuleTreeDriver.child(device, "COM1");
        // COM1 gets one application first, so pasting a second one onto it must be refused as too
        // many port children.
        tree.addApplication(serial);
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));

        driver.call("copyTreeNode", application);
        driver.callLater("pasteTreeNodeAt", serial);
        String message = driver.pressOption(BUNDLE.getString("OK"));
        assertTrue(message.contains(BUNDLE.getString("errmsgCouldNotPaste")), message);
        assertTrue(message.contains(BUNDLE.getString("errmsgTooManyCommPortChildren")), message);
        // Besides the message, the port still holds only its first application.
        assertEquals(1, serial.getChildCount());
    }

    /**
     * Remembers the current root, queues the paste on the event thread without waiting, then
     * blocks until the reload replaces that root.
     */
    private static void paste(ModuleTreeDriver tree, ENodeTreeNode port) throws Exception
    {
        ENodeTreeNode before = tree.root();
        tree.driver.callLater("pasteTreeNodeAt", port);
        tree.waitForReload(before);
    }
}
