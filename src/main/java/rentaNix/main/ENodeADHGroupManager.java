package rentaNix.main;

import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JTree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//========================================================================
/**  A ENodeADHGroupManager class
 *
 */
//========================================================================
public final class ENodeADHGroupManager
//========================================================================
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ArrayList<ENodeADHGroup> adhGroupList = new ArrayList<ENodeADHGroup>();
    /**
     * Refers to a member of adhGroupList, because setDefaultADHGroup refuses any other group.
     */
    private ENodeADHGroup defaultGroup;

    //------------------------------------------------------------
    public ENodeADHGroupManager()
    //------------------------------------------------------------
    {
        // The manager always starts with one group, named "ADH Group", which is also the default.
        addADHGroup(); // the first group becomes the default group
        defaultGroup = adhGroupList.get(0);
    }

    /** Return the ADH Group that the device ancestor of the module is part of.
     * @param module
     * @return the ADH Group of the module
     * @throws IllegalArgumentException if the module is not in any ADH group
     */
    //--------------------------------------------------------------------
    public ENodeADHGroup getADHGroup(IENodeModule module)
    //--------------------------------------------------------------------
    {
        // Groups only ever receive device modules, so a lookup for a module inside a device uses
        // its device ancestor.
        module = ENodeHelper.getDeviceAncestor(module);
        for (ENodeADHGroup group : adhGroupList)
        {
            int index = group.getModuleList().indexOf(module);
            if (index >= 0)
                return group;
        }

        // Throws instead of returning null when no group holds the device.
        throw new IllegalArgumentException(eNodeBundle.getString("MODULE IS NOT IN ANY ADH GROUP"));
    }

    /** Set the name of the ADH Group, note that the group may be renamed so do not keep
     * a reference to the group object for name change detection
     * @param group the group to name
     * @param newName the new name
     */
    //--------------------------------------------------------------------
    public void setName(ENodeADHGroup group, String newName)
    //--------------------------------------------------------------------
    {
        // A null or empty name is ignored. Otherwise the name is made unique, with the group's own
        // current name not counting, so renaming a group to its own name leaves it unchanged.
        if ((newName != null) && (newName.length() > 0))
            group.setName(findNewADHGroupName(newName, group));
    }

    //--------------------------------------------------------------------
    public ArrayList<ENodeADHGroup> getADHGroupList()
    //--------------------------------------------------------------------
    {
        return this.adhGroupList;
    }

    //--------------------------------------------------------------------
    public ENodeADHGroup getDefaultADHGroup()
    //--------------------------------------------------------------------
    {
        return defaultGroup;
    }

    //--------------------------------------------------------------------
    /**
     * @param eNodeADHGroup
     * @return true if the default has changed, false otherwise
     */
    public boolean setDefaultADHGroup(ENodeADHGroup eNodeADHGroup)
    //--------------------------------------------------------------------
    {

        if (adhGroupList.contains(eNodeADHGroup))
        {

            // Setting the current default again reports no change.
            if (defaultGroup == eNodeADHGroup)
                return false;
            else
                defaultGroup = eNodeADHGroup;

            return true;
        }
        else
            throw new RuntimeException("Can not set default ADH group to unknown group " + eNodeADHGroup);
    }

    //--------------------------------------------------------------------
    public boolean hasModule(IENodeModule module)
    //--------------------------------------------------------------------
    {
        for (ENodeADHGroup group : adhGroupList)
        {
            if (group.hasModule(module))
                return true;
        }

        return false;
    }

    //--------------------------------------------------------------------
    public void moveModule(IENodeModule module, ENodeADHGroup eNodeADHGroup, JTree jTree)
    //--------------------------------------------------------------------
    {
        // Same as addModule, which first takes the module out of every group.
        addModule(module, eNodeADHGroup, jTree);
    }

    //--------------------------------------------------------------------
    /** Remove the module from its ADH Group, used for node deletion
     * @param module the module to remove
     */
    public void removeModule(IENodeModule module)
    //--------------------------------------------------------------------
    {
        // Only device modules are ever added, so other modules are skipped. Removal is tried on
        // every group because the owner is not looked up.
        if (module instanceof IENodeDeviceModule)
        {
            for (ENodeADHGroup group : adhGroupList)
                group.removeModule(module);
        }
    }

    /**
     * Exact, case-sensitive match. The first group with that name is returned, or null when none
     * matches.
     */
    public ENodeADHGroup getADHGroupByName(String szADHGroupName)
    //----------------------------------------------------------------------
    {
        for (ENodeADHGroup adhGroup : adhGroupList)
        {
            if (adhGroup.getName().equals(szADHGroupName))
                return adhGroup;
        }

        return null;
    }

    /** Add a module. If the module is already part of an ADH group then that
     * association is removed. The tree is scanned to get the paths of other
     * modules and place it in the correct order.
     * @param module the module to add
     * @param eNodeADHGroup the ADH Group to add to
     * @param jTree the tree to base the positions of the module in the list
     */
    public void addModule(IENodeModule module, ENodeADHGroup eNodeADHGroup, JTree jTree)
    //--------------------------------------------------------------------
    {
        // Non-device modules are ignored without error.
        if (module.getENodeModuleInformation().isDevice())
        {
            IENodeDeviceModule deviceModule = (IENodeDeviceModule)module;
            // Removing the module from all groups first keeps each device in at most one group. It
            // also lets a move place the device by tree order in the target group.
            if (hasModule(module))
            {
                for (ENodeADHGroup group : adhGroupList)
                    group.removeModule(module);
            }
            eNodeADHGroup.addModule(module, jTree);
        }
    }

    //--------------------------------------------------------------------
    /** Add a module.
     * @param module the module to add
     * @param jTree the tree to base the positions of the module in the list
      */
    public void addModule(IENodeModule module, JTree jTree)
    //--------------------------------------------------------------------
    {
        addModule(module, defaultGroup, jTree);
    }

    //--------------------------------------------------------------------
    /** Create an ADH Group. If the name is already used then a unique name
     * will be searched for.
     * @param name the name to give the new ADH group
     */
    //--------------------------------------------------------------------
    public ENodeADHGroup addADHGroup(String name)
    //--------------------------------------------------------------------
    {
        // The first clash gives base plus " 1". Adding "ADH Group" twice more gives "ADH Group 1"
        // and then "ADH Group 2".
        name = findNewADHGroupName(name, null);
        ENodeADHGroup newADHGroup = new ENodeADHGroup(name);
        adhGroupList.add(newADHGroup);
        return newADHGroup;
    }

    //--------------------------------------------------------------------
    /** Create an ADH Group with the default name of "ADH Group". If the name
     * is not unique then a new name prefixed by ADH Group and a number is
     * generated.
     */
    //--------------------------------------------------------------------
    public ENodeADHGroup addADHGroup()
    //--------------------------------------------------------------------
    {
        return addADHGroup("ADH Group");
    }

    //--------------------------------------------------------------------
    public void removeADHGroup(ENodeADHGroup eNodeADHGroup)
    //--------------------------------------------------------------------
    {
        // At least one group must remain. Modules of a removed group are not moved elsewhere, so
        // hasModule reports false for them afterwards.
        if (adhGroupList.size() >= 2) // there must be at least one ADHGroup
        {
            adhGroupList.remove(eNodeADHGroup);
            // The first remaining group becomes the default, keeping the default a member of the
            // list.
            if (defaultGroup == eNodeADHGroup)
                defaultGroup = adhGroupList.get(0); // reset default to the first group
        }
        else
            throw new RuntimeException(eNodeBundle.getString("MUST BE AT LEAST ONE ADH GROUP"));
    }

    //--------------------------------------------------------------------
    /** Find a unique ADH name, the input name is suffixed with increasing
     * numbers until it is unique.
     * @param base the name to make unique
     * @param group the group being named, its own name does not count as a clash
     * @return a unique name
     */
    private String findNewADHGroupName(String base, ENodeADHGroup group)
    //--------------------------------------------------------------------
    {
        String nextName = base;

        int suffix = 1;
        // The suffix is always appended to base, never to a previous try. A null group makes every
        // existing name a clash.
        while (getADHGroupByName(nextName) != null && getADHGroupByName(nextName) != group)
        {
            nextName = base + " " + suffix;
            suffix++;
        }

        return nextName;
    }

    //============================================================
    private final static String NODENAME_ADHGroup = "ADHGroup";
    private final static String NODENAME_defaultADHGroup = "defaultADHGroup";
    private final static String ATTRIBUTE_name = "name";
    //============================================================

    //==========================================================================
    public Element getSaveData(Document document, Element element)
    //---------------------------------------------------------------
    {

        // Only names are written, in list order, followed by the default's name. Module membership
        // is not part of this element.
        for (ENodeADHGroup group : adhGroupList)
        {
            Element eGroup = document.createElement(NODENAME_ADHGroup);
            element.appendChild(eGroup);
            eGroup.setAttribute(ATTRIBUTE_name, group.getName());
        }

        Element eDefault = document.createElement(NODENAME_defaultADHGroup);
        element.appendChild(eDefault);
        eDefault.setAttribute(ATTRIBUTE_name, defaultGroup.getName());

        return element;
    }

    //==========================================================================
    /** The load XML function for the manager.
     */
    public void loadSaveData(Element element)
    //---------------------------------------------------------------
    {
        // The default is null until the end of loading.
        adhGroupList.clear();
        defaultGroup = null;

        // getElementsByTagName returns matches at any depth in document order, so groups come back
        // in their saved order.
        NodeList nlADHGroups = element.getElementsByTagName(NODENAME_ADHGroup);
        for (int i = 0; i < nlADHGroups.getLength(); ++i)
        {
            Element eADHGroup = (Element) nlADHGroups.item(i);
            String name = eADHGroup.getAttribute(ATTRIBUTE_name);
            // The group is created under a unique generated name and then renamed directly on the
            // group. This keeps the saved name exactly, without a suffix.
            ENodeADHGroup group = addADHGroup();
            group.setName(name);
        }

        Element eDefault = (Element) XMLHelper.getChildByTagName(element, NODENAME_defaultADHGroup);
        // If the saved default name matches no loaded group, the default stays null.
        defaultGroup = getADHGroupByName(eDefault.getAttribute(ATTRIBUTE_name));

    }
}
