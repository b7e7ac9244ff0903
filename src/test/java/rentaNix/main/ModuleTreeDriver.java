package rentaNix.main;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import rentaNix.GUI.ENodeGUIDataPointAddReferences;
import rentaNix.GUI.ENodeProgressMonitor;

/**
 * Builds projects out of the sample modules the way a user does in the project tree: the items of the tree's
 * popup menus (Add device, Add ADH application, the module's own "Add references..."), the File menu's
 * Save project as / Load project.
 */
public final class ModuleTreeDriver
{
    public static final String DEVICE = "SE5901";
    public static final String PROTOCOL = "Modbus";

    public final ProgramDriver driver;

    public ModuleTreeDriver(ProgramDriver driver)
    {
        this.driver = driver;
    }

    public ENodeTreeNode root() throws Exception
    {
        // Read on the event thread; the root changes whenever the project is loaded again.
        return ProgramDriver.onEdt(() -> driver.main.rootTreeNode);
    }

    public ENodeDataPointsDatabase database() throws Exception
    {
        return (ENodeDataPointsDatabase) ProgramDriver.field(driver.main, "eNodeDataPointsDatabase");
    }

    /**
     * Chooses "Add device > SE5901" on the node's popup menu and returns the device added.
     */
    public ENodeTreeNode addDevice(ENodeTreeNode parent) throws Exception
    {
        return addChild(parent, "getMenuAddDevice", DEVICE);
    }

    /**
     * Chooses "Add ADH application > Modbus" on the port's popup menu and returns the application added.
     */
    public ENodeTreeNode addApplication(ENodeTreeNode port) throws Exception
    {
        return addChild(port, "getMenuAddADHApplication", PROTOCOL);
    }

    private ENodeTreeNode addChild(ENodeTreeNode parent, String menuMethod, String item) throws Exception
    {
        // The children before the click, to tell the new child from the old ones.
        List<ENodeTreeNode> before = ProgramDriver.onEdt(parent::childrenList);
        chooseLater((JMenuItem) driver.call(menuMethod, parent), item);
        // The click runs later, so this waits until a child is added.
        ProgramDriver.waitUntil(item + " added under " + parent, () -> parent.getChildCount() > before.size());
        return ProgramDriver.onEdt(() ->
        {
            List<ENodeTreeNode> added = parent.childrenList();
            // What is left is the added child; if more than one appeared, the first is returned.
            added.removeAll(before);
            return added.get(0);
        });
    }

    /**
     * Chooses the item of a popup submenu whose text starts with the given text (later on the event thread, so
     * that a message box it opens does not block the test).
     */
    public void chooseLater(JMenuItem menu, String itemText) throws Exception
    {
        JMenuItem item = ProgramDriver.onEdt(() ->
        {
            for (Component child : ((JMenu) menu).getMenuComponents())
            {
                // Matched by prefix, so "Modbus" also picks an item whose text goes on after the
                // name. The first match wins.
                if (child instanceof JMenuItem && ((JMenuItem) child).getText().startsWith(itemText))
                {
                    return (JMenuItem) child;
                }
            }
            throw new AssertionError("no item " + itemText + " in " + menu.getText());
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * The menu items of a popup submenu, e.g. the modules offered by "Add ADH application".
     */
    public List<String> itemTexts(JMenuItem menu) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            List<String> texts = new ArrayList<>();
            for (Component child : ((JMenu) menu).getMenuComponents())
            {
                // Every component of the submenu must be a JMenuItem. Disabled items stay in the
                // list, marked " (disabled)".
                texts.add(((JMenuItem) child).getText() + (child.isEnabled() ? "" : " (disabled)"));
            }
            return texts;
        });
    }

    public static ENodeTreeNode child(ENodeTreeNode parent, String text)
    {
        for (ENodeTreeNode child : parent.childrenList())
        {
            if (child.getText().equals(text))
            {
                return child;
            }
        }
        // The message lists the children that were found.
        throw new AssertionError("no " + text + " under " + parent.getText() + ": " + texts(parent.childrenList()));
    }

    /**
     * The texts of the tree below a node, one line per node, indented by depth.
     */
    public static String outline(ENodeTreeNode node)
    {
        StringBuilder builder = new StringBuilder();
        for (ENodeTreeNode descendant : node.getDescendants(treeNode -> true, false))
        {
            // Indentation is the depth below the node minus one. The node's children start at
            // column 0 and their children two spaces in, e.g. "SE5901 (1)\n  ETH1\n".
            builder.append("  ".repeat(descendant.getLevel() - node.getLevel() - 1)).append(descendant.getText()).append('\n');
        }
        return builder.toString();
    }

    public static List<String> texts(List<ENodeTreeNode> nodes)
    {
        List<String> texts = new ArrayList<>();
        for (ENodeTreeNode node : nodes)
        {
            texts.add(node.getText());
        }
        return texts;
    }

    /**
     * The data point of a module's tree node with the given tag name.
     */
    public static AENodeDataPoint point(ENodeTreeNode application, String tagName)
    {
        for (AENodeDataPoint point : application.getENodeModule().getDataPoints())
        {
            // Tag names are compared exactly; the first point with the name is returned.
            if (point.getTagName().equals(tagName))
            {
                return point;
            }
        }
        throw new AssertionError("no point " + tagName + " in " + application.getText());
    }

    /**
     * Chooses the application's own "Add references..." menu item, ticks the points with the given tag names in
     * the window that opens, and presses OK.
     */
    public void addReferences(ENodeTreeNode application, String... tagNames) throws Exception
    {
        JMenuItem item = ProgramDriver.onEdt(() ->
        {
            for (Component component : application.getPopupMenuItems().getMenus(true))
            {
                if (component instanceof JMenuItem && ((JMenuItem) component).getText().startsWith("Add references"))
                {
                    return (JMenuItem) component;
                }
            }
            throw new AssertionError("no Add references item");
        });
        // Clicked later so that the references window it opens does not block this call.
        SwingUtilities.invokeLater(item::doClick);
        ENodeGUIDataPointAddReferences window = driver.waitFor(ENodeGUIDataPointAddReferences.class);
        JTable table = (JTable) ProgramDriver.field(window, "jTableDataPointsBulk");
        for (String tagName : tagNames)
        {
            // One event-thread call per tag name; a name with no row fails the test.
            ProgramDriver.onEdt(() ->
            {
                for (int row = 0; row < table.getRowCount(); row++)
                {
                    if (tagName.equals(table.getValueAt(row, 3)))
                    {
                        table.setValueAt(true, row, 1);
                        return null;
                    }
                }
                throw new AssertionError("no row " + tagName);
            });
        }
        driver.press(ENodeGUIDataPointAddReferences.class, ENodeMain.getResourceBundle().getString("ENodeGUIDataPointAddReferences.jButtonOK.text"));
        // Waits for the window to close so the references are in place before the caller goes on.
        ProgramDriver.waitUntil("references window closed", () -> !window.isShowing());
    }

    /**
     * File > Save project as..., choosing the given file.
     */
    public void saveAs(File file) throws Exception
    {
        // Deleted first so that the wait below sees a length above 0 only once this save has
        // written the file, not from a file left by an earlier run.
        file.delete();
        driver.menu(ENodeMain.getResourceBundle().getString("menuFile"), ENodeMain.getResourceBundle().getString("menuSaveProjectAs"));
        driver.chooseFile(file);
        // A written file is not enough; the progress monitor must be gone as well.
        ProgramDriver.waitUntil("project saved to " + file, () -> file.length() > 0 && !isBusy());
    }

    /**
     * File > Load project, choosing the given file; waits until the loaded tree shows.
     */
    public void load(File file) throws Exception
    {
        ENodeTreeNode before = root();
        driver.menu(ENodeMain.getResourceBundle().getString("menuFile"), ENodeMain.getResourceBundle().getString("menuLoadProject"));
        driver.chooseFile(file);
        waitForReload(before);
    }

    /**
     * Waits until the project was loaded again (a paste, a load), replacing the given root.
     */
    public void waitForReload(ENodeTreeNode before) throws Exception
    {
        // The reload is done once the root object has changed and no progress monitor shows.
        ProgramDriver.waitUntil("project loaded", () -> driver.main.rootTreeNode != before && !isBusy());
    }

    /**
     * Busy while any ENodeProgressMonitor window shows.
     */
    private static boolean isBusy()
    {
        for (java.awt.Window window : java.awt.Window.getWindows())
        {
            if (window instanceof ENodeProgressMonitor && window.isShowing())
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isApplication(ENodeTreeNode node)
    {
        return node.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION;
    }
}
