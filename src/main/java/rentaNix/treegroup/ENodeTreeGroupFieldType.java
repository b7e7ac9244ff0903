/*
 * Lists the four kinds of tree group field, and toString gives each a display name looked up in
 * the application's resource bundle under a fixed key.
 */
package rentaNix.treegroup;

import rentaNix.main.ENodeMain;

import java.util.ResourceBundle;

/**
 * Enumeration of the different field types for a tree group.
 *
 */
public enum ENodeTreeGroupFieldType
    {
    TITLE_CONSTANT,
    TITLE_EDITABLE,
    SINGLE_LINE_INPUT,
    MULTI_LINE_INPUT;

    @Override
    public String toString()
        {
        ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

        switch (this)
            {
            case TITLE_CONSTANT:
                return eNodeBundle.getString("treegroupTITLE (CONSTANT)");
            case TITLE_EDITABLE:
                return eNodeBundle.getString("treegroupTITLE (EDITABLE)");
            case SINGLE_LINE_INPUT:
                return eNodeBundle.getString("treegroupSINGLE LINE INPUT");
            case MULTI_LINE_INPUT:
                return eNodeBundle.getString("treegroupMULTI LINE INPUT");
            // Reached only by a constant that has no case above; the constant's own name is then
            // shown instead.
            default:
                return name();
            }
        }
    }
