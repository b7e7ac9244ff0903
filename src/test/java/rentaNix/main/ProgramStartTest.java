/*
 * Tests that start the real program and check its start-up, log-out and exit behaviour. Most tests
 * drive a live program through ProgramDriver, which logs in, picks menu items and answers message
 * boxes. Each test that sets the shared `driver` or `savedSettings` field has it undone by close
 * after the test. The missing-users-file case runs the program in a child Java process through
 * StartAndAnswerMessage, so the program's exit code can be read without ending the test run.
 */
package rentaNix.main;

import enode.common.generic.ENode;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeGUIWelcomeScreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starting the program, logging out and exiting.
 */
public class ProgramStartTest
{
    /**
     * Expected texts come from the program's own bundle, so the assertions match whatever locale
     * it shows.
     */
    private final ResourceBundle bundle = ENodeMain.getResourceBundle();
    private ProgramDriver driver;
    /**
     * Settings file bytes from before a test overwrote the file. Tests that leave it null skip the
     * restore. A settings file that did not exist is saved as an empty array, so close writes back
     * an empty file.
     */
    private byte[] savedSettings;

    @AfterEach
    public void close() throws Exception
    {
        // Null in the child-process test, which never starts a driver, and in any test that failed
        // before the program was started.
        if (driver != null)
        {
            driver.close();
        }
        if (savedSettings != null)
        {
            Files.write(ENode.getSettingsFile().toPath(), savedSettings);
        }
    }

    @Test
    public void startReadsTheSettingsWritesThemBackOpensTheLogsAndShowsTheLoginWindow() throws Exception
    {
        ENode.initialise();
        File settingsFile = ENode.getSettingsFile();
        // The settings file is read before it is overwritten, so close can put it back.
        savedSettings = settingsFile.exists() ? Files.readAllBytes(settingsFile.toPath()) : new byte[0];
        File logs = Files.createTempDirectory("v5-logs").toFile();
        // The file written holds only loggingDirectory. Any other key found after start-up must
        // therefore have been written by the program.
        Properties written = new Properties();
        written.setProperty("loggingDirectory", logs.getAbsolutePath());
        try (java.io.FileWriter writer = new java.io.FileWriter(settingsFile))
        {
            written.store(writer, null);
        }

        driver = ProgramDriver.start();

        // waitFor returns the window it waited for, so its visibility can be asserted directly.
        assertTrue(driver.waitFor(ENodeGUIWelcomeScreen.class).isShowing());
        assertEquals(logs, driver.main.rentaNixSettings.getLoggingDirectory());
        assertTrue(new File(logs, "Logging.txt").exists());
        assertTrue(new File(logs, "Logging.html").exists());
        Properties read = new Properties();
        try (FileReader reader = new FileReader(settingsFile))
        {
            read.load(reader);
        }
        assertEquals(logs.getAbsolutePath(), read.getProperty("loggingDirectory"));
        // moduleLibraryDirectory was absent from what the test wrote. Finding it shows start-up
        // wrote the settings back. The properties are the failure message.
        assertTrue(read.containsKey("moduleLibraryDirectory"), read.toString());
    }

    @Test
    public void missingUsersFileEndsTheProgramWithCode14AfterItsMessage() throws Exception
    {
        // A fresh empty folder used as enode.home, so the program finds no users file there.
        File emptyHome = Files.createTempDirectory("v5-empty-home").toFile();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The child uses this JVM's java binary and class path, with stdout and stderr merged into
        // out.txt inside the empty home folder.
        Process process = new ProcessBuilder(java, "-Denode.home=" + emptyHome, "-Dtope.address=127.0.0.1",
                "-cp", System.getProperty("java.class.path"), StartAndAnswerMessage.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(emptyHome, "out.txt")).start();

        // waitFor with a timeout returns false if the child is still running after 60 seconds, and
        // that fails the test instead of hanging it.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program did not end");
        assertEquals(14, process.exitValue());
        String out = Files.readString(new File(emptyHome, "out.txt").toPath());
        // The answerer prints each box's message after "MESSAGE ", so this finds the users-file
        // error in the child's output.
        assertTrue(out.contains("MESSAGE " + bundle.getString("FAILED TO LOAD USERS FILE.")), out);
    }

    /**
     * Runs ENodeMain.main as the start command does, printing and answering (OK) each message box it shows.
     */
    public static class StartAndAnswerMessage
    {
        public static void main(String[] args) throws Exception
        {
            // Polls every 100 ms for message boxes, so a modal box raised during start-up cannot
            // block the program before it reaches its exit.
            Thread answerer = new Thread(() ->
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(100);
                        // invokeAndWait inspects the windows on the event thread, where Swing
                        // components may be read and clicked.
                        SwingUtilities.invokeAndWait(() ->
                        {
                            for (Window window : Window.getWindows())
                            {
                                JOptionPane pane = window.isShowing() ? ProgramDriver.findOrNull(window, JOptionPane.class, p -> true) : null;
                                if (pane != null)
                                {
                                    System.out.println("MESSAGE " + pane.getMessage());
                                    ProgramDriver.find(window, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        // An interrupt or a failure on the event thread ends the polling loop.
                        return;
                    }
                }
            });
            // As a daemon thread, the endless answerer does not keep the JVM alive once the
            // program's own threads end.
            answerer.setDaemon(true);
            answerer.start();
            ENodeMain.main(args);
        }
    }

    @Test
    public void logOutAsksToSaveAndShowsTheLoginWindowAgain() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        // Marks the project as changed so that logging out has to ask whether to save.
        driver.call("setHasUnsavedChanges", true);

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLogout"));

        // pressOption answers "No". The text it returns is checked to be the save question.
        assertTrue(driver.pressOption("No").contains(bundle.getString("askSaveProject")));
        assertTrue(driver.waitFor(ENodeGUIWelcomeScreen.class).isShowing());
        // The main frame is disposed, not only hidden.
        assertFalse(driver.frame().isDisplayable());
        assertEquals(null, driver.main.eNodeUserManager.getUserLoggedIn());
    }

    @Test
    public void theSuperusersMenusGoWithHimAtLogOut() throws Exception
    {
        // ATOP_Superuser is the user whose menu bar includes Tools.
        driver = ProgramDriver.startAndLoginAsNewUser("ATOP_Superuser");
        assertTrue(menuTitles().contains(bundle.getString("menuTools")));
        driver.call("setHasUnsavedChanges", true);
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLogout"));
        driver.pressOption("No");

        // A different user then logs in, and the menu bar must be rebuilt for admin.
        driver.login("admin", "admin");

        // The frame must be showing before its menu bar is read.
        ProgramDriver.waitUntil("the main window", () -> driver.frame().isShowing());
        assertFalse(menuTitles().contains(bundle.getString("menuTools")), menuTitles().toString());
        assertTrue(menuTitles().contains(bundle.getString("menuSettings")));
    }

    private java.util.List<String> menuTitles() throws Exception
    {
        // The menu titles are read on the event thread. The list is in menu-bar order.
        return ProgramDriver.onEdt(() ->
        {
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (int i = 0; i < driver.frame().jMenuBar.getMenuCount(); i++)
            {
                titles.add(driver.frame().jMenuBar.getMenu(i).getText());
            }
            return titles;
        });
    }

    @Test
    public void exitAsksToSaveUnsavedChangesAndCancelKeepsTheProgramOpen() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        driver.call("setHasUnsavedChanges", true);

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuExit"));

        assertTrue(driver.pressOption("Cancel").contains(bundle.getString("askSaveProject")));
        // Waits until no showing window holds an option pane. This proves Cancel closed the
        // question before the frame is checked.
        ProgramDriver.waitUntil("the question to close", () -> java.util.Arrays.stream(Window.getWindows())
                .noneMatch(w -> w.isShowing() && ProgramDriver.findOrNull(w, JOptionPane.class, p -> true) != null));
        assertTrue(driver.waitFor(ENodeGUIFrame.class).isShowing());
        // Cancel leaves admin logged in.
        assertEquals("admin", driver.main.eNodeUserManager.getUserLoggedIn().getUsername());
    }
}
