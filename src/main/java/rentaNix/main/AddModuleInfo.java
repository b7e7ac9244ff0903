/*
 * Plain holder of a yes/no flag, a message and a list of strings, starting as not allowed, with an
 * empty message and an empty list.
 */
package rentaNix.main;

import java.util.ArrayList;

//========================================================================
/** Class for remembering information about an add module.
 */
//========================================================================
/*package*/ class AddModuleInfo
//========================================================================
{
    public boolean canAddModule;
    public String ErrorMessage;
    public ArrayList<String> ModuleInfo = new ArrayList<String>();

    /**
     * Starts refused, so a caller must set canAddModule to true explicitly.
     */
    public AddModuleInfo()
    //------------------------------------------------------------
    {
        canAddModule = false;
        ErrorMessage = "";
    }

}
