/*
 * Tests of adding devices and ADH applications from the sample modules to the project tree, and of
 * the designer's refusals. Refusals covered: a full port, a second application of a protocol on
 * one port, a second server side on a device, and a user without the right to change the tree.
 * ModuleTreeDriver adds nodes through the tree's menus. Each test starts its own program as a
 * logged-in user, and close shuts it down. ENodeLocaliser's auto-client setting is static, so
 * close sets it back to 1 after each test. pointCount measures the database around refused adds.
 * popupOf opens a node's real popup menu to inspect its items.
 */
package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENode;
import enode.common.generic.ENodeLocaliser;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.user.ENodeUserGroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Devices and ADH applications of the sample modules added to the project tree through its popup menus, and
 * the refusals the designer makes.
 */
public class ProjectTreeModulesTest
{
    /**
     * Static, because every test reads the same bundle.
     */
    private static final ResourceBundle BUNDLE = ENodeMain.getResourceBundle();

    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        // The auto-client setting is reset before the program is closed, so a failing close cannot
        // leave server mode set for the next test.
        ENodeLocaliser.setAutoClient(1);
        driver.close();
    }

    @Test
    public void devicesGoUnderTheRootAndAGroupAndApplicationsUnderBothPorts() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode root = tree.root();

        ENodeTreeNode device = tree.addDevice(root);
        ENodeTreeNode group = (ENodeTreeNode) driver.call("createAndAddNewGroup", root, "Station B");
        ENodeTreeNode groupDevice = tree.addDevice(group);
        ENodeTreeNode onEthernet = tree.addApplication(ModuleTreeDriver.child(device, "ETH1"));
        ENodeTreeNode onSerial = tree.addApplication(ModuleTreeDriver.child(device, "COM1"));

        // The outline indents two spaces per level. The root device with an application on each
        // port sits above the group's device, whose ports are still empty.
        assertEquals("SE5901 (1)\n  ETH1\n    Modbus (C) (1)\n  COM1\n    Modbus (C) (1)\n"
                + "Station B\n  SE5901 (1)\n    ETH1\n    COM1\n", ProgramDriver.onEdt(() -> ModuleTreeDriver.outline(root)));
        assertEquals(groupDevice, ProgramDriver.onEdt(() -> ModuleTreeDriver.child(group, "SE5901 (1)")));
        // The same sample application takes a different moduleBitOffset text per port: TCP Client
        // on ETH1, RTU Master on COM1.
        assertEquals("Modbus TCP Client", onEthernet.getENodeModule().getENodeModuleInformation().moduleBitOffset.toString());
        assertEquals("Modbus RTU Master", onSerial.getENodeModule().getENodeModuleInformation().moduleBitOffset.toString());
    }

    @Test
    public void aFullPortAndASecondApplicationOfTheSameProtocolOnAPortAreRefused() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode serial = ModuleTreeDriver.child(device, "COM1");
        ENodeTreeNode ethernet = ModuleTreeDriver.child(device, "ETH1");
        tree.addApplication(serial);
        tree.addApplication(ethernet);
        // Database points counted before the refused adds. A refusal must remove the points it
        // added.
        int pointsBefore = pointCount(tree);

        // The choice is made later so that pressOption can answer the error box the refusal
        // raises.
        tree.chooseLater((JMenuItem) driver.call("getMenuAddADHApplication", serial), ModuleTreeDriver.PROTOCOL);
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("errmsgTooManyCommPortChildren")));
        tree.chooseLater((JMenuItem) driver.call("getMenuAddADHApplication", ethernet), ModuleTreeDriver.PROTOCOL);
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("errmsgTooManyCommPortChildren")));

        // Each port still holds only its first client.
        assertEquals(List.of("Modbus (C) (1)"), ProgramDriver.onEdt(() -> ModuleTreeDriver.texts(serial.childrenList())));
        assertEquals(List.of("Modbus (C) (1)"), ProgramDriver.onEdt(() -> ModuleTreeDriver.texts(ethernet.childrenList())));
        assertEquals(pointsBefore, pointCount(tree), "the refused application's points left the database again");
    }

    @Test
    public void aServerSideIsAllowedOncePerDeviceAndBesideAClientOnTheSamePort() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode device = tree.addDevice(tree.root());
        ENodeTreeNode ethernet = ModuleTreeDriver.child(device, "ETH1");
        ENodeTreeNode serial = ModuleTreeDriver.child(device, "COM1");

        // 0 makes the next added application a server side, shown as "(S)".
        ENodeLocaliser.setAutoClient(0);
        assertEquals("Modbus (S) (1)", tree.addApplication(ethernet).getText());
        // A second server on the same device is refused even on the other port, with the same
        // error text as a full port.
        tree.chooseLater((JMenuItem) driver.call("getMenuAddADHApplication", serial), ModuleTreeDriver.PROTOCOL);
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("errmsgTooManyCommPortChildren")));
        // The refused server node is removed, though possibly after the box is answered, so the
        // test polls.
        ProgramDriver.waitUntil("refused server removed", () -> serial.getChildCount() == 0);

        ENodeLocaliser.setAutoClient(1);
        // With client mode back on, a client is accepted beside the server on the same port. It is
        // listed after the server.
        assertEquals("Modbus (C) (1)", tree.addApplication(ethernet).getText());
        assertEquals(List.of("Modbus (S) (1)", "Modbus (C) (1)"), ProgramDriver.onEdt(() -> ModuleTreeDriver.texts(ethernet.childrenList())));
    }

    @Test
    public void aUserWithoutTheRightToChangeTheTreeOpensAProjectButIsRefusedChanges() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        // Saved in the default project directory so that the viewer can load it after logging in.
        File project = new File(ENode.getDefaultProjectDirectory(), "viewer-test.EDP");
        tree.saveAs(project);

        // the administrator makes a group whose tree right is taken away (the restriction the permissions
        // window edits) and a user in it, then logs out
        ProgramDriver.onEdt(() ->
        {
            // The users and the restriction are changed on the event thread. Each viewer is
            // refused tree changes through the restriction object for the dummy module.
            ENodeUserGroup viewers = driver.main.eNodeUserManager.addNewUserGroup("Viewers");
            driver.main.eNodeUserManager.addNewUser("viewer", "viewer", viewers);
            ((RentaNixUserRestrictions) driver.main.eNodeUserManager.getModuleRestrictions(viewers, new RentaNixDummyModule()))
                    .setCanModifyProjectTree(false);
            return null;
        });
        driver.menu(BUNDLE.getString("menuFile"), BUNDLE.getString("menuLogout"));
        driver.login("viewer", "viewer");
        // Waits until the main frame exists for the new user before loading.
        driver.waitFor(rentaNix.GUI.ENodeGUIFrame.class);

        // the viewer opens the project without any message
        tree.load(project);
        // At least one window exists, and none shows an option pane.
        assertTrue(ProgramDriver.onEdt(() -> java.awt.Window.getWindows().length > 0 && noMessageShows()));
        ENodeTreeNode device = ModuleTreeDriver.child(tree.root(), "SE5901 (1)");
        ENodeTreeNode ethernet = ModuleTreeDriver.child(device, "ETH1");
        ENodeTreeNode application = ModuleTreeDriver.child(ethernet, "Modbus (C) (1)");

        // adding (the add menus' action) is refused
        ENodeTreeNode serial = ModuleTreeDriver.child(device, "COM1");
        // The first enabled ADH application, passed to the add action that the add menus use.
        Object jarReference = driver.main.eNodeModuleLoadingManager.getEnabledADHApplicationReferences().get(0);
        // Called later because the refusal message is modal and must be answered by pressOption.
        driver.callLater("tryAddModuleToProjectAndLog", serial, jarReference);
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("priverrModifyProjectTree")));
        // deleting (the Delete key) is refused
        driver.callLater("requestDeleteTreeNode", application, true);
        assertTrue(driver.pressOption(BUNDLE.getString("OK")).contains(BUNDLE.getString("priverrModifyProjectTree")));
        // Neither refusal changed the tree: COM1 stays empty and ETH1 keeps its application.
        assertEquals(0, serial.getChildCount());
        assertEquals(List.of("Modbus (C) (1)"), ProgramDriver.onEdt(() -> ModuleTreeDriver.texts(ethernet.childrenList())));

        // and the port's popup menu offers nothing to add
        for (java.awt.Component item : popupOf(ethernet).getComponents())
        {
            // No item of the port's popup is the add-application entry.
            assertFalse(item instanceof JMenuItem && ((JMenuItem) item).getText().equals(BUNDLE.getString("addADHApplication")));
        }
    }

    /**
     * False as soon as any showing window contains an option pane. True when none does, including
     * when no window exists.
     */
    private static boolean noMessageShows()
    {
        for (java.awt.Window window : java.awt.Window.getWindows())
        {
            if (window.isShowing() && ProgramDriver.findOrNull(window, javax.swing.JOptionPane.class, pane -> true) != null)
            {
                return false;
            }
        }
        return true;
    }

    private int pointCount(ModuleTreeDriver tree) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            int count = 0;
            // Counts only real data points that the database holds, across all applications under
            // the root.
            for (ENodeTreeNode application : tree.root().getDescendants(ModuleTreeDriver::isApplication, false))
            {
                for (AENodeDataPoint point : application.getENodeModule().getDataPoints())
                {
                    count += point.isRealPoint() && tree.database().isInDatabase(point.asRealPoint()) ? 1 : 0;
                }
            }
            return count;
        });
    }

    /**
     * Right-clicks the node in the tree and returns the popup menu that shows.
     */
    private JPopupMenu popupOf(ENodeTreeNode node) throws Exception
    {
        // jTree is read through the driver's field access, because the test needs the Swing tree
        // itself.
        javax.swing.JTree jTree = (javax.swing.JTree) ProgramDriver.field(driver.main, "jTree");
        ProgramDriver.onEdt(() ->
        {
            // Any earlier menu selection is cleared first, so that an old popup cannot be mistaken
            // for this one.
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
            java.awt.Rectangle bounds = jTree.getPathBounds(new javax.swing.tree.TreePath(node.getPath()));
            // A right-button release 2 pixels inside the node's row, with the popup-trigger flag
            // set, as a real right-click would deliver it.
            node.triggerPopupMenuRequestEvent(new java.awt.event.MouseEvent(jTree, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(), 0, bounds.x + 2, bounds.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
            return null;
        });
        // A one-element array lets the polling lambda hand the found menu out.
        JPopupMenu[] found = new JPopupMenu[1];
        ProgramDriver.waitUntil("popup menu", () ->
        {
            // The popup is searched in the menu selection path. The last popup in the path wins.
            for (javax.swing.MenuElement element : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
            {
                if (element instanceof JPopupMenu)
                {
                    found[0] = (JPopupMenu) element;
                }
            }
            return found[0] != null;
        });
        ProgramDriver.onEdt(() ->
        {
            // The popup is closed again, and its component list stays readable for the caller.
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
        return found[0];
    }
}
