/*
 * Checks that pressing the sample module's Remove button opens an ENodeGUIConfirmLogin window
 * first. A point is removed only after the logged-in user's password is typed correctly and OK is
 * pressed. Each test sets up through startAndPressRemove, which returns the module so that its
 * point count can be compared before and after. The window's fields are reached by their private
 * names through ProgramDriver.field.
 */
package rentaNix.main;

import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeGUIConfirmLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The login confirmation a module can ask for: the sample Modbus module asks for it before its Remove button
 * removes data points.
 */
public class ModuleLoginConfirmationTest
{
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void theModuleActsOnlyOnceTheLoggedInUsersPasswordIsConfirmed() throws Exception
    {
        IENodeModule module = startAndPressRemove();
        // The queued Remove click has run by now, but removal waits for the confirmation, so this
        // is still the count before removal.
        int before = ProgramDriver.onEdt(() -> module.getDataPoints().size());
        ENodeGUIConfirmLogin window = driver.waitFor(ENodeGUIConfirmLogin.class);
        assertTrue(ProgramDriver.texts(window).contains("Confirm your login to remove data points."));
        // The username field is prefilled with the logged-in user.
        assertEquals("admin", ProgramDriver.onEdt(() -> ((JTextField) ProgramDriver.field(window, "jTextFieldUsername")).getText()));

        typeAndPressOK(window, "wrong");
        // A wrong password shows the warning label and leaves the window open for another try.
        assertTrue(ProgramDriver.onEdt(() -> ((JLabel) ProgramDriver.field(window, "jLabelWrongPassword")).isShowing()));
        assertTrue(window.isShowing());

        typeAndPressOK(window, "admin");
        // After the right password exactly one point goes: the row selected in
        // startAndPressRemove.
        ProgramDriver.waitUntil("the point removed", () -> module.getDataPoints().size() == before - 1);
    }

    @Test
    public void cancellingTheConfirmationRefusesTheModulesRequest() throws Exception
    {
        IENodeModule module = startAndPressRemove();
        int before = ProgramDriver.onEdt(() -> module.getDataPoints().size());
        ENodeGUIConfirmLogin window = driver.waitFor(ENodeGUIConfirmLogin.class);
        ProgramDriver.onEdt(() ->
        {
            ((JButton) ProgramDriver.field(window, "jButtonCancel")).doClick();
            return null;
        });
        ProgramDriver.waitUntil("confirmation closed", () -> !window.isShowing());
        // With no change to wait for, a short pause gives a wrongly granted removal time to happen
        // before the count is compared.
        Thread.sleep(200);
        assertEquals(before, (int) ProgramDriver.onEdt(() -> module.getDataPoints().size()));
    }

    /** Adds a Modbus application, selects it and its first point, and presses the module's Remove button. */
    private IENodeModule startAndPressRemove() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        ENodeTreeNode application = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1"));
        // Runs on the event thread: selecting the application fills its table, the first row is
        // selected, and the Remove click is queued with invokeLater so the confirmation window it
        // opens does not block this task.
        ProgramDriver.onEdt(() ->
        {
            ((JTree) ProgramDriver.field(driver.main, "jTree")).setSelectionPath(new TreePath(application.getPath()));
            ProgramDriver.find(driver.frame(), JTable.class, table -> table.getRowCount() > 0).setRowSelectionInterval(0, 0);
            SwingUtilities.invokeLater(ProgramDriver.find(driver.frame(), JButton.class, button -> "Remove".equals(button.getText()))::doClick);
            return null;
        });
        return application.getENodeModule();
    }

    /**
     * Sets the password and clicks OK in one event-thread task, so the check sees the new text.
     */
    private static void typeAndPressOK(ENodeGUIConfirmLogin window, String password) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            ((JPasswordField) ProgramDriver.field(window, "jPasswordField")).setText(password);
            ((JButton) ProgramDriver.field(window, "jButtonOK")).doClick();
            return null;
        });
    }
}
