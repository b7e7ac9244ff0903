/*
 * Drives the running program through its Swing menus and checks the settings and help windows:
 * style sheet editing, user settings with the password and load-last-project option, preferred
 * language, the splash image, About, the user manual and the View-menu folders. Each test starts a
 * ProgramDriver and reaches its window through the menu. It then works the window's private
 * components by field name on the event thread and checks the result in the program's managers or
 * the saved users file. Clicks are queued with invokeLater so that a modal box they open does not
 * block the test thread, which then answers that box through the driver.
 */
package rentaNix.GUI;

import enode.common.generic.ENode;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupEditStyleSheets;
import rentaNix.main.ENodeAvailableLocale;
import rentaNix.main.ENodeMain;
import rentaNix.main.ProgramDriver;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.treegroup.ENodeTreeGroupStyleSheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The settings and help windows of the menus: edit style sheets, user settings, manufacturer settings (splash
 * image), About, the user manual and the folders of the View menu. ATOP_Superuser sees all these menus.
 */
public class SettingsWindowsTest
{
    /**
     * Login name of the new user, also typed as the current password when the user settings change
     * the password.
     */
    private static final String USER = "ATOP_Superuser";

    /**
     * Labels are looked up by key in the program's own bundle, so menu paths and expected messages
     * follow the language the program runs in.
     */
    private final ResourceBundle bundle = ENodeMain.getResourceBundle();
    /**
     * Assigned by each test and closed after it.
     */
    private ProgramDriver driver;

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    /**
     * Reads the button by field name and queues doClick on the event thread without waiting, so a
     * modal box opened by the click cannot stall the caller. Reflection failures are rethrown as
     * AssertionError, so callers need not declare checked exceptions.
     */
    private static void click(Object window, String button)
    {
        try
        {
            AbstractButton b = (AbstractButton) ProgramDriver.field(window, button);
            SwingUtilities.invokeLater(b::doClick);
        }
        catch (Exception ex)
        {
            throw new AssertionError(ex);
        }
    }

    /**
     * Runs on the event thread and waits for it; password fields are reached this way too, since
     * JPasswordField is a JTextField.
     */
    private static void setText(Object window, String field, String text) throws Exception
    {
        ProgramDriver.onEdt(() ->
        {
            ((JTextField) ProgramDriver.field(window, field)).setText(text);
            return null;
        });
    }

    /** Waits a few seconds for a message box; null when none shows. */
    private static Window messageBox() throws Exception
    {
        // Polls at most 100 times with 50 ms pauses, so it gives up after about five seconds plus
        // the time spent on the event thread.
        for (int i = 0; i < 100; i++)
        {
            Window box = ProgramDriver.onEdt(() ->
            {
                for (Window window : Window.getWindows())
                {
                    // Any showing window that holds a JOptionPane counts, which covers the dialogs
                    // JOptionPane builds for its messages.
                    if (window.isShowing() && ProgramDriver.findOrNull(window, JOptionPane.class, pane -> true) != null)
                    {
                        return window;
                    }
                }
                return null;
            });
            if (box != null)
            {
                return box;
            }
            // Sleeps on the test thread, not the event thread, so the program can go on showing
            // the box meanwhile.
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void editStyleSheetsAddsARenamedStyleSheetWithAnExtraField() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser(USER);

        driver.menu(bundle.getString("menuTools"), bundle.getString("menuEditStyleSheets"));

        ENodeGUITreeGroupEditStyleSheets window = driver.waitFor(ENodeGUITreeGroupEditStyleSheets.class);
        // A fresh user starts with one style sheet, so the click is done once the count reaches
        // two.
        click(window, "jButtonStyleSheetAdd");
        ENodeTreeGroupManager manager = (ENodeTreeGroupManager) ProgramDriver.field(driver.main, "eNodeTreeGroupManager");
        ProgramDriver.waitUntil("a second style sheet", () -> manager.getStyleSheetCount() == 2);
        click(window, "jButtonStyleSheetRename");
        // Rename asks for the name in an input box, which the driver fills and confirms.
        driver.answerInput("Substation");
        ProgramDriver.waitUntil("the renamed style sheet", () -> manager.getStyleSheets().stream().anyMatch(s -> s.getName().equals("Substation")));
        // Both clicks are queued on the event thread and run in order, so the field is added
        // before OK saves and closes.
        click(window, "jButtonFieldAdd");
        click(window, "jButtonOK");

        ProgramDriver.waitUntil("the window closed", () -> !window.isShowing());
        ENodeTreeGroupStyleSheet substation = manager.getStyleSheets().stream().filter(s -> s.getName().equals("Substation")).findFirst().get();
        // The renamed sheet must have exactly one element more than Default, for example six
        // against five. The next line shows that Default kept its name, so the rename hit the
        // added sheet.
        assertEquals(manager.getDefaultStyleSheet().elementCount() + 1, substation.elementCount());
        assertEquals("Default", manager.getDefaultStyleSheet().getName());
    }

    @Test
    public void userSettingsRefuseAPasswordMismatchThenSaveTheOptionAndThePassword() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser(USER);
        driver.menu(bundle.getString("menuSettings"), bundle.getString("menuUserSettings"));
        ENodeGUIUserSettings window = driver.waitFor(ENodeGUIUserSettings.class);
        // Unticks load-last-project, so the option differs from its stored value and a save
        // becomes visible.
        ProgramDriver.onEdt(() ->
        {
            ((JCheckBox) ProgramDriver.field(window, "jCheckBoxLoadLastProject")).setSelected(false);
            return null;
        });
        setText(window, "jPasswordFieldCurrentPassword", USER);
        setText(window, "jPasswordFieldNewPassword", "changed");
        setText(window, "jPasswordFieldConfirmPassword", "different");

        click(window, "jButtonOK");
        // The confirmation differs from the new password, so OK must show the mismatch box.
        // pressOption closes that box and returns its text.
        assertTrue(driver.pressOption("OK").contains(bundle.getString("passwordMismatch")));
        // The option is still set, so the refused OK stored nothing.
        assertTrue(driver.main.eNodeUserManager.getUserLoggedIn().isLoadLastProjectOnStartup());

        // With the confirmation now matching, the second OK saves and closes the window.
        setText(window, "jPasswordFieldConfirmPassword", "changed");
        click(window, "jButtonOK");

        ProgramDriver.waitUntil("the window closed", () -> !window.isShowing());
        // Logging in works with the new password.
        assertTrue(driver.main.eNodeUserManager.confirmLogin("changed"));
        assertFalse(driver.main.eNodeUserManager.getUserLoggedIn().isLoadLastProjectOnStartup());
        // The option is also written to the users file as an XML element.
        assertTrue(Files.readString(ENode.getUserManagementFile().toPath()).contains("<loadLastProjectOnStartup>false</loadLastProjectOnStartup>"));
    }

    @Test
    public void preferredLanguageGermanShowsTheMenusInGerman() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser(USER);
        driver.menu(bundle.getString("menuSettings"), bundle.getString("menuUserSettings"));
        ENodeGUIUserSettings window = driver.waitFor(ENodeGUIUserSettings.class);
        ProgramDriver.onEdt(() ->
        {
            ((JComboBox<?>) ProgramDriver.field(window, "jComboBoxPreferredLocale")).setSelectedIndex(ENodeAvailableLocale.GERMAN.ordinal() + 1);
            return null;
        });
        click(window, "jButtonOK");
        ProgramDriver.waitUntil("the window closed", () -> !window.isShowing());

        // The German bundle is loaded directly to get the labels the program should now show.
        ResourceBundle german = ResourceBundle.getBundle("rentaNix.resources.ENodeBundle", Locale.GERMAN);
        // Guards the check: if both labels were equal, the German menu path below would prove
        // nothing.
        assertNotEquals(bundle.getString("menuSettings"), german.getString("menuSettings"));
        driver.menu(german.getString("menuSettings"), german.getString("menuUserSettings"));
        // The predicate skips the first window, which is closed but may still be found.
        ENodeGUIUserSettings again = driver.waitFor(ENodeGUIUserSettings.class, w -> w != window);
        assertEquals(german.getString("ENodeGUIUserSettings.title"), again.getTitle());
        driver.press(ENodeGUIUserSettings.class, german.getString("ENodeGUIUserSettings.jButtonCancel.text"));

        // logged out, the platform's default language (English) applies again
        driver.call("setHasUnsavedChanges", true);
        driver.menu(german.getString("menuFile"), german.getString("menuLogout"));
        // The question is answered with Swing's German "No", which shows that the dialog itself is
        // in German.
        assertTrue(driver.pressOption(UIManager.getString("OptionPane.noButtonText", Locale.GERMAN)).contains(german.getString("askSaveProject")));
        ENodeGUIWelcomeScreen welcome = driver.waitFor(ENodeGUIWelcomeScreen.class);
        // The welcome screen's login button carries the label from the default bundle again.
        assertEquals(bundle.getString("ENodeGUIWelcomeScreen.jButtonLogin.text"), ((AbstractButton) ProgramDriver.field(welcome, "jButtonLogin")).getText());
    }

    @Test
    public void manufacturerSettingsSplashImageShowsAtTheNextLogin() throws Exception
    {
        // A temporary directory avoids clashes with files from earlier runs.
        File image = new File(Files.createTempDirectory("v5-splash").toFile(), "splash.png");
        // A real 120 by 40 PNG, all black, so the welcome screen can load it as an icon.
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", image);
        driver = ProgramDriver.startAndLoginAsNewUser(USER);

        driver.menu(bundle.getString("menuSettings"), bundle.getString("menuManufacturerSettings"));
        ENodeGUIManufacturerSettings window = driver.waitFor(ENodeGUIManufacturerSettings.class);
        click(window, "jButtonBrowse");
        // Browse opens a file chooser, which the driver answers with the image.
        driver.chooseFile(image);
        ProgramDriver.waitUntil("the chosen file", () -> ((JTextField) ProgramDriver.field(window, "jTextFieldFile")).getText().equals(image.getPath()));
        click(window, "jButtonOK");
        ProgramDriver.waitUntil("the window closed", () -> !window.isShowing());
        // The program setting holds the chosen file; File equality compares the paths.
        assertEquals(image, driver.main.rentaNixSettings.getSplashScreenImageFile());

        // Marks unsaved changes so that logout asks, and "No" logs out without saving.
        driver.call("setHasUnsavedChanges", true);
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLogout"));
        driver.pressOption("No");

        ENodeGUIWelcomeScreen welcome = driver.waitFor(ENodeGUIWelcomeScreen.class);
        // The splash label at the next login got an icon from the chosen file.
        assertNotNull(((JLabel) ProgramDriver.field(welcome, "jLabelSplash")).getIcon());
        // The splash path is kept in the users file.
        assertTrue(Files.readString(ENode.getUserManagementFile().toPath()).contains(image.getPath()));
    }

    @Test
    public void aboutNamesTheProgramAndTheJavaVersion() throws Exception
    {
        // Logs in as the existing admin user instead of creating one.
        driver = ProgramDriver.startAndLogin("admin", "admin");

        driver.menu(bundle.getString("menuHelp"), bundle.getString("menuAbout"));

        // About appears as a message box; pressing OK closes it and returns its text.
        String text = driver.pressOption("OK");
        assertTrue(text.contains(System.getProperty("java.version")), text);
        assertTrue(text.contains(bundle.getString("mainTitle")), text);
    }

    @Test
    public void userManualFromTheHelpMenuIsCopiedToTheManualsFolderAndOpened() throws Exception
    {
        // Deleted first, so that its existence afterwards shows the menu copied it.
        File manual = new File(ENode.getUserManualsDirectory(), "eNode Designer User Manual.pdf");
        manual.delete();
        driver = ProgramDriver.startAndLoginAsNewUser(USER);

        // This item is matched by its literal label, not by a bundle key.
        driver.menu(bundle.getString("menuHelp"), "eNode Designer User Manual");

        ProgramDriver.waitUntil("the manual", manual::exists);
        // ISO-8859-1 maps every byte to a character, so binary PDF content reads without decoding
        // errors. The file must start with the PDF header.
        assertTrue(Files.readString(manual.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        Window box = messageBox();
        // If no error box appears, the desktop opened the manual, and the test is skipped rather
        // than failed.
        Assumptions.assumeTrue(box != null, "the desktop opened the manual");
        String text = ProgramDriver.texts(box);
        // The error box must give both the message and the manual's full path.
        assertTrue(text.contains(bundle.getString("errmsgCouldNotOpenFile")) && text.contains(manual.getAbsolutePath()), text);
    }

    @Test
    public void viewMenuOpensTheLogReportTemplateAndConfigurationFolders() throws Exception
    {
        driver = ProgramDriver.startAndLoginAsNewUser(USER);
        // Each row pairs a View-menu key with the folder that item should open.
        String[][] items = {
            {"menuViewLogFolder", driver.main.rentaNixSettings.getLoggingDirectory().getAbsolutePath()},
            {"menuViewDataPointReportsFolder", driver.main.rentaNixSettings.getDataPointReportsDirectory().getAbsolutePath()},
            {"menuViewDataPointReportTemplatesFolder", driver.main.rentaNixSettings.getDataPointReportsTemplateDirectory().getAbsolutePath()},
            {"menuViewConfigurationDirectory", ENode.getLocalBaseConfigurationDirectory().getAbsolutePath()}};

        for (String[] item : items)
        {
            driver.menu(bundle.getString("menuView"), bundle.getString(item[0]));

            Window box = messageBox();
            Assumptions.assumeTrue(box != null, "the desktop opened the folder");
            // pressOption closes the error box and returns its text.
            String text = driver.pressOption("OK");
            assertTrue(text.contains(bundle.getString("errmsgCouldNotOpenDirectory")) && text.contains(item[1]), text);
            // Waits for the box to go before the next item, so messageBox does not find the old
            // box again.
            ProgramDriver.waitUntil("the message closed", () -> !box.isShowing());
        }
    }
}
