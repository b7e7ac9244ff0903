/*
 * Drives the user management window as admin: adding and removing users, moving a user to another
 * group, adding, renaming and removing groups, and editing a group's permissions window. A new
 * program is started and admin logged in before each test, and the driver is closed after. Each
 * test opens the window through the Settings menu and works its tables and buttons by field name.
 * Results are checked in the running ENodeUserManager and in the users file. Button clicks are
 * queued on the event thread, so the modal forms and boxes they open can be answered by the driver
 * from the test thread.
 */
package rentaNix.GUI;

import enode.common.generic.ENode;
import java.nio.file.Files;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeMain;
import rentaNix.main.ProgramDriver;
import rentaNix.main.RentaNixDummyModule;
import rentaNix.main.RentaNixUserRestrictions;
import rentaNix.user.ENodeUserGroup;
import rentaNix.user.ENodeUserManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * User and group management (Settings > Add / remove users), as admin, and a group's permissions window.
 */
public class UserManagementTest
{
    private final ResourceBundle bundle = ENodeMain.getResourceBundle();
    private ProgramDriver driver;
    /**
     * The running program's user manager, read directly to check what the window changed.
     */
    private ENodeUserManager users;

    @BeforeEach
    public void start() throws Exception
    {
        driver = ProgramDriver.startAndLogin("admin", "admin");
        users = driver.main.eNodeUserManager;
    }

    @AfterEach
    public void close() throws Exception
    {
        driver.close();
    }

    private ENodeGUIUserManagement open() throws Exception
    {
        driver.menu(bundle.getString("menuSettings"), bundle.getString("menuAddRemoveUsers"));
        return driver.waitFor(ENodeGUIUserManagement.class);
    }

    /**
     * Queues doClick without waiting, so a modal form or box opened by the click cannot block the
     * test thread.
     */
    private static void click(Object window, String button) throws Exception
    {
        AbstractButton b = (AbstractButton) ProgramDriver.field(window, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Presses Add user, fills the add-user form and presses its OK. */
    private void addUser(ENodeGUIUserManagement window, String username, String password, String confirm) throws Exception
    {
        click(window, "jButtonAddUser");
        JDialog form = (JDialog) ProgramDriver.field(window, "jDialogAddUser");
        // The form is a JDialog held in a field of the window, and its fields are only filled once
        // it shows.
        ProgramDriver.waitUntil("the add-user form", form::isShowing);
        // All three fields are set in one event-thread task and waited for, so OK sees them
        // together.
        ProgramDriver.onEdt(() ->
        {
            ((JTextField) ProgramDriver.field(window, "jTextFieldAddUserUsername")).setText(username);
            ((JTextField) ProgramDriver.field(window, "jPasswordFieldAddUserPassword")).setText(password);
            ((JTextField) ProgramDriver.field(window, "jPasswordFieldAddUserPasswordConfirm")).setText(confirm);
            return null;
        });
        // The OK click is queued, so the caller must wait for the row or answer the refusal box.
        click(window, "jButtonAddUserOK");
    }

    /**
     * Scans the table on the event thread and returns the first row whose cell in the column
     * equals the value, or -1. The value comes first, so empty cells just fail to match. For
     * example, with "operator" in the third row, column 1 gives 2.
     */
    private static int row(JTable table, int column, String value) throws Exception
    {
        return ProgramDriver.onEdt(() ->
        {
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if (value.equals(table.getValueAt(row, column)))
                {
                    return row;
                }
            }
            return -1;
        });
    }

    /**
     * Reads the whole file on each call, so it reflects the latest save.
     */
    private static String usersFile() throws Exception
    {
        return Files.readString(ENode.getUserManagementFile().toPath());
    }

    @Test
    public void addUserShowsItAndSavesTheUsersFile() throws Exception
    {
        ENodeGUIUserManagement window = open();

        addUser(window, "operator", "secret", "secret");

        JTable table = (JTable) ProgramDriver.field(window, "jTableUsers");
        // The row appears asynchronously after the queued OK, so the test waits for it.
        ProgramDriver.waitUntil("the new row", () -> row(table, 1, "operator") >= 0);
        // Column 2 shows the group; a new user lands in Administrator here.
        assertEquals("Administrator", table.getValueAt(row(table, 1, "operator"), 2));
        // The user is saved as a username attribute in the users file.
        assertTrue(usersFile().contains("username=\"operator\""));
    }

    @Test
    public void addUserRefusesAnExistingNameAndAPasswordMismatch() throws Exception
    {
        ENodeGUIUserManagement window = open();

        // admin already exists, so the form refuses it.
        addUser(window, "admin", "x", "x");
        assertTrue(driver.pressOption("OK").contains(bundle.getString("addUserUsernameExists")));

        // The form stays open after the refusal. Only the name and confirmation change, so
        // password "x" against confirmation "y" is a mismatch.
        ProgramDriver.onEdt(() ->
        {
            ((JTextField) ProgramDriver.field(window, "jTextFieldAddUserUsername")).setText("newcomer");
            ((JTextField) ProgramDriver.field(window, "jPasswordFieldAddUserPasswordConfirm")).setText("y");
            return null;
        });
        click(window, "jButtonAddUserOK");
        assertTrue(driver.pressOption("OK").contains(bundle.getString("passwordMismatch")));

        click(window, "jButtonAddUserCancel");
        ProgramDriver.waitUntil("the form closed", () -> !((JDialog) ProgramDriver.field(window, "jDialogAddUser")).isShowing());
        assertFalse(users.userExists("newcomer"));
        // Only admin remains in the table.
        assertEquals(1, ((JTable) ProgramDriver.field(window, "jTableUsers")).getRowCount());
    }

    @Test
    public void removeUserDropsItButNotTheUserLoggedIn() throws Exception
    {
        // The user is created through the manager on the event thread before the window opens, so
        // the table lists it from the start.
        ProgramDriver.onEdt(() -> users.addNewUser("leaver", "x", users.getUserByUsername("admin").getUserGroup()));
        ENodeGUIUserManagement window = open();
        JTable table = (JTable) ProgramDriver.field(window, "jTableUsers");

        ProgramDriver.onEdt(() ->
        {
            // Selects exactly the admin row, a one-row interval.
            table.setRowSelectionInterval(row(table, 1, "admin"), row(table, 1, "admin"));
            return null;
        });
        click(window, "jButtonRemoveUser");
        // Removing the logged-in user is refused with a box.
        assertTrue(driver.pressOption("OK").contains(bundle.getString("deleteUserDeletingCurrent")));

        ProgramDriver.onEdt(() ->
        {
            table.setRowSelectionInterval(row(table, 1, "leaver"), row(table, 1, "leaver"));
            return null;
        });
        click(window, "jButtonRemoveUser");

        ProgramDriver.waitUntil("the row gone", () -> row(table, 1, "leaver") < 0);
        assertFalse(users.userExists("leaver"));
        // The removal is also saved to the users file.
        assertFalse(usersFile().contains("username=\"leaver\""));
        assertTrue(users.userExists("admin"));
    }

    @Test
    public void changeUserGroupInTheUsersTable() throws Exception
    {
        // Group and user are created before the window opens, so both appear in its tables.
        ProgramDriver.onEdt(() ->
        {
            users.addNewUserGroup("Operators");
            return users.addNewUser("mover", "x", users.getUserByUsername("admin").getUserGroup());
        });
        ENodeGUIUserManagement window = open();
        JTable table = (JTable) ProgramDriver.field(window, "jTableUsers");

        ProgramDriver.onEdt(() ->
        {
            // Editing the group cell through the table writes through at once; the next line
            // checks the manager without waiting.
            table.setValueAt("Operators", row(table, 1, "mover"), 2);
            return null;
        });

        assertEquals("Operators", users.getUserByUsername("mover").getUserGroup().getName());
        assertEquals("Operators", table.getValueAt(row(table, 1, "mover"), 2));
    }

    @Test
    public void hidingEmptyPermissionsAsksToSaveTheEditsFirst() throws Exception
    {
        // openPermissions has already toggled "can send configuration files", so the window holds
        // an edit that is not yet applied.
        ENodeGUIUserRestrictionsWindow window = openPermissions(addGroup("Operators"));
        // Reads the stored value, which the unapplied toggle has not changed yet.
        boolean canSend = sendConfigurationFiles("Operators");

        click(window, "jCheckBoxHideEmptyPermissions");
        // Yes saves the pending edit before the option changes.
        assertTrue(driver.pressOption("Yes").contains(bundle.getString("confirmSaveChanges")));
        // The stored value flips once the save has run.
        ProgramDriver.waitUntil("the edit applied", () -> sendConfigurationFiles("Operators") != canSend);
    }

    @Test
    public void editsDiscardedWhenChoosingAPlaceholderAreNotAskedForAgain() throws Exception
    {
        ENodeGUIUserRestrictionsWindow window = openPermissions(addGroup("Operators"));
        boolean canSend = sendConfigurationFiles("Operators");

        JComboBox<?> first = (JComboBox<?>) ProgramDriver.field(window, "jComboBox1");
        // Finds the index of the "-- Modules --" entry, which must be in the list.
        int placeholder = ProgramDriver.onEdt(() ->
        {
            int index = 0;
            while (!"-- Modules --".equals(first.getItemAt(index).toString()))
            {
                index++;
            }
            return index;
        });
        // Queued, because choosing the entry opens a modal question.
        SwingUtilities.invokeLater(() -> first.setSelectedIndex(placeholder));
        // No discards the pending edit.
        assertTrue(driver.pressOption("No").contains(bundle.getString("confirmSaveChanges")));

        click(window, "jButtonClose");
        // After the discard, closing asks nothing more.
        ProgramDriver.waitUntil("the window closed without a question", () -> !window.isShowing());
        // The stored value is as before the toggle.
        assertEquals(canSend, sendConfigurationFiles("Operators"));
    }

    /**
     * Adds a group, selects it in the groups table and opens its permissions (what the Permissions button does),
     * then ticks or unticks "can send configuration files" of the designer's own permissions there.
     */
    private ENodeGUIUserRestrictionsWindow openPermissions(ENodeUserGroup group) throws Exception
    {
        ENodeGUIUserManagement management = open();
        JTable groups = (JTable) ProgramDriver.field(management, "jTableGroups");
        ProgramDriver.onEdt(() ->
        {
            groups.setRowSelectionInterval(row(groups, 1, group.getName()), row(groups, 1, group.getName()));
            return null;
        });
        // requestPermissions is what the Permissions button runs. It is invoked on the event
        // thread through invokeLater because it opens a modal window; checked exceptions are
        // wrapped, since a Runnable cannot throw them.
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                ProgramDriver.invoke(management, "requestPermissions");
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        });
        ENodeGUIUserRestrictionsWindow window = driver.waitFor(ENodeGUIUserRestrictionsWindow.class);
        ENodeGUIDesignerPlatformRestrictionsPanel panel = ProgramDriver.find(window, ENodeGUIDesignerPlatformRestrictionsPanel.class, p -> true);
        click(panel, "jCheckBoxCanSendConfigurationFiles");
        // An empty event-thread task waits until the queued checkbox click has run, as the event
        // thread runs tasks in order.
        ProgramDriver.onEdt(() -> null);
        return window;
    }

    private ENodeUserGroup addGroup(String name) throws Exception
    {
        // The group is created on the event thread and then fetched by name.
        ProgramDriver.onEdt(() -> users.addNewUserGroup(name));
        return users.getUserGroup(name);
    }

    private boolean sendConfigurationFiles(String group) throws Exception
    {
        // Reads the group's stored restrictions for a RentaNixDummyModule on the event thread,
        // cast to RentaNixUserRestrictions for the flag.
        return ProgramDriver.onEdt(() -> ((RentaNixUserRestrictions) users.getModuleRestrictions(users.getUserGroup(group),
                new RentaNixDummyModule())).isCanSendConfigurationFiles());
    }

    @Test
    public void addRenameAndRemoveAGroup() throws Exception
    {
        ENodeGUIUserManagement window = open();
        JTable groups = (JTable) ProgramDriver.field(window, "jTableGroups");

        click(window, "jButtonAddGroup");
        // Add group asks for the name in an input box.
        driver.answerInput("Operators");
        ProgramDriver.waitUntil("the new group", () -> row(groups, 1, "Operators") >= 0);

        ProgramDriver.onEdt(() ->
        {
            groups.setRowSelectionInterval(row(groups, 1, "Operators"), row(groups, 1, "Operators"));
            return null;
        });
        click(window, "jButtonRenameGroup");
        // Renaming to the existing Administrator is refused with "name already exists".
        driver.answerInput("Administrator");
        assertTrue(driver.pressOption("OK").contains(bundle.getString("nameAlreadyExists")));
        // The selection is set again before the second rename.
        ProgramDriver.onEdt(() ->
        {
            groups.setRowSelectionInterval(row(groups, 1, "Operators"), row(groups, 1, "Operators"));
            return null;
        });
        click(window, "jButtonRenameGroup");
        driver.answerInput("Ops");
        ProgramDriver.waitUntil("the renamed group", () -> row(groups, 1, "Ops") >= 0);
        // The old name is gone from the manager after the rename.
        assertNull(users.getUserGroup("Operators"));

        ProgramDriver.onEdt(() ->
        {
            groups.setRowSelectionInterval(row(groups, 1, "Administrator"), row(groups, 1, "Administrator"));
            return null;
        });
        click(window, "jButtonRemoveGroup");
        // Administrator still has admin as a user, so removing it is refused.
        assertTrue(driver.pressOption("OK").contains(bundle.getString("deleteUserGroupHasUsers")));

        ProgramDriver.onEdt(() ->
        {
            groups.setRowSelectionInterval(row(groups, 1, "Ops"), row(groups, 1, "Ops"));
            return null;
        });
        // Ops has no users, so it is removed.
        click(window, "jButtonRemoveGroup");
        ProgramDriver.waitUntil("the group gone", () -> row(groups, 1, "Ops") < 0);
        assertNull(users.getUserGroup("Ops"));
    }
}
