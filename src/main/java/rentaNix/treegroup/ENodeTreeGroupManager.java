package rentaNix.treegroup;

import rentaNix.GUI.treegroup.ENodeGUITreeGroupPanelHandler;
import rentaNix.configuration.ENodeModuleConfigurer;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class manages the tree group functionality for the application; the
 * main purpose is to keep track of the tree groups requires by the application
 * and to save/load information related to tree groups.
 *
 * Only one instance of this class should exist in the application.
 *
 */
public class ENodeTreeGroupManager
    {
    private final ResourceBundle eNodeBundle;

    private final ArrayList<ENodeTreeGroupStyleSheet> eNodeTreeGroupStyleSheets;

    private ENodeTreeGroupStyleSheet defaultStyleSheet;

    /**
     * Holds each tree node's field values. Every stored information object points at the sheet it
     * was built from; nodes are found by comparing that sheet by identity.
     */
    private final Map<ENodeTreeNode, ENodeTreeGroupUserInformation> mapTreeNodeInformation;

    /**
     * Constructor
     */
    public ENodeTreeGroupManager()
        {
        this.eNodeBundle = ENodeMain.getResourceBundle();

        // The manager starts with one sheet, which is also the default, so the list is never empty
        // and the default is set from the start.
        eNodeTreeGroupStyleSheets = new ArrayList<>();
        eNodeTreeGroupStyleSheets.add(ENodeTreeGroupStyleSheet.newDefaultStyleSheet());
        defaultStyleSheet = eNodeTreeGroupStyleSheets.get(0);

        mapTreeNodeInformation = new HashMap<>();
        }

    /**
     * Create a new default ENodeTreeGroupUserInformation instance
     * based on the default global style sheet.
     *
     * @return new ENodeTreeGroupUserInformation.
     */
    public ENodeTreeGroupUserInformation newDefault()
        {
        return defaultStyleSheet.newInstance();
        }

    /**
     * Add a styleSheet to the list of available style sheet for this tree group.
     * @param styleSheet style sheet to add. A default style sheet is created if this
     * argument is null.
     * @return the recently added eNodeTreeGroupStyleSheet.
     */
    public ENodeTreeGroupStyleSheet addStyleSheet(ENodeTreeGroupStyleSheet styleSheet)
        {
        // A null argument gets a fresh copy of the built-in sheet under the localised "new" name.
        if (styleSheet == null)
            {
            styleSheet = ENodeTreeGroupStyleSheet.newDefaultStyleSheet();
            styleSheet.setName(eNodeBundle.getString("newStyleSheetName"));
            }

        //If no style sheet exists yet, the new one should be the default.
        if (eNodeTreeGroupStyleSheets.isEmpty())
            {
            // Only reachable when loadStyleSheets has emptied the list. It keeps the default
            // non-null.
            defaultStyleSheet = styleSheet;
            }

        //Update name - needs to be unique.
        styleSheet.setName(getNextFreeStyleSheetName(styleSheet.getName(), styleSheet));

        // The name was made unique against the other sheets before adding. The list is re-sorted
        // by name right after, so the new sheet need not be last.
        eNodeTreeGroupStyleSheets.add(styleSheet);

        //Sort...
        eNodeTreeGroupStyleSheets.sort(null);
        return styleSheet;
        }

    /**
     * Remove an eNodeTreeGroupStyleSheet, e.g. when the user clicks "Remove"
     * in the Tree group panel of the ENodeConfigMainFrame.
     *
     * If the style sheet is in use, a question is asked before the removal. If no answer
     * is given or the answer is NO, nothing happens. If YES, the style sheet is removed and
     * each tree node that used the style sheet being removed, now uses the default style sheet.
     * If only one style sheet remains, nothing happens and the method returns false.
     *
     * @param styleSheet style sheet to remove.
     * @param componentToShowMessageAbove Can be null.
     *
     * @return true if style sheet successfully removed, else false.
     */
    public boolean removeStyleSheet(ENodeTreeGroupStyleSheet styleSheet, Component componentToShowMessageAbove)
        {
        ResourceBundle bundle = ENodeMain.getResourceBundle();

        // A negative index means the sheet is not listed. Removal then counts as done, but nodes
        // still bound to it are moved to the default below.
        int index = getStyleSheets().indexOf(styleSheet);
        // Collected before removal, while the nodes still point at the sheet.
        ArrayList<ENodeTreeNode> treeNodesUsingStyleSheet = getTreeNodesUsing(styleSheet);
        boolean removalOkay;

        if(index >= 0)
            {
            //The current style sheet is a realistic value that can be removed...
            // Only remove if there remains at least one style sheet!!!
            if(getStyleSheetCount() > 1)
                {
                if(treeNodesUsingStyleSheet.isEmpty())
                    {
                    removalOkay = true;
                    }
                else
                    {
                    String title = bundle.getString("warning");

                    String message = bundle.getString("errmsgRemoveTreeGroupStyleSheetInUse");
                    message += "\n\n" + ENodeHelper.listToLines(treeNodesUsingStyleSheet, 14);

                    int answer = JOptionPane.showConfirmDialog(componentToShowMessageAbove, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Closing the dialog gives CLOSED_OPTION, which counts as NO.
                    removalOkay = answer == JOptionPane.YES_OPTION;
                    }
                }
            else
                {
                //Only one entry left - cannot wipe them all....
                String title = bundle.getString("warning");
                String message = bundle.getString("errmsgRemoveLastStyleSheet");
                JOptionPane.showMessageDialog(componentToShowMessageAbove, message, title, JOptionPane.WARNING_MESSAGE);
                removalOkay = false;
                }
            }
        else
            {
            //Nothing to remove....
            removalOkay = true;
            }

        if (removalOkay)
            {
            eNodeTreeGroupStyleSheets.remove(styleSheet);

            //Now, if the removed style sheet was the default style sheet, a new one must be picked....
            if (defaultStyleSheet == styleSheet)
                {
                // Safe because the count was above one before removal.
                defaultStyleSheet = eNodeTreeGroupStyleSheets.get(0);
                }

            for (ENodeTreeNode treeNode : treeNodesUsingStyleSheet)
                {
                // Affected nodes get a fresh default instance, so their entered values are not
                // carried over.
                setTreeNodeInformation(treeNode, defaultStyleSheet.newInstance());
                }
            }

        return removalOkay;
        }

    /**
     * Get all the tree nodes that currently use the refStyleSheet.
     *
     * @param refStyleSheet the reference style sheet.
     * @return an array list containing the tree nodes using style sheet.
     */
    private ArrayList<ENodeTreeNode> getTreeNodesUsing(ENodeTreeGroupStyleSheet refStyleSheet)
        {
        ArrayList<ENodeTreeNode> treeNodeList = new ArrayList<>();

        for (Map.Entry<ENodeTreeNode, ENodeTreeGroupUserInformation> entry : mapTreeNodeInformation.entrySet())
            {
            // Identity comparison, so two sheets with equal names are never confused.
            if (refStyleSheet == entry.getValue().getStyleSheet())
                {
                treeNodeList.add(entry.getKey());
                }
            }

        return treeNodeList;
        }

    /**
     * Add a field to a style sheet, e.g. when the AddField button of the
     * ENodeConfigMainFrame Tree Group panel is pressed.
     *
     * @param eNodeTreeGroupStyleSheet the style sheet to add the field to.
     */
    public void addField(ENodeTreeGroupStyleSheet eNodeTreeGroupStyleSheet)
        {
        // Nodes are collected before the sheet changes. The new field is appended at the end on
        // both sides, which keeps item positions matched to element positions.
        ArrayList<ENodeTreeNode> treeNodesUsingStyleSheet = getTreeNodesUsing(eNodeTreeGroupStyleSheet);

        ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement = eNodeTreeGroupStyleSheet.addField();

        //Now update all tree nodes that use the style sheet that just received a new field...
        for(ENodeTreeNode treeNode:treeNodesUsingStyleSheet)
            {
            getTreeNodeInformation(treeNode).insertField(eNodeTreeGroupStyleElement);
            }
        }

    /**
     * Remove an ENodeTreeGroupStyleElement from eNodeTreeGroupStyleSheet, e.g. when the
     * remove button for the selected field is clicked in the Tree Group panel of
     * ENodeConfigMainFrame.
     *
     * @param eNodeTreeGroupStyleElement style element to remove.
     * @param eNodeTreeGroupStyleSheet tree group sheet from where to remove the style
     * element.
     */
    public void removeField(ENodeTreeGroupStyleSheet eNodeTreeGroupStyleSheet, ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement)
        {
        ArrayList<ENodeTreeNode> treeNodesUsingStyleSheet = getTreeNodesUsing(eNodeTreeGroupStyleSheet);

        // Items are matched to the element by identity, not by position, so the remaining
        // positions stay aligned.
        eNodeTreeGroupStyleSheet.removeField(eNodeTreeGroupStyleElement);

        //Now update all tree nodes that use the style sheet from which this field was just removed...
        for(ENodeTreeNode treeNode:treeNodesUsingStyleSheet)
            {
            getTreeNodeInformation(treeNode).removeField(eNodeTreeGroupStyleElement);
            }
        }

    /**
     * Move fields in a style sheet, e.g. tree group field is moved in the
     * Tree Group panel of ENodeConfigMainFrame.
     *
     * @param styleSheet
     * @param indecesToMove
     * @param moveUp
     *
     * @return a list of the indeces of the fields that were moved in their new
     * positions - this can be used to reselect the fields if needed.
     */
    public ArrayList<Integer> moveFields(ENodeTreeGroupStyleSheet styleSheet, ArrayList<Integer> indecesToMove, boolean moveUp)
        {
        ArrayList<ENodeTreeNode> treeNodesUsingStyleSheet = getTreeNodesUsing(styleSheet);

        // The same indices and direction are applied to every user's contents. This relies on each
        // node's items being in the sheet's element order. The indices those moves return are
        // discarded.
        ArrayList<Integer> newIndeces = ENodeHelper.moveUpDown(styleSheet.getStyleElements(), indecesToMove, moveUp);

        //Now update all tree nodes that use the style sheet from which the fields were just moved...
        for(ENodeTreeNode treeNode:treeNodesUsingStyleSheet)
            {
            ENodeHelper.moveUpDown(getTreeNodeInformation(treeNode).getContents(), indecesToMove, moveUp);
            }

        return newIndeces;
        }

    /**
     * Returns a free name for a tree group style sheet.
     *
     * @param baseName preferred name; if there are no conflicts, this name will be
     * returned.
     * @param refStyleSheet the reference style sheet to name. It can be null, which
     * means that a new style sheet is to be named.
     *
     * @return a name for the refStyleSheet. If no name conflicts exist, it will be
     * the same as baseName. If there are conflicts, a number will be added to baseName.
     */
    private String getNextFreeStyleSheetName(String baseName, ENodeTreeGroupStyleSheet refStyleSheet)
        {
        // Example: with "Sheet" and "Sheet 1" taken by other sheets, "Sheet" becomes "Sheet 2". A
        // match on refStyleSheet itself is not a conflict, so a sheet can keep its own name.
        String use = baseName;
        int i = 0;

        ENodeTreeGroupStyleSheet styleSheet = getStyleSheetByName(use);
        boolean match = styleSheet != null && styleSheet != refStyleSheet;

        // Terminates because the list is finite and each attempt uses a larger suffix.
        while(match)
            {
            use = baseName + " " + ++i;
            styleSheet = getStyleSheetByName(use);
            match = styleSheet != null && styleSheet != refStyleSheet;
            }

        return use;
        }

    /**
     * Get the number of style sheets available in this tree group.
     * @return number of styles sheets available for this tree group.
     */
    public int getStyleSheetCount()
        {
        return eNodeTreeGroupStyleSheets.size();
        }

    /**
     * Get all the style sheets available for this tree group.
     * @return all style sheets available for this tree group.
     */
    public ArrayList<ENodeTreeGroupStyleSheet> getStyleSheets()
        {
        // This is the live list. Adding or renaming through it bypasses the uniqueness, sorting
        // and default rules kept here.
        return eNodeTreeGroupStyleSheets;
        }

    /**
     * Get the style sheet that is set as the default style sheet.
     * @return the style sheet that is set as the default style sheet.
     */
    public ENodeTreeGroupStyleSheet getDefaultStyleSheet()
        {
        return defaultStyleSheet;
        }

    /**
     * Set the default style sheet to defaultStyleSheet.
     * @param defaultStyleSheet
     */
    public void setDefaultStyleSheet(ENodeTreeGroupStyleSheet defaultStyleSheet)
        {
        // Stored as given. Saving writes this sheet's name, and loading falls back to the first
        // sheet if the name is not found.
        this.defaultStyleSheet = defaultStyleSheet;
        }

    /**
     * Find a tree group style sheet by name.
     *
     * @param name style sheet name.
     *
     * @return The style sheet or null if not found.
     */
    private ENodeTreeGroupStyleSheet getStyleSheetByName(String name)
        {
        for (ENodeTreeGroupStyleSheet styleSheet : eNodeTreeGroupStyleSheets)
            {
            // Exact, case-sensitive match, first hit wins. Because sorting ignores case, "Sheet"
            // and "sheet" can both exist.
            if (styleSheet.getName().equals(name))
                {
                return styleSheet;
                }
            }

        return null;
        }

    /**
     * Set the name of selectedStyleSheet, e.g. when its name is edited in the tree
     * group style sheet list of the ENodeConfigMainFrame.
     *
     * @param newName new name.
     * @param selectedStyleSheet reference to style sheet to edit.
     */
    public void setName(String newName, ENodeTreeGroupStyleSheet selectedStyleSheet)
        {
        // The sheet is passed as its own reference so it does not conflict with itself. The list
        // is re-sorted because its order follows the names.
        selectedStyleSheet.setName(getNextFreeStyleSheetName(newName, selectedStyleSheet));

        //Have to sort again.....
        eNodeTreeGroupStyleSheets.sort(null);
        }

    /**
     * Set the tree group style sheet for a specific tree node. This can be used when the
     * user chooses the tree node's tree group style sheet from the tree group options
     * panel - and all the style elements match up...
     * @param treeNode tree node for which to change the style sheet.
     * @param eNodeTreeGroupStyleSheet
     */
    public void setTreeNodeStyleSheet(ENodeTreeNode           treeNode,
                                      ENodeTreeGroupStyleSheet eNodeTreeGroupStyleSheet)
        {
        ENodeTreeGroupUserInformation newInformation = eNodeTreeGroupStyleSheet.newInstance();
        ENodeTreeGroupUserInformation currentInformation = getTreeNodeInformation(treeNode);

        if (currentInformation != null)
            {
            // Values are copied by position up to the shorter list. Example: with 6 old values and
            // a 4-field sheet, the first 4 are copied and 2 are dropped. With more new fields than
            // old values, the extras keep what newInstance gave them.
            for (int valueIndex = 0; valueIndex < newInformation.getContents().size()
                                     && valueIndex < currentInformation.getContents().size(); valueIndex++)
                {
                newInformation.getContents().get(valueIndex).setValue(currentInformation.getContents().get(valueIndex).getValue());
                }
            }

        setTreeNodeInformation(treeNode, newInformation);
        }

    /**
     * Replace the information held on a tree node.
     * @param treeNode tree node for which the information is provided.
     * @param eNodeTreeGroupUserInformation new information.
     */
    public void setTreeNodeInformation(ENodeTreeNode                  treeNode,
                                       ENodeTreeGroupUserInformation  eNodeTreeGroupUserInformation)
        {
        mapTreeNodeInformation.put(treeNode, eNodeTreeGroupUserInformation);
        }

    /**
     * Get the information associated with treeNode.
     *
     * @param treeNode tree node for which the information is needed.
     * @return The information associated with treeNode or null.
     */
    public ENodeTreeGroupUserInformation getTreeNodeInformation(ENodeTreeNode treeNode)
        {
        // Null for nodes never set or already removed. The field operations above only ask for
        // nodes found in the map, so they always get a value.
        return mapTreeNodeInformation.get(treeNode);
        }

    /**
     * Get a panel to view information on treeNode. This can be used in case the user needs
     * to view information regarding a tree node.
     *
     * @param treeNode tree node for which the panel must be created.
     * @return return the GUI panel linked to the tree node.
     */
    public JPanel getTreeNodeInformationPanel(ENodeTreeNode treeNode)
        {
        ENodeGUITreeGroupPanelHandler panelHandler = new ENodeGUITreeGroupPanelHandler(this, getTreeNodeInformation(treeNode));
        panelHandler.setShowToolBar(true);
        panelHandler.setTreeNode(treeNode);
        panelHandler.initialise();

        return panelHandler.getPanel();
        }

    /**
     * Remove all mentions of a tree node or its offspring.
     *
     * @param treeNode parent tree node.
     */
    public void notifyDelete(ENodeTreeNode treeNode)
        {
        // Only group-type nodes are removed from the map. Removing a key that is absent does
        // nothing.
        for (ENodeTreeNode descendant : treeNode.getDescendants(t -> t.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_GROUP, true))
            {
            mapTreeNodeInformation.remove(descendant);
            }
        }

    /**
     * Save this objects data to an XML element.
     * @param doc Document for which the element will be a part of.
     * @param elem the XML element to add the data to.
     * @param eNodeModuleConfigurer reference to ENodeModuleConfigurer in charge of saving.
     * @return the XML element.
     */
    public Element saveStyleSheets(Document doc, Element elem, ENodeModuleConfigurer eNodeModuleConfigurer)
        {
        for (ENodeTreeGroupStyleSheet styleSheet : eNodeTreeGroupStyleSheets)
            {
            // One StyleSheet child per sheet, in the current sorted order.
            elem.appendChild(styleSheet.saveToXMLElement(doc, doc.createElement("StyleSheet")));
            }

        // The default is stored by name only, so loading depends on sheet names being unique.
        elem.setAttribute("defaultStyleSheet", defaultStyleSheet.getName());

        return elem;
        }

    /**
     * Load the data for this object from the elem in doc.
     * @param elem
     * @param eNodeModuleConfigurer reference to ENodeModuleConfigurer in charge of loading.
     */
    public void loadStyleSheets(Element elem, ENodeModuleConfigurer eNodeModuleConfigurer)
        {
        // A null element leaves the current sheets and default untouched.
        if (elem != null)
            {
            eNodeTreeGroupStyleSheets.clear();

            try
                {
                for (Element eStyleSheet : XMLHelper.getElementChildren(elem))
                    {
                    // The name given here is replaced by the one loadFromXMLElement reads.
                    ENodeTreeGroupStyleSheet eNodeTreeGroupStyleSheet = new ENodeTreeGroupStyleSheet("?");
                    // Every child element is read as a style sheet, whatever its tag name.
                    eNodeTreeGroupStyleSheet.loadFromXMLElement(eStyleSheet);

                    eNodeTreeGroupStyleSheets.add(eNodeTreeGroupStyleSheet);
                    }
                }
            catch (Exception ex)
                {
                // Sheets loaded before the failure are kept. Only when none loaded is the previous
                // default put back, since the list was already cleared.
                ENodeLogger.log(Level.WARNING, ex.toString(), ex);
                //Return to default!
                if (eNodeTreeGroupStyleSheets.isEmpty())
                    {
                    eNodeTreeGroupStyleSheets.add(defaultStyleSheet);
                    }
                }

            //SORT...
            eNodeTreeGroupStyleSheets.sort(null);

            // getAttribute returns "" when the attribute is absent, so only a sheet named "" could
            // match.
            defaultStyleSheet = getStyleSheetByName(elem.getAttribute("defaultStyleSheet"));

            if(defaultStyleSheet == null)
                {
                if (eNodeTreeGroupStyleSheets.isEmpty())
                    {
                    // When the list is empty, this also sets the default, and the next line picks
                    // the same sheet.
                    addStyleSheet(null);
                    }

                defaultStyleSheet = eNodeTreeGroupStyleSheets.get(0);
                }
            }
        }

    /**
     * Save the state of the input parameter tree node to a XML element.
     * @param doc Document for which the element will be a part of.
     * @param elem the XML element to add the data to.
     * @param treeNode the tree node for which the information is saved.
     * @param eNodeModuleConfigurer reference to the ENodeModuleConfigurer in charge of saving.
     * @return the XML element.
     */
    public Element saveTreeNode(Document doc, Element elem, ENodeTreeNode treeNode, ENodeModuleConfigurer eNodeModuleConfigurer)
        {
        // The node must have information in the map, or the next line dereferences null.
        ENodeTreeGroupUserInformation eNodeTreeGroupUserInformation = mapTreeNodeInformation.get(treeNode);

        //Style sheet name must still be saved - in case the user renames...
        elem.setAttribute("StyleSheetName", eNodeTreeGroupUserInformation.getStyleSheet().getName());
        // Values are written by position with no field labels, so reloading depends on the sheet
        // keeping its field order.
        for (ENodeTreeGroupItemInstance item : eNodeTreeGroupUserInformation.getContents())
            {
            XMLHelper.addTextElement(doc, elem, "Value", item.getValue());
            }

        return elem;
        }

    /**
     * Load tree group user information for treeNode from the input parameter element.
     * @param treeNode the tree node for which the information is to be loaded.
     * @param element the XML element containing the information to be loaded.
     */
    public void loadTreeNode(Element element, ENodeTreeNode treeNode)
        {
        if (element == null)
            {
            setTreeNodeInformation(treeNode, newDefault());
            }
        else
            {
            // A renamed or deleted sheet shows up here as null.
            ENodeTreeGroupStyleSheet styleSheet = element == null ? null : getStyleSheetByName(element.getAttribute("StyleSheetName"));

            if (styleSheet == null)
                {
                styleSheet = getDefaultStyleSheet();

                ENodeLogger.log(Level.WARNING, "Loading: style sheet not found. Using default.");
                }

            // Starts from the sheet's own items, so fields without a saved value keep their
            // new-instance state.
            ENodeTreeGroupUserInformation eNodeTreeGroupUserInformation = styleSheet.newInstance();

            ArrayList<String> textElementContents = XMLHelper.getTextElements(element, "Value");

            // A mismatch is only reported; loading continues with whatever lines up.
            if (textElementContents.size() != styleSheet.elementCount())
                {
                System.err.println("WARNING: size mismatch on # saved values and # style sheet values. " + textElementContents + ", " + styleSheet.elementCount());
                XMLHelper.trace("Size mismatch", element);
                }

            // Example: 6 saved values against a 4-field sheet fill the 4 fields and ignore the
            // last 2.
            for (int indx = 0; indx < textElementContents.size() && indx < styleSheet.elementCount(); indx++)
                {
                ENodeTreeGroupItemInstance item = eNodeTreeGroupUserInformation.getContents().get(indx);
                String value = textElementContents.get(indx);
                item.setValue(value);
                }

            setTreeNodeInformation(treeNode, eNodeTreeGroupUserInformation);
            }
        }
    }
