package rentaNix.main;

import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventType;
import enode.common.interfac.IENodeModule;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeGUIConfirmLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The login confirmation a module can ask for with a LOGIN event. The sample modules never ask, so the test
 * fires the event a module would fire through the sample module's own event handler (whose listener the designer
 * registered when the module was added).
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
    public void aModulesLoginRequestIsAcceptedOnlyWithTheLoggedInUsersPassword() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        IENodeModule module = tree.addApplication(ModuleTreeDriver.child(tree.addDevice(tree.root()), "ETH1")).getENodeModule();
        ENodeModuleEvent event = new ENodeModuleEvent(module, ENodeModuleEventType.LOGIN, "Confirm your login to change the server settings");

        fireLater(module, event);
        ENodeGUIConfirmLogin window = driver.waitFor(ENodeGUIConfirmLogin.class);
        assertTrue(ProgramDriver.texts(window).contains("Confirm your login to change the server settings"));
        assertEquals("admin", ProgramDriver.onEdt(() -> ((JTextField) ProgramDriver.field(window, "jTextFieldUsername")).getText()));

        typeAndPressOK(window, "wrong");
        assertTrue(ProgramDriver.onEdt(() -> ((JLabel) ProgramDriver.field(window, "jLabelWrongPassword")).isShowing()));
        assertTrue(window.isShowing());

        typeAndPressOK(window, "admin");
        ProgramDriver.waitUntil("confirmation closed", () -> !window.isShowing());
        ProgramDriver.waitUntil("event answered", event::wasAccepted);
    }

    @Test
    public void cancellingTheConfirmationRefusesTheModulesRequest() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        ModuleTreeDriver tree = new ModuleTreeDriver(driver);
        IENodeModule module = tree.addDevice(tree.root()).getENodeModule();
        ENodeModuleEvent event = new ENodeModuleEvent(module, ENodeModuleEventType.LOGIN);

        fireLater(module, event);
        ENodeGUIConfirmLogin window = driver.waitFor(ENodeGUIConfirmLogin.class);
        assertTrue(ProgramDriver.texts(window).contains(ENodeMain.getResourceBundle().getString("ENodeGUIConfirmLogin.jLabelMessage.text")));
        ProgramDriver.onEdt(() ->
        {
            ((JButton) ProgramDriver.field(window, "jButtonCancel")).doClick();
            return null;
        });
        ProgramDriver.waitUntil("confirmation closed", () -> !window.isShowing());
        ProgramDriver.waitUntil("event handled", event::isCaught);
        Thread.sleep(200);
        assertFalse(event.wasAccepted());
    }

    private static void fireLater(IENodeModule module, ENodeModuleEvent event) throws Exception
    {
        ENodeModuleEventHandler handler = (ENodeModuleEventHandler) ProgramDriver.field(module, "eventHandler");
        SwingUtilities.invokeLater(() -> handler.fireENodeModuleEvent(event));
    }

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
