/*
 * Logs in with a wrong password and checks the refusal message and the welcome screen. It then
 * logs in with the right password and checks the logged-in user and the main window title.
 */
package rentaNix.main;

import javax.swing.JDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeGUIWelcomeScreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class LoginTest
{
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensTheMainWindow() throws Exception
    {
        driver = ProgramDriver.start();
        driver.login("admin", "wrong");
        // press returns the dialog's message text after pressing OK.
        String message = driver.press(JDialog.class, "OK");
        assertTrue(message.contains(ENodeMain.getResourceBundle().getString("invalidLogin")), message);
        assertTrue(driver.waitFor(ENodeGUIWelcomeScreen.class).isShowing());

        driver.login("admin", "admin");
        ENodeGUIFrame frame = driver.waitFor(ENodeGUIFrame.class);
        assertEquals("admin", driver.main.eNodeUserManager.getUserLoggedIn().getUsername());
        // The title text is cut at its first "{" and trimmed, so for a title like "Name {0}" only
        // "Name" has to appear in the window title.
        assertTrue(frame.getTitle().contains(ENodeMain.getResourceBundle().getString("mainTitle").replaceAll("\\{.*", "").trim()), frame.getTitle());
    }
}
