/*
 * Tests of the File menu's project commands: new, save, save as, save copy, load (.EDP, .EDP.ZIP,
 * and a file declaring a DTD), open recent, and reloading the last project at login. Before each
 * test a fresh temporary folder is made and a new program is logged in as a new superuser. After
 * each test the program is closed. addGroup builds content under the root, and groupNames renders
 * it as "name;" per root child. waitForProject polls until both the groups and the active project
 * file match, because a load or save may finish after the menu action returns. writeProject makes
 * project files through saveProjectCopy, which does not change the active project.
 */
package rentaNix.main;

import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * New project, save, save as, save a copy, load (.EDP, also one naming a DTD, and .EDP.ZIP), open recent and the
 * last project at login, as ATOP_Superuser (who has the "Save project copy..." menu).
 */
public class ProjectFilesTest
{
    /**
     * Also the password when the test logs in again, because the driver created this user.
     */
    private static final String USER = "ATOP_Superuser";

    private final ResourceBundle bundle = ENodeMain.getResourceBundle();
    private ProgramDriver driver;
    private File folder;

    @BeforeEach
    public void start() throws Exception
    {
        // A new folder per test, so files from one test never satisfy another's checks.
        folder = Files.createTempDirectory("v5-projects").toFile();
        driver = ProgramDriver.startAndLoginAsNewUser(USER);
    }

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    private ENodeTreeNode root() throws Exception
    {
        // rootTreeNode is read on the event thread.
        return ProgramDriver.onEdt(() -> driver.main.rootTreeNode);
    }

    private void addGroup(String name) throws Exception
    {
        // createAndAddNewGroup is given the root read on the event thread, and the tree is
        // reloaded afterwards.
        driver.call("createAndAddNewGroup", root(), name);
        driver.call("reloadTree");
    }

    private String groupNames() throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            StringBuilder names = new StringBuilder();
            // Each root child's custom name is followed by ';'. One group "(1)" gives "(1);", and
            // an empty project gives "".
            for (int i = 0; i < driver.main.rootTreeNode.getChildCount(); i++)
            {
                names.append(((ENodeTreeNode) driver.main.rootTreeNode.getChildAt(i)).getCustomName()).append(';');
            }
            return names.toString();
        });
    }

    private void waitForProject(String groups, File activeFile) throws Exception
    {
        // Both must hold together. Matching groups with a stale active file, or the reverse, keeps
        // waiting.
        ProgramDriver.waitUntil("project with groups " + groups, () -> groups.equals(groupNames())
                && activeFile.equals(driver.main.rentaNixSettings.getActiveProjectFile()));
    }

    /** Writes the current project to a file, as "Save project copy..." does. */
    private File writeProject(String name) throws Exception
    {
        File file = new File(folder, name);
        // saveProjectCopy returns true on success.
        assertEquals(true, driver.call("saveProjectCopy", file));
        return file;
    }

    @Test
    public void newProjectAsksToSaveTheChangesAndEmptiesTheTree() throws Exception
    {
        addGroup("(1)");

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuNewProject"));

        assertTrue(driver.pressOption("No").contains(bundle.getString("askSaveProject")));
        ProgramDriver.waitUntil("an empty project", () -> groupNames().isEmpty());
        assertNull(driver.main.rentaNixSettings.getActiveProjectFile());
        // With no active file, the title is the bare main title without " - name".
        assertEquals(bundle.getString("mainTitle"), driver.frame().getTitle());
    }

    @Test
    public void saveAsWritesTheProjectAddsTheExtensionAndNamesTheWindow() throws Exception
    {
        addGroup("(1)");

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuSaveProjectAs"));
        // The name is chosen without an extension. The saved file is expected as first.EDP.
        driver.chooseFile(new File(folder, "first"));

        File saved = new File(folder, "first.EDP");
        waitForProject("(1);", saved);
        // The saved XML names the group in a customName attribute.
        assertTrue(Files.readString(saved.toPath()).contains("customName=\"(1)\""));
        assertEquals(bundle.getString("mainTitle") + " - first.EDP", driver.frame().getTitle());
        // Save As also records the absolute path as the user's last project.
        assertEquals(saved.getAbsolutePath(), driver.main.eNodeUserManager.getUserLoggedIn().getLastProject());
    }

    @Test
    public void saveWritesTheChangesToTheActiveProjectFile() throws Exception
    {
        File file = writeProject("active.EDP");
        // Loading the copy makes it the active file that Save writes to.
        driver.call("doLoadProject", file);
        addGroup("(2)");

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuSaveProject"));

        // Polls the file's contents, because the save may be written after the menu action
        // returns.
        ProgramDriver.waitUntil("the saved group", () -> Files.readString(file.toPath()).contains("customName=\"(2)\""));
        assertEquals(file, driver.main.rentaNixSettings.getActiveProjectFile());
    }

    @Test
    public void saveCopyWritesAnotherFileAndKeepsTheActiveProject() throws Exception
    {
        File active = writeProject("original.EDP");
        driver.call("doLoadProject", active);
        addGroup("(3)");

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuSaveProjectCopy"));
        driver.chooseFile(new File(folder, "copy.EDP"));

        File copy = new File(folder, "copy.EDP");
        ProgramDriver.waitUntil("the copy", () -> copy.exists() && Files.readString(copy.toPath()).contains("customName=\"(3)\""));
        assertEquals(active, driver.main.rentaNixSettings.getActiveProjectFile());
        // The active file keeps its old content. Only the copy got the new group.
        assertFalse(Files.readString(active.toPath()).contains("customName=\"(3)\""));
    }

    @Test
    public void loadProjectReadsAnEdpFile() throws Exception
    {
        addGroup("(4)");
        File file = writeProject("load.EDP");
        // The tree is cleared and marked changed, so Load asks to save, and "No" is answered
        // first.
        driver.call("doNewProject");
        driver.call("setHasUnsavedChanges", true);

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLoadProject"));
        driver.pressOption("No");
        driver.chooseFile(file);

        waitForProject("(4);", file);
        assertEquals(bundle.getString("mainTitle") + " - load.EDP", driver.frame().getTitle());
    }

    @Test
    public void loadProjectUnpacksAnEdpZipAndContinuesWithTheEdp() throws Exception
    {
        addGroup("(5)");
        File file = writeProject("zipped.EDP");
        File zip = new File(folder, "zipped.EDP.ZIP");
        // The zip holds the EDP under its own name. The original is deleted, so a loaded project
        // can only come from unpacking the zip.
        ENodeZip.zip(file.getPath(), zip.getPath(), file.getName());
        assertTrue(file.delete());
        driver.call("doNewProject");
        driver.call("setHasUnsavedChanges", true);

        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLoadProject"));
        driver.pressOption("No");
        driver.chooseFile(zip);

        // After unpacking, the active project is the .EDP beside the zip, not the zip itself.
        waitForProject("(5);", file);
        assertTrue(file.exists());
    }

    @Test
    public void loadProjectReadsAFileNamingADocumentTypeDefinitionThatIsNotOnThisMachine() throws Exception
    {
        addGroup("(8)");
        File file = writeProject("doctype.EDP");
        // as a file edited with another XML tool may begin
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("\\?>", "?><!DOCTYPE EDPProject SYSTEM \"EDPProject.dtd\">"));
        driver.call("doNewProject");

        // The load is started without waiting on it, and waitForProject polls for the result.
        driver.callLater("doLoadProject", file);

        waitForProject("(8);", file);
    }

    @Test
    public void openRecentLoadsASavedProject() throws Exception
    {
        addGroup("(6)");
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuSaveProjectAs"));
        File saved = new File(folder, "recent.EDP");
        driver.chooseFile(saved);
        waitForProject("(6);", saved);
        driver.call("doNewProject");
        driver.call("setHasUnsavedChanges", true);

        // The Open Recent submenu lists the saved file by its path.
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuOpenRecent"), saved.toString());
        driver.pressOption("No");

        waitForProject("(6);", saved);
    }

    @Test
    public void lastProjectIsLoadedAtLoginWhenTheUserHasThatOption() throws Exception
    {
        addGroup("(7)");
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuSaveProjectAs"));
        File saved = new File(folder, "last.EDP");
        driver.chooseFile(saved);
        waitForProject("(7);", saved);
        // Precondition: a newly created user has load-last-project-on-startup switched on.
        assertTrue(driver.main.eNodeUserManager.getUserLoggedIn().isLoadLastProjectOnStartup());
        driver.call("setHasUnsavedChanges", true);
        driver.menu(bundle.getString("menuFile"), bundle.getString("menuLogout"));
        driver.pressOption("No");

        driver.login(USER, USER);

        ProgramDriver.waitUntil("the main window", () -> driver.frame().isShowing());
        // After logging in again, the last project is loaded with its group and becomes the active
        // file.
        waitForProject("(7);", saved);
    }
}
