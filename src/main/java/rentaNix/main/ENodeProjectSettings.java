/*
 * Holds project-level metadata (name, description, authors, logged-in user, version strings,
 * version records and the save IDs of disabled modules) and writes it to, or reads it from, child
 * elements of a given XML element. The four text setters notify registered listeners through
 * PropertyChangeSupport. Loading assigns fields directly, so it fires no events. Saving fills in
 * the version strings before writing them.
 */
package rentaNix.main;

import enode.common.generic.VersionRecords;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.ENodeModuleInformation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ENodeProjectSettings {

    /**
     * Holds a list, where each element contains the save ID of a disabled
     * {@code ENodeModuleID} instance.
     */
    private final ArrayList<String> disabledModuleIDStringList;

    /**
     * Defaults to "Project"; setName ignores an empty string, but loadFromXMLElement assigns
     * whatever text the file holds.
     */
    private String name;

    private String description;
    private String authors;
    private String userLoggedIn;

    /**
     * Saving writes createVersion only as given, filling it just when it is null, while
     * saveVersion and SCMVersion are reassigned on every save.
     */
    public String createVersion;
    public String saveVersion;
    public String SCMVersion;

    private final VersionRecords versionRecords;

    public ENodeProjectSettings() {
        name = "Project";
        description = "";
        authors = "";
        userLoggedIn = "";

        disabledModuleIDStringList = new ArrayList<>();
        versionRecords = new VersionRecords();
    }

    public VersionRecords getVersionRecords() {
        return versionRecords;
    }

    public String getUserLoggedIn() {
        return userLoggedIn;
    }

    /**
     * The field is updated before the event fires, so a listener calling the getter sees the new
     * value; PropertyChangeSupport sends nothing when old and new values are equal and non-null.
     */
    public void setUserLoggedIn(String userLoggedIn) {
        String oldUserLoggedIn = this.userLoggedIn;
        this.userLoggedIn = userLoggedIn;
        propertyChangeSupport.firePropertyChange(PROP_USERLOGGEDIN, oldUserLoggedIn, userLoggedIn);
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        String oldAuthors = this.authors;
        this.authors = authors;
        propertyChangeSupport.firePropertyChange(PROP_AUTHORS, oldAuthors, authors);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        propertyChangeSupport.firePropertyChange(PROP_DESCRIPTION, oldDescription, description);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name.length() > 0) {
            String oldName = this.name;
            this.name = name;
            propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
        }
    }

    /**
     * Instance initializers run before the constructor body whatever their textual position, so
     * the setters can use this field from construction on.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new java.beans.PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public static final String PROP_NAME = "name";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_AUTHORS = "authors";
    public static final String PROP_USERLOGGEDIN = "userLoggedIn";

    public static final String PROP_VERSIONRECORDS = "versionRecords";

    /**
     * Returns the field itself, so changes made by a caller show up in the next save.
     */
    public ArrayList<String> getDisabledModuleIDStringList() {
        return disabledModuleIDStringList;
    }

    /**
     * Keeps each save ID at most once: disabling an already disabled module leaves the list
     * unchanged, and enabling removes the ID or does nothing if it is absent.
     */
    public void setModuleIDEnabled(ENodeModuleID moduleID, boolean enabled) {
        String moduleIDString = moduleID.getSaveID();
        if (enabled) {
            disabledModuleIDStringList.remove(moduleIDString);
        } else {
            if (!disabledModuleIDStringList.contains(moduleIDString)) {
                disabledModuleIDStringList.add(moduleIDString);
            }
        }
    }

    /**
     * Children are appended in a fixed order: name, description, authors, createVersion,
     * saveVersion, SCMVersion, VersionRecords, DisabledModuleIDs.
     */
    public Element saveToXMLElement(Document document, Element element) {
        XMLHelper.addTextElement(document, element, "name", name);
        XMLHelper.addTextElement(document, element, "description", description);
        XMLHelper.addTextElement(document, element, "authors", authors);

        if (createVersion == null) {
            createVersion = "1.26.000-" + ENodeModuleInformation.SVNVersionNumber;
        }

        XMLHelper.addTextElement(document, element, "createVersion", createVersion);

        saveVersion = "1.26.000-" + ENodeModuleInformation.SVNVersionNumber;
        XMLHelper.addTextElement(document, element, "saveVersion", saveVersion);
        SCMVersion = "2105";
        XMLHelper.addTextElement(document, element, "SCMVersion", SCMVersion);

        element.appendChild(versionRecords.saveToXMLElement(document, document.createElement("VersionRecords")));

        // An empty list still produces an empty DisabledModuleIDs element, which
        // loadFromXMLElement reads without a null check.
        Element eDisabledModuleIDs = (Element) element.appendChild(document.createElement("DisabledModuleIDs"));
        for (String disabledModuleIDString : disabledModuleIDStringList) {
            Element eDisabledModuleID = (Element) eDisabledModuleIDs.appendChild(document.createElement("disabledModuleID"));
            eDisabledModuleID.appendChild(document.createTextNode(disabledModuleIDString));
        }

        return element;
    }

    public void loadFromXMLElement(Element element) {
        // An exception while reading these text elements is caught and ignored, so fields read
        // before it keep the loaded values and later ones keep their previous values.
        try {
            name = XMLHelper.getTextElement(element, "name");
            description = XMLHelper.getTextElement(element, "description");
            authors = XMLHelper.getTextElement(element, "authors");

            createVersion = XMLHelper.getTextElement(element, "createVersion");
            // A file without createVersion gets a fixed version string rather than null.
            if (createVersion == null) {
                createVersion = "0.00.000";
            }

            saveVersion = XMLHelper.getTextElement(element, "saveVersion");

            // When the element exists, the field ends up as the same fixed value that saving
            // writes; when it is absent, the previous value stays.
            if (XMLHelper.getTextElement(element, "SCMVersion") != null) {
                SCMVersion = XMLHelper.getTextElement(element, "SCMVersion");
                SCMVersion = "2105";
            }
        } catch (Exception e) {
        }

        // Runs outside the try, so version records load even if reading a text field failed.
        versionRecords.loadFromXMLElement(XMLHelper.getChildElementByTagName(element, "VersionRecords"));

        // Clearing first makes loading replace, not merge, the disabled IDs; each child's text
        // content becomes one save ID.
        disabledModuleIDStringList.clear();
        Element eDisabledModuleIDs = (Element) XMLHelper.getChildByTagName(element, "DisabledModuleIDs");
        NodeList nlDisabledModuleIDs = eDisabledModuleIDs.getChildNodes();
        for (int i = 0; i < nlDisabledModuleIDs.getLength(); i++) {
            Element eDisabledModuleID = (Element) nlDisabledModuleIDs.item(i);
            disabledModuleIDStringList.add(eDisabledModuleID.getTextContent());
        }
    }

}
