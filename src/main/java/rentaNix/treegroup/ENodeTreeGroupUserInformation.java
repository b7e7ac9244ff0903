package rentaNix.treegroup;

import java.util.ArrayList;

/**
 * This class provides tree group information for a node; a specific
 * ENodeTreeGroupStyleSheet style sheet is bound to an instance of this
 * class; when you create an instance of ENodeTreeGroupUserInformation,
 * you can insert as many fields (ENodeTreeGroupItemInstance) associated with a style
 * sheet as you need.
 *
 */
public class ENodeTreeGroupUserInformation
    {
    /**
     * The sheet is fixed for the object's lifetime; switching sheets builds a new instance
     * instead. Items are kept in the same order as the sheet's elements.
     */
    private final ENodeTreeGroupStyleSheet styleSheet;
    private final ArrayList<ENodeTreeGroupItemInstance> itemInstances;

    /**
     * Module constructor - users should use ENodeTreeGroupManager!
     * @param styleSheet style sheet used by this class.
     */
    ENodeTreeGroupUserInformation(ENodeTreeGroupStyleSheet styleSheet)
        {
        // Starts empty; newInstance fills it with one item per style element.
        this.styleSheet = styleSheet;
        itemInstances = new ArrayList<>();
        }

    /**
     * Get the field items that are part of this tree group user information.
     * @return the field items that are part of this tree group user information.
     */
    public ArrayList<ENodeTreeGroupItemInstance> getContents()
        {
        // This is the live list. moveFields reorders it in place, and loading sets values through
        // it.
        return itemInstances;
        }

    /**
     * Get the style sheet.
     * @return the style sheet.
     */
    public ENodeTreeGroupStyleSheet getStyleSheet()
        {
        return styleSheet;
        }

    /**
     * Insert an eNodeTreeGroupStyleElement field into this tree group
     * user information set.
     *
     * @param eNodeTreeGroupStyleElement field from a style sheet.
     * @return The recently added eNodeTreeGroupItemInstance.
     */
    ENodeTreeGroupItemInstance insertField(ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement)
        {
        // Appends at the end, mirroring the sheet's addField so positions stay aligned.
        ENodeTreeGroupItemInstance eNodeTreeGroupItemInstance = new ENodeTreeGroupItemInstance(eNodeTreeGroupStyleElement);
        itemInstances.add(eNodeTreeGroupItemInstance);

        return eNodeTreeGroupItemInstance;
        }

    /**
     * Remove an eNodeTreeGroupStyleElement field from this tree group
     * user information set.
     *
     * @param eNodeTreeGroupStyleElement field from a style sheet.
     * @return true if at least one field was removed, else false.
     */
    boolean removeField(ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement)
        {
        // Walking from the end means a removal never shifts an index not yet visited. Every item
        // linked to the element is removed, not just the first.
        boolean fieldDeleted = false;

        //Find all items that correspond to the style element...
        for(int index = itemInstances.size() - 1; index >= 0;index--)
            {
            ENodeTreeGroupItemInstance eNodeTreeGroupItemInstance = itemInstances.get(index);

            // Identity match, so items of a different element with the same label are kept.
            if(eNodeTreeGroupItemInstance.getStyleElement() == eNodeTreeGroupStyleElement)
                {
                //Okay - remove items from user info that are directly linked to said style element...
                itemInstances.remove(index);
                fieldDeleted = true;
                }
            }

        return fieldDeleted;
        }
    }
