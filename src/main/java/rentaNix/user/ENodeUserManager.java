package rentaNix.user;

import rentaNix.main.RentaNixDummyModule;
import rentaNix.main.RentaNixSettings;
import rentaNix.main.RentaNixUserRestrictions;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleGlobalSettingsManager;

import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleRestrictions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the user groups read from the users file, tracks the logged-in user, and checks that
 * user's group rights before user or restriction changes. All XML goes through the one static
 * document, which is shared with ENodeUserRestrictionFile.
 */
public final class ENodeUserManager {

    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

    /**
     * Shared with every ENodeUserRestrictionFile, so the elements they create belong to the
     * document that saveToFile appends them to. saveToFile and loadUsersFile each replace its root
     * element.
     */
    static final Document document = XMLHelper.getNewDefaultDocument();
    private final ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager;
    private final RentaNixSettings rentaNixSettings;
    private ArrayList<ENodeUserGroup> userGroupsList = new ArrayList<>();
    private ENodeUser loggedInAs = null;
    private static final File usersFile = ENode.getUserManagementFile();

    /**
     * While false, the constructor only reads the existing users file. When true, it first builds
     * the default groups and writes them out, then loads the file.
     */
    private static final boolean CREATE_NEW_USERS_FILE = false;

    public ENodeUserManager(
            ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager,
            RentaNixSettings rentaNixSettings) {

        this.eNodeModuleGlobalSettingsManager = eNodeModuleGlobalSettingsManager;
        this.rentaNixSettings = rentaNixSettings;

        // Construct new file
        if (CREATE_NEW_USERS_FILE) {
            createNewUsersFile();
        }

        // Read user settings file
        try {
            // Any failure to read or parse the file is shown and logged, and then the process ends
            // with exit code 14. The constructor never returns after a failed load.
            loadUsersFile(usersFile);
        } catch (final Throwable thrown) {
            String message = eNodeBundle.getString("FAILED TO LOAD USERS FILE.");
            message += "\n";
            message += usersFile.getAbsolutePath();
            ENodeLogger.generateErrorMessageAndLog(ENodeHelper.getActiveFrame(), message, Level.SEVERE, thrown);
            System.exit(14);
        }
    }

    /**
     * Hashes a string with SHA-256
     *
     * @param password
     *
     * @return
     */
    public static final String encodePassword(String password) {
        // Login, changeUser and addNewUser all encode through here, so stored values only match
        // passwords encoded the same way.
        return ENodeHelper.getSHA256(password);
    }

    /**
     * Returns the first group whose name matches exactly, or null if none does.
     */
    public ENodeUserGroup getUserGroup(String name) {
        for (ENodeUserGroup userGroup : userGroupsList) {
            if (userGroup.getName().equals(name)) {
                return userGroup;
            }
        }
        return null;
    }

    public ENodeUser getUserByUsername(String username) {
        // With nobody logged in, the lookup is unrestricted. Once someone is logged in, it needs
        // the modify-users right. userExists goes through here, so the name check in addNewUser
        // needs that right too.
        if (loggedInAs != null) {
            if (!getRentaNixRestrictions().isCanModifyUsers()) {
                throw new ENodeRuntimeException(eNodeBundle.getString("ACCESS DENIED."));
            }
        }

        for (ENodeUser user : calculateAllUsers()) {
            if (user.getUsername().equals(username)) {
                return user;
            }
        }
        return null;
    }

    public boolean userExists(String username) {
        return getUserByUsername(username) != null;
    }

    /**
     * The change stays in memory until saveToFile runs.
     */
    public void changeUser(ENodeUser user, String username, String password) {
        user.setUsername(username);
        user.setEncodedPassword(encodePassword(password));
    }

    public void changeUserGroup(ENodeUser user, ENodeUserGroup userGroup) {
        ////Only change user group if the new user group is registered in the list of user groups
        if (userGroupsList.contains(userGroup)) {
            // This is a reference comparison, so the logged-in user's own group can't be changed
            // here, whatever rights that user has.
            if (user == getUserLoggedIn()) {
                throw new RuntimeException(eNodeBundle.getString("changeUserGroupOfLoggedIn"));
            }
            exceptionCanModifyRestrictions();
            userGroup.addUser(user);
        }
    }

    public ENodeUserGroup getUserGroupByName(String name) {
        for (ENodeUserGroup userGroup : userGroupsList) {
            if (userGroup.getName().equals(name)) {
                return userGroup;
            }
        }
        return null;
    }

    public void setPreferredLocale(ENodeUser user, Locale value) {
        Locale oldValue = user.getPreferredLocale();
        user.setPreferredLocale(value);
        // PropertyChangeSupport sends no event when the old and new locales are equal and
        // non-null.
        propertyChangeSupport.firePropertyChange(PROP_PREFERREDLOCALE, oldValue, value);
    }

    //---LOCALE------
    /**
     * Property name constant
     */
    public static final String PROP_PREFERREDLOCALE = "preferredLocale";

    /**
     * Renames the specified user group.
     *
     * @param userGroup
     * @param newGroupName
     */

    public final void rename(ENodeUserGroup userGroup, String newGroupName) {
        // Only the in-memory name changes. Nothing is written to the file here.
        userGroup.setName(newGroupName);
    }

    /**
     * Creates a new group and adds it to the userGroupsList list.
     *
     * @param name
     * @return
     */
    public final ENodeUserGroup addNewUserGroup(String name) {
        ENodeUserGroup newUserGroup = new ENodeUserGroup(name);
        // Duplicate names are not rejected. getUserGroup then returns the earliest group with that
        // name.
        userGroupsList.add(newUserGroup);
        return newUserGroup;
    }

    /**
     * Creates a new user in the specified user group and saves the users file.
     *
     * @param username
     * @param password
     * @param userGroup
     */
    public final ENodeUser addNewUser(String username, String password, ENodeUserGroup userGroup) {
        // Rights are checked only when someone is logged in. This lets createNewUsersFile add the
        // first admin after clearing loggedInAs.
        if (loggedInAs != null) {
            if (!loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanModifyUsers()) {
                JOptionPane.showMessageDialog(null, eNodeBundle.getString("THIS USER MAY NOT ADD NEW USERS."),
                        eNodeBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                throw new RuntimeException(eNodeBundle.getString("THIS USER MAY NOT ADD NEW USERS"));
            }
        }

        // Disallow name clash
        if (!userExists(username)) {
            ENodeUser newUser = new ENodeUser(username, encodePassword(password), userGroup);
            saveToFile();
            return newUser;
        } else {
            // The dialog is shown before the exception is thrown, so the caller still has to
            // handle the exception after the user has seen the message.
            JOptionPane.showMessageDialog(null, eNodeBundle.getString("USERNAME ALREADY EXISTS"),
                    eNodeBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException(eNodeBundle.getString("USERNAME ALREADY EXISTS"));
        }
    }

    /**
     * Removes the specified group
     *
     * @param userGroup
     */
    public final void removeUserGroup(ENodeUserGroup userGroup) {
        // Only empty groups can be removed. Unlike removeUser, this method does not write the
        // file.
        if (loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanModifyUsers()) {
            if (userGroup.getUsers().isEmpty()) {
                userGroupsList.remove(userGroup);
            } else {
                throw new RuntimeException(eNodeBundle.getString("CANNOT DELETE A GROUP WHICH CONTAINS USERS"));
            }
        } else {
            throw new RuntimeException(eNodeBundle.getString("THIS USER CANNOT REMOVE USER GROUPS"));
        }
    }

    /**
     * Removes the specified user
     *
     * @param user
     */
    public final void removeUser(ENodeUser user) {
        if (loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanModifyUsers()) {
            // This is a reference comparison, so the logged-in user can't delete their own
            // account.
            if (loggedInAs != user) {
                user.getUserGroup().removeUser(user);

                //----------------SAVE CHANGES TO USERS FILE-----------------
                saveToFile();
            } else {
                throw new RuntimeException(eNodeBundle.getString("DELETING THE USER WHICH IS CURRENTLY LOGGED IN"));
            }
        } else {
            throw new RuntimeException(eNodeBundle.getString("THIS USER CANNOT REMOVE USERS"));
        }
    }

    /**
     * Saves to the users file.
     *
     */
    public void saveToFile() {
        // Ensure document is clean
        if (document.getDocumentElement() != null) {
            document.removeChild(document.getDocumentElement());
        }

        // Add root element
        Element rootElement = (Element) document.appendChild(document.createElement("UsersFile"));

        // Add manufacturer settings
        Element eManufacturerSettings = (Element) rootElement.appendChild(document.createElement("ManufacturerSettings"));
        // A null splash file is written as empty text. loadUsersFile turns empty text back into
        // null.
        XMLHelper.addTextElement(document, eManufacturerSettings, "splashScreenImageFile",
                rentaNixSettings.getSplashScreenImageFile() == null
                ? "" : rentaNixSettings.getSplashScreenImageFile().toString());

        // Add user groups
        Element eUserGroups = (Element) rootElement.appendChild(document.createElement("UserGroups"));
        for (ENodeUserGroup userGroup : userGroupsList) {
            eUserGroups.appendChild(
                    userGroup.saveToXMLElement(document, document.createElement("UserGroup")));
        }

        addModuleGlobalSettingsSave(rootElement);

        // Write document to file
        XMLHelper.writeToFile(document, usersFile);
    }

    private void addModuleGlobalSettingsSave(Element parentElement) {
        //ToolKit global tags
        Element eModuleGlobalSettings = (Element) parentElement.appendChild(document.createElement("ModuleGlobalSettings"));
        eNodeModuleGlobalSettingsManager.saveToXMLElement(document, eModuleGlobalSettings);
    }

    /**
     * Loaded groups are appended to userGroupsList, and any groups already in it are kept.
     */
    private void loadUsersFile(File usersFile) throws IOException {
        // Ensure document is clean
        if (document.getDocumentElement() != null) {
            document.removeChild(document.getDocumentElement());
        }

        Document newDocument = XMLHelper.readFile(usersFile);
        // Move document element from the newly read document into the shared document
        document.appendChild(document.adoptNode(newDocument.getDocumentElement()));

        Element rootElement = document.getDocumentElement();

        // Load manufacturer settings
        {
            Element eManufacturerSettings = XMLHelper.getChildElementByTagName(rootElement, "ManufacturerSettings");
            String splashImageFilename = XMLHelper.getTextElement(eManufacturerSettings, "splashScreenImageFile");
            rentaNixSettings.setSplashScreenImageFile(
                    splashImageFilename.isEmpty() ? null : new File(splashImageFilename));
        }

        Element eUserGroups = (Element) XMLHelper.getChildByTagName(rootElement, "UserGroups");

        ArrayList<Element> listUserGroupsChildren = XMLHelper.getElementChildren(eUserGroups);
        for (Element eUserGroup : listUserGroupsChildren) {
            ENodeUserGroup userGroup = ENodeUserGroup.loadFromXMLElement(eUserGroup);
            userGroupsList.add(userGroup);
        }

        // Load toolkit settings
        Element eModuleGlobalSettings = (Element) XMLHelper.getChildByTagName(rootElement, "ModuleGlobalSettings");
        eNodeModuleGlobalSettingsManager.loadFromXMLElement(eModuleGlobalSettings);
    }

    public ENodeUser getUserLoggedIn() {
        return loggedInAs;
    }

    /**
     * Logs in the user with the given username and password.
     *
     * @param username
     * @param password
     *
     * @return the logged in user, or null if no user matches
     */
    public ENodeUser login(String username, String password) {

        // Only the first user that matches becomes logged in. If nothing matches, null is returned
        // and the previous login is left unchanged.
        String encodedPassword = encodePassword(password);

        for (ENodeUser user : calculateAllUsers()) {
            if (user.equals(username, encodedPassword)) {
                loggedInAs = user;
                return user;
            }
        }

        return null;
    }

    public void logout() {
        loggedInAs = null;
    }

    /**
     * checks with this method if the password was entered correctly
     *
     * @param password
     *
     * @return
     */
    public boolean confirmLogin(String password) {
        // The logged-in user's stored value is compared case-insensitively with the encoded input.
        return encodedPasswordsEqual(getUserLoggedIn().getEncodedPassword(), encodePassword(password));
    }

    /**
     * Only users which can change user permissions may access restrictions of
     * other user groups than that of the user itself.
     *
     * @return
     */
    public boolean canAccessRestrictions(ENodeUserGroup userGroup) {
        // A user can always reach their own group. Any other group requires the change-permissions
        // right.
        return (loggedInAs.getUserGroup() == userGroup || loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanChangeUserPermissions());
    }

    /**
     * If the user logged in can modify users, then this method will return all
     * users. If the user cannot modify users, than this method will return
     * only the currently logged in user.
     *
     * @return
     */
    public ArrayList<ENodeUser> getAccessibleUserList() {
        ArrayList<ENodeUser> userList = new ArrayList<>();
        if (loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanModifyUsers()) {
            for (ENodeUserGroup userGroup : userGroupsList) {
                for (ENodeUser user : userGroup.getUsers()) {
                    userList.add(user);
                }
            }
        } else {
            userList.add(loggedInAs);
        }
        return userList;
    }

    /**
     * If the user logged in can modify users, then this method will return all
     * user groups. If the user cannot modify users, than this method will
     * return only the group containing the currently logged in user.
     *
     * @return
     */
    public final ArrayList<ENodeUserGroup> getAccessibleUserGroupsList() {
        if (loggedInAs.getUserGroup().getENodeDevelopmentPlatformRestrictions().isCanModifyUsers()) {
            // A privileged user gets the live list, so a caller's changes affect the manager.
            // Everyone else gets a new single-entry list.
            return userGroupsList;
        } else {
            ArrayList<ENodeUserGroup> accessibleUserGroups = new ArrayList<>();
            accessibleUserGroups.add(loggedInAs.getUserGroup());
            return accessibleUserGroups;
        }
    }

    /**
     * A new list is built on each call, in group order and then in user order within each group.
     */
    private ArrayList<ENodeUser> calculateAllUsers() {
        ArrayList<ENodeUser> allUsers = new ArrayList<>();
        for (ENodeUserGroup userGroup : userGroupsList) {
            for (ENodeUser user : userGroup.getUsers()) {
                allUsers.add(user);
            }
        }
        return allUsers;
    }

    public boolean calculateHasDataChanged(ENodeUserGroup userGroup, IENodeModule moduleRestricted, IENodeModuleRestrictions newData) {
        return userGroup.calculateHasDataChanged(moduleRestricted, newData);
    }

    public RentaNixUserRestrictions getRentaNixRestrictions() {
        // The manager's own restrictions are looked up through a new RentaNixDummyModule. The cast
        // relies on the group returning RentaNixUserRestrictions for it.
        return (RentaNixUserRestrictions) getModuleRestrictions(new RentaNixDummyModule());
    }

    /**
     * Use this method to obtain restrictions of the logged in user group.
     *
     * @param module
     * @return
     */
    public IENodeModuleRestrictions getModuleRestrictions(IENodeModule module) {
        return getModuleRestrictions(loggedInAs.getUserGroup(), module);
    }

    public IENodeModuleRestrictions getModuleRestrictions(ENodeUserGroup userGroup, IENodeModule module) {
        //Only allow logged in users access to modules permissions for user groups upon which they have permissions
        //to access the individual user group configuration dialog box
        exceptionCanAccessRestrictions(userGroup);
        return userGroup.getModuleRestrictions(module);
    }

    /**
     * The copy goes through XML: the real restrictions are written out and loaded into fresh
     * defaults. Edits to the clone don't reach the group until setModuleRestrictions is called.
     * Returns null when the group holds no restrictions.
     */
    public IENodeModuleRestrictions getModuleRestrictionsClone(ENodeUserGroup userGroup, IENodeModule module) {
        IENodeModuleRestrictions realData = getModuleRestrictions(userGroup, module);
        if (realData != null) {
            IENodeModuleRestrictions clone = module.getDefaultModuleRestrictions();
            clone.loadFromXMLElement(realData.saveToXMLElement(document));
            return clone;
        } else {
            return null;
        }
    }

    public void setModuleRestrictions(ENodeUserGroup userGroup, IENodeModule module, IENodeModuleRestrictions data) {
        exceptionCanAccessRestrictions(userGroup);
        // Both checks run before anything changes, so a refused call leaves the group untouched.
        exceptionCanModifyRestrictions();
        //Only allow logged in users access to modules permissions for user groups upon which they have permissions
        //to access the individual user group configuration dialog box
        userGroup.setModuleRestrictions(module, data);
    }

    private void exceptionCanAccessRestrictions(ENodeUserGroup userGroup) {
        if (!canAccessRestrictions(userGroup)) {
            throw new RuntimeException(
                    MessageFormat.format(eNodeBundle.getString("CANNOT ACCESS USER RESTRICTIONS WHEN LOGGED IN AS {0}"), loggedInAs));
        }
    }

    private void exceptionCanModifyRestrictions() {
        // This checks the rights of the logged-in user's group, not of the target group.
        if (!getRentaNixRestrictions().isCanChangeUserPermissions()) {
            throw new RuntimeException(eNodeBundle.getString("THIS USER CANNOT CHANGE USER PERMISSIONS"));
        }
    }

    /**
     * After being modified by the user, unload all restrictions for the
     * specified modules such that if re-loaded by the module they will include
     * extra restrictions which may have been added to the module.
     *
     * @param modifiedModules
     */
    public void reload(ArrayList<ENodeModuleID> modifiedModules) {
        // After this, the next getRestrictions call for those modules rebuilds them from the
        // stored XML on top of the module's current defaults.
        for (ENodeUserGroup userGroup : userGroupsList) {
            for (ENodeModuleID module : modifiedModules) {
                userGroup.unloadModuleRestrictions(module);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Property Change Support">
    //<editor-fold defaultstate="collapsed" desc="Property Change Support Code">
    /**
     * Object use for registering property change listeners
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Add a property change listener.
     *
     * @param listener the listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a property change listener.
     *
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    // </editor-fold>
    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="POINTLESS DATA">
    /**
     * Constructs a new users file with some default users
     */
    private void createNewUsersFile() {
        //Clear
        userGroupsList.clear();
        loggedInAs = null;

        ENodeUserGroup groupAdministrator = new ENodeUserGroup("Administrator");
        ENodeUserGroup groupEngineer = new ENodeUserGroup("Engineer");
        ENodeUserGroup groupTechnician = new ENodeUserGroup("Technician");

        userGroupsList.add(groupAdministrator);
        userGroupsList.add(groupEngineer);
        userGroupsList.add(groupTechnician);

        // loggedInAs was cleared above, so addNewUser skips its rights check. It writes the file
        // before the restrictions below are set, and the final saveToFile writes the finished
        // state.
        addNewUser("admin", "admin", groupAdministrator);
        // One restrictions object is reused as a template. Each group gets a copy, and each block
        // sets all five flags, so no setting leaks from one group into another.
        RentaNixUserRestrictions userRestrictions = groupAdministrator.getENodeDevelopmentPlatformRestrictions();
        userRestrictions.setCanModifyUsers(true);
        userRestrictions.setCanAccessManufacturerSettings(true);
        userRestrictions.setCanSendConfigurationFiles(true);
        userRestrictions.setCanAccessDeviceProjects(true);
        userRestrictions.setCanModifyProjectTree(true);
        groupAdministrator.setENodeDevelopmentPlatformRestrictions(userRestrictions.copy());

        userRestrictions.setCanModifyUsers(false);
        userRestrictions.setCanAccessManufacturerSettings(false);
        userRestrictions.setCanSendConfigurationFiles(true);
        userRestrictions.setCanAccessDeviceProjects(true);
        userRestrictions.setCanModifyProjectTree(true);
        groupEngineer.setENodeDevelopmentPlatformRestrictions(userRestrictions.copy());

        userRestrictions.setCanModifyUsers(false);
        userRestrictions.setCanAccessManufacturerSettings(false);
        userRestrictions.setCanSendConfigurationFiles(false);
        userRestrictions.setCanAccessDeviceProjects(true);
        userRestrictions.setCanModifyProjectTree(false);
        groupTechnician.setENodeDevelopmentPlatformRestrictions(userRestrictions.copy());

        // Save document
        saveToFile();
    }
    // </editor-fold>

    public static boolean encodedPasswordsEqual(String encodedPassword1, String encodedPassword2) {
        // Letter case is ignored, so digests written in upper or lower case still match. A null
        // first argument throws an exception.
        return encodedPassword1.equalsIgnoreCase(encodedPassword2);
    }

}
