/*
 * Groups users and keeps, per module, a restriction file holding that module's restrictions for
 * the group. Membership is managed from both sides: addUser and removeUser update the list and
 * each user's group reference together, and adding a user detaches it from its previous group
 * first. Restriction files are found by a linear scan using isFor; the getters and setters create
 * a missing file, while the data-change check requires one to exist. Groups save to and load from
 * XML as a Name, a Restrictions list and a Users list.
 */
package rentaNix.user;

import rentaNix.main.RentaNixDummyModule;
import rentaNix.main.RentaNixUserRestrictions;

import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleRestrictions;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ENodeUserGroup {

    /**
     * New entries are appended by findOrCreateENodeUserRestrictionFile and saved in list order.
     */
    private final ArrayList<ENodeUserRestrictionFile> eNodeUserRestrictionFileList;
    private String name;
    private final ArrayList<ENodeUser> userList;

    ENodeUserGroup(String name) {
        this.name = name;
        userList = new ArrayList<>();

        eNodeUserRestrictionFileList = new ArrayList<>();

        // A new group starts with the dummy module's default restrictions, so an entry for that
        // module exists from the start.
        RentaNixDummyModule edpModule = new RentaNixDummyModule();
        setModuleRestrictions(edpModule, edpModule.getDefaultModuleRestrictions());
    }

    public boolean hasUsers() {
        return userList.size() > 0;
    }

    /**
     * Returns the live list, not a copy; editing it directly bypasses the users' group
     * back-references.
     */
    ArrayList<ENodeUser> getUsers() {
        return userList;
    }

    void addUser(ENodeUser user) {
        // Re-adding a user already in this group removes and appends it, so it ends up last with
        // no duplicate.
        if (user.getUserGroup() != null) {
            user.getUserGroup().removeUser(user);
        }

        userList.add(user);
        user.setUserGroup(this);
    }

    void removeUser(ENodeUser user) {
        // Ignores users of other groups, so a stale call cannot clear another group's membership.
        if (user.getUserGroup() == this) {
            userList.remove(user);
            user.setUserGroup(null);
        }
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * ENode development platform restrictions
     */
    RentaNixUserRestrictions getENodeDevelopmentPlatformRestrictions() {
        // A new module instance per call; finding the existing entry relies on isFor matching it,
        // and the cast expects a RentaNixUserRestrictions stored there.
        return (RentaNixUserRestrictions) getModuleRestrictions(new RentaNixDummyModule());
    }

    void setENodeDevelopmentPlatformRestrictions(RentaNixUserRestrictions restrictions) {
        setModuleRestrictions(new RentaNixDummyModule(), restrictions);
    }

    /**
     * Generic module restrictions
     */
    void setModuleRestrictions(IENodeModule module, IENodeModuleRestrictions restrictions) {
        findOrCreateENodeUserRestrictionFile(module, true).setRestrictions(restrictions);
    }

    IENodeModuleRestrictions getModuleRestrictions(IENodeModule module) {
        // Passing true means asking about an unknown module adds a new entry to the list, which is
        // then also saved.
        return findOrCreateENodeUserRestrictionFile(module, true).getRestrictions(module);
    }

    boolean calculateHasDataChanged(IENodeModule module, IENodeModuleRestrictions restrictions) {
        // Passing false: a module with no entry throws RuntimeException instead of creating one.
        return findOrCreateENodeUserRestrictionFile(module, false).calculateHasDataChanged(restrictions);
    }

    void unloadModuleRestrictions(ENodeModuleID moduleID) {
        // Unloads every matching entry but keeps it in the list, so it is still saved and still
        // found by later lookups.
        for (ENodeUserRestrictionFile restrictionItem : eNodeUserRestrictionFileList) {
            if (restrictionItem.isFor(moduleID)) {
                restrictionItem.unload();
            }
        }
    }

    private ENodeUserRestrictionFile findOrCreateENodeUserRestrictionFile(IENodeModule module, boolean createIfDoesntExist) {
        // First match wins.
        for (ENodeUserRestrictionFile eNodeUserRestrictionFile : eNodeUserRestrictionFileList) {
            if (eNodeUserRestrictionFile.isFor(module)) {
                return eNodeUserRestrictionFile;
            }
        }
        if (createIfDoesntExist) {
            ENodeUserRestrictionFile eNodeUserRestrictionFile = new ENodeUserRestrictionFile(module);
            eNodeUserRestrictionFileList.add(eNodeUserRestrictionFile);
            return eNodeUserRestrictionFile;
        }
        throw new RuntimeException("Unknown ENodeUserRestrictionFile");
    }

    // Save data
    Element saveToXMLElement(Document document, Element element) {
        // Name, Restrictions and Users are the tag names the loading constructor looks up.
        XMLHelper.addTextElement(document, element, "Name", getName());

        Element eRestrictions = (Element) element.appendChild(document.createElement("Restrictions"));
        for (ENodeUserRestrictionFile restrictionFile : eNodeUserRestrictionFileList) {
            eRestrictions.appendChild(restrictionFile.saveToXMLElement());
        }

        Element eUsers = (Element) element.appendChild(document.createElement("Users"));
        for (ENodeUser user : userList) {
            // Each user fills a fresh User element created here.
            eUsers.appendChild(user.saveToXMLElement(document, document.createElement("User")));
        }

        return element;
    }

    // Load data
    static ENodeUserGroup loadFromXMLElement(Element element) {
        return new ENodeUserGroup(element);
    }

    private ENodeUserGroup(Element element) {
        // Unlike the other constructor, this one adds no default dummy-module restrictions; only
        // the saved entries are present.
        name = XMLHelper.getTextElement(element, "Name");

        userList = new ArrayList<>();
        eNodeUserRestrictionFileList = new ArrayList<>();

        Element eRestrictions = XMLHelper.getChildElementByTagName(element, "Restrictions");
        ArrayList<Element> restrictionChildren = XMLHelper.getElementChildren(eRestrictions);
        // Restrictions load before users, keeping the saved entry order.
        for (Element eRestriction : restrictionChildren) {
            eNodeUserRestrictionFileList.add(ENodeUserRestrictionFile.loadFromXMLElement(eRestriction));
        }

        Element eUsers = XMLHelper.getChildElementByTagName(element, "Users");
        ArrayList<Element> eUsersChildren = XMLHelper.getElementChildren(eUsers);
        for (Element eUser : eUsersChildren) {
            // The result is discarded because the user constructor registers itself with this
            // group through addUser, which fills userList.
            ENodeUser.loadFromXMLElement(eUser, this);
        }
    }
}
