/*
 * Checks ENodeUserManager's login and users file, starting each test from a copy of
 * src/main/home/users.xml placed at ENode's user management file path. When a test saves and then
 * builds a second manager with newManager, that separate instance can pass the checks only by
 * reading the saved data back from the file.
 */
package rentaNix.user;

import enode.common.generic.ENode;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import rentaNix.main.ENodeModuleGlobalSettingsManager;
import rentaNix.main.RentaNixSettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The login check and the users file, on the users file the build ships.
 */
public class ENodeUserManagerTest
{
    @BeforeEach
    public void shipUsersFile() throws Exception
    {
        ENode.initialise();
        // REPLACE_EXISTING overwrites whatever an earlier test saved, so each test begins with the
        // shipped users only.
        Files.copy(new File("src/main/home/users.xml").toPath(), ENode.getUserManagementFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static ENodeUserManager newManager()
    {
        // Each manager gets its own new settings objects.
        return new ENodeUserManager(new ENodeModuleGlobalSettingsManager(), new RentaNixSettings());
    }

    @Test
    public void loginAcceptsTheRightPasswordOnly()
    {
        ENodeUserManager manager = newManager();
        // A wrong password and an unknown user both give null.
        assertNull(manager.login("admin", "wrong"));
        assertNull(manager.login("nobody", "admin"));
        assertNotNull(manager.login("admin", "admin"));
        assertEquals("admin", manager.getUserLoggedIn().getUsername());
        // The shipped admin user may modify users.
        assertTrue(manager.getRentaNixRestrictions().isCanModifyUsers());
    }

    @Test
    public void usersFileSavedAndReadBack()
    {
        ENodeUserManager manager = newManager();
        manager.login("admin", "admin");
        ENodeUserGroup group = manager.addNewUserGroup("Engineer");
        // The new user belongs to the new group, and saveToFile writes both.
        manager.addNewUser("operator", "secret", group);
        manager.saveToFile();

        ENodeUserManager reread = newManager();
        assertNotNull(reread.getUserGroupByName("Engineer"));
        // Passwords are checked per user: admin's password does not log in operator.
        assertNull(reread.login("operator", "admin"));
        assertNotNull(reread.login("operator", "secret"));
        assertEquals("Engineer", reread.getUserLoggedIn().getUserGroup().getName());
    }

    @Test
    public void aPreferredLocaleWithACountryIsReadBack()
    {
        ENodeUserManager manager = newManager();
        // The user returned by login is the one whose preferred locale is set.
        manager.setPreferredLocale(manager.login("admin", "admin"), Locale.UK);
        manager.saveToFile();

        // Locale.UK has both a language and a country, so this checks that the country also
        // survives the file.
        assertEquals(Locale.UK, newManager().login("admin", "admin").getPreferredLocale());
    }
}
