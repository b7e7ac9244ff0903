/*
 * Represents a user account with a username, an encoded password, an optional locale and two
 * startup preferences, linked to one user group. Each constructor joins a group through
 * ENodeUserGroup.addUser, which also stores that group back into the user, so the membership list
 * and the user's group field change together. Changes to the two preference properties are
 * announced to registered PropertyChangeListeners. saveToXMLElement writes attributes and child
 * elements that the private XML constructor reads back, rebuilding the user ID from the username.
 */
package rentaNix.user;

import enode.common.generic.XMLHelper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ENodeUser {

    // Properties
    private String username, encodedPassword;
    /**
     * Final but mutable: setUsername keeps its ID text in step with username.
     */
    private final ENodeUserID userID;
    private Locale preferredLocale;

    public ENodeUser() {
        // Placeholder values; each call creates a fresh group named "???" and becomes its only
        // member.
        this("? username ?", "?", new ENodeUserGroup("???"));
    }

    ENodeUser(String username, String encodedPassword, ENodeUserGroup eNodeUserGroup) {
        this.username = username;
        this.encodedPassword = encodedPassword;
        userID = new ENodeUserID(username);
        // Joins the group; addUser also stores the group back into this user, so getUserGroup is
        // non-null afterwards.
        eNodeUserGroup.addUser(this);
    }

    void setUsername(String username) {
        this.username = username;
        // Updates the shared ID object in place rather than replacing it, so anyone already
        // holding getUserID() sees the new name.
        userID.setID(username);
    }

    void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public Locale getPreferredLocale() {
        return preferredLocale;
    }

    void setPreferredLocale(Locale preferredLocale) {
        this.preferredLocale = preferredLocale;
    }

    public ENodeUserID getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    String getEncodedPassword() {
        return encodedPassword;
    }

    boolean equals(String username, String encodedPassword) {
        // Matches the username exactly and leaves the password comparison to ENodeUserManager.
        return this.username.equals(username) && ENodeUserManager.encodedPasswordsEqual(this.encodedPassword, encodedPassword);
    }

    // loadLastProjectOnStartup
    private boolean loadLastProjectOnStartup = true;
    public static final String PROP_LOADLASTPROJECTONSTARTUP = "loadLastProjectOnStartup";

    public boolean isLoadLastProjectOnStartup() {
        return loadLastProjectOnStartup;
    }

    public void setLoadLastProjectOnStartup(boolean loadLastProjectOnStartup) {
        boolean oldLoadLastProjectOnStartup = this.loadLastProjectOnStartup;
        this.loadLastProjectOnStartup = loadLastProjectOnStartup;
        // PropertyChangeSupport sends no event when old and new values are equal, so setting the
        // same flag twice notifies listeners only once.
        propertyChangeSupport.firePropertyChange(PROP_LOADLASTPROJECTONSTARTUP, oldLoadLastProjectOnStartup, loadLastProjectOnStartup);
    }

    // lastProject
    private String lastProject = "";
    public static final String PROP_LASTPROJECT = "lastProject";

    /**
     * @return empty string or a valid project
     */
    public String getLastProject() {
        return lastProject;
    }

    /**
     * @param lastProject null or empty string = no project otherwise a valid project
     */
    public void setLastProject(String lastProject) {
        // Normalises null to "" so the field never holds null after this setter; e.g.
        // setLastProject(null) when the value is "A" fires a change from "A" to "".
        if (lastProject == null) {
            lastProject = "";
        }
        String oldLastProject = this.lastProject;
        this.lastProject = lastProject;
        propertyChangeSupport.firePropertyChange(PROP_LASTPROJECT, oldLastProject, lastProject);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ENodeUser) {
            ENodeUser other = ((ENodeUser) o);
            // Compares ID, encoded password and username; the ID is built from the username, so
            // the first and last checks agree unless the name was changed through the ID object
            // directly.
            return
                    getUserID().equals(other.getUserID()) &&
                            ENodeUserManager.encodedPasswordsEqual(getEncodedPassword(), other.getEncodedPassword()) &&
                            getUsername().equals(other.getUsername());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ENodeUser{" + username + '}';
    }

    // User group
    private ENodeUserGroup eNodeUserGroup;

    public ENodeUserGroup getUserGroup() {
        return eNodeUserGroup;
    }

    void setUserGroup(ENodeUserGroup eNodeUserGroup) {
        this.eNodeUserGroup = eNodeUserGroup;
    }

    /**
     * Fills the element supplied by the caller with three attributes and three child elements, all
     * read back by the private XML constructor.
     */
    Element saveToXMLElement(Document document, Element saveElement) {
        // User ID
        saveElement.setAttribute("userID", getUserID().getSaveID());

        // Username
        saveElement.setAttribute("username", getUsername());

        // Encoded password
        saveElement.setAttribute("password", getEncodedPassword());

        // Preferred locale
        Element ePreferredLocale = (Element) saveElement.appendChild(document.createElement("preferredLocale"));
        if (getPreferredLocale() != null) {
            // Written in Locale.toString form, e.g. en_US; an unset locale leaves the element
            // empty, which the loader reads back as null.
            ePreferredLocale.appendChild(document.createTextNode(String.valueOf(getPreferredLocale())));
        }

        // loadLastProjectOnStartup
        Element eLoadLastProjectOnStartup = (Element) saveElement.appendChild(document.createElement("loadLastProjectOnStartup"));
        // Stored as "true" or "false", matching Boolean.valueOf on load.
        eLoadLastProjectOnStartup.appendChild(document.createTextNode(String.valueOf(loadLastProjectOnStartup)));

        // lastProject
        Element eLastProject = (Element) saveElement.appendChild(document.createElement("lastProject"));
        eLastProject.appendChild(document.createTextNode(lastProject));

        return saveElement;
    }

    static ENodeUser loadFromXMLElement(Element element, ENodeUserGroup userGroup) {
        return new ENodeUser(element, userGroup);
    }

    private ENodeUser(Element element, ENodeUserGroup userGroup) {
        username = element.getAttribute("username");
        encodedPassword = element.getAttribute("password");

        // The saved userID attribute is not read; the ID is rebuilt from the username, which is
        // what getSaveID wrote.
        userID = new ENodeUserID(username);
        userGroup.addUser(this);

        // Preffered user locale
        Element ePrefferredLocale = (Element) XMLHelper.getChildByTagName(element, "preferredLocale");
        String szPrefferedLocale = ePrefferredLocale.getTextContent();
        if (szPrefferedLocale != null && !szPrefferedLocale.isEmpty()) {
            // Converts the saved toString form to a language tag: en_US becomes en-US, which
            // forLanguageTag parses back to the same locale.
            setPreferredLocale(Locale.forLanguageTag(szPrefferedLocale.replace('_', '-')));
        } else {
            setPreferredLocale(null);
        }

        // loadLastProjectOnStartup
        Element eLoadLastProjectOnStartup = (Element) XMLHelper.getChildByTagName(element, "loadLastProjectOnStartup");
        // Any text other than "true", ignoring case, yields false.
        loadLastProjectOnStartup = Boolean.valueOf(eLoadLastProjectOnStartup.getTextContent());

        // lastProject
        Element eLastProject = (Element) XMLHelper.getChildByTagName(element, "lastProject");
        // An empty element gives "", keeping the no-project convention of setLastProject.
        lastProject = eLastProject.getTextContent();
    }

    // Propery change listner
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

}
