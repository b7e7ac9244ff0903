package rentaNix.user;

import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleRestrictions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class helps to make sure that user data is not lost when modules are
 * added or removed. It effectively stores a record of the restriction file for
 * as long as the parent user group object exists. If modules are removed then
 * those restrictions become inaccessible. If modules are then re-added,
 * sometime in future, then the restrictions file data may be applied as new
 * user settings.
 *
 */
public class ENodeUserRestrictionFile {

    private String moduleID;
    private IENodeModuleRestrictions restrictionsObject;
    private Element restrictionsElement;
    /**
     * This is the same document the user manager saves, so the elements built here can be appended
     * into the users file tree without being imported.
     */
    private static final Document document = ENodeUserManager.document;

    //
    //Creates a restriction file holding the default restrictions of the module
    //
    ENodeUserRestrictionFile(IENodeModule module) {
        moduleID = module.getENodeModuleInformation().getModuleID().getSaveID();
        restrictionsObject = module.getDefaultModuleRestrictions();
        // A module without restrictions leaves both the object and the element null.
        restrictionsElement = restrictionsObject == null ? null : restrictionsObject.saveToXMLElement(document);
    }

    /**
     * Returns true if this user restriction file is operating for the specified
     * module.
     *
     * @param module
     *
     * @return
     */
    boolean isFor(IENodeModule module) {
        return moduleID.equals(module.getENodeModuleInformation().getModuleID().getSaveID());
    }

    boolean isFor(ENodeModuleID moduleID) {
        // Matching compares only the save ID strings.
        return this.moduleID.equals(moduleID.getSaveID());
    }

    void unload() {
        // Only the object is dropped. The element is kept, so the next getRestrictions call
        // rebuilds the object from it.
        restrictionsObject = null;
    }

    /**
     * Compares the new data against the last stored element, not the live object. A null
     * soughtVersion counts as a change only if something is stored.
     */
    public boolean calculateHasDataChanged(IENodeModuleRestrictions soughtVersion) {
        Element elementCurrentRestrictions = restrictionsElement;

        if (soughtVersion == null) {
            return elementCurrentRestrictions != null;
        }

        if (elementCurrentRestrictions == null) {
            return true;
        } else {
            Element elementNewRestrictions = soughtVersion.saveToXMLElement(document);
            //this should make sure the XML elements possible text properties are the same
            elementCurrentRestrictions.normalize();
            elementNewRestrictions.normalize();

            return !elementCurrentRestrictions.isEqualNode(elementNewRestrictions);
        }
    }

    //
    //Call to obtain restrictions data for the unique module whenever data is
    //modified by a user, before or after saveToXMLElement()
    //
    IENodeModuleRestrictions getRestrictions(IENodeModule module) {
        if (restrictionsObject == null) {
            restrictionsObject = module.getDefaultModuleRestrictions();
            if (restrictionsObject != null) {
                if (restrictionsElement != null) {
                    restrictionsObject.loadFromXMLElement(restrictionsElement);
                }
                // The element is written again after loading, so it also carries any fields the
                // current module defaults add that the stored XML lacked.
                restrictionsElement = restrictionsObject.saveToXMLElement(document);
            }
        }
        return restrictionsObject;
    }

    //
    //Call to set restrictions data for the unique module.
    //
    void setRestrictions(IENodeModuleRestrictions restrictions) {
        restrictionsObject = restrictions;
        // The element is a snapshot taken now. Later edits to the object are measured against this
        // snapshot by calculateHasDataChanged.
        restrictionsElement = restrictions == null ? null : restrictions.saveToXMLElement(document);
    }

    Element saveToXMLElement() {
        Element element = document.createElement("restrictionFile");
        element.setAttribute("moduleID", moduleID);
        if (restrictionsElement != null) {
            // appendChild takes the element out of any earlier wrapper it was in, so only the most
            // recently saved wrapper holds it.
            element.appendChild(restrictionsElement);
        }
        return element;
    }

    private ENodeUserRestrictionFile() {
    }

    //
    //Only the module ID and the XML element are stored here, the restrictions
    //object is created later by items which call getRestrictions
    static ENodeUserRestrictionFile loadFromXMLElement(Element element) {
        ENodeUserRestrictionFile me = new ENodeUserRestrictionFile();
        me.moduleID = element.getAttribute("moduleID");
        // Only the first child element is kept. The restrictions object is left null and built
        // later in getRestrictions.
        me.restrictionsElement = XMLHelper.getFirstElementChild(element);
        me.restrictionsObject = null;
        return me;
    }

}
