/*
 * Holds the single pending copy or cut: the chosen tree node and which operation it is. The
 * reference lasts until a cut is pasted, until the node or one of its ancestors is deleted, or
 * until clear is called. setup records the choice, hasPastable, isCopy and isCut report it, and
 * pasted drops a cut but keeps a copy.
 */
package rentaNix.main;

import enode.common.treenode.ENodeTreeNode;

//============================================================
/** A class for holding an active copy and paste operation
 *
 */
public class ENodeCopyPasteReference
//============================================================   
{
    /**
     * This value lies outside the COPY to CUT range, so setup can never store it; it marks the
     * cleared state.
     */
    private static final int NO_OPERATION = -1;
    public static final int COPY = 0;
    public static final int CUT = 1;

    private ENodeTreeNode treeNode;
    private int operation;

    ENodeCopyPasteReference()
    //---------------------------------------
    {
        clear();
    }

    //--------------------------------------------------------------------
    public void setup(ENodeTreeNode treeNode, int operation)
    //--------------------------------------------------------------------    
    {
        // Only 0 (COPY) and 1 (CUT) pass; for example, 2 or -1 throws, so NO_OPERATION cannot be
        // set from outside.
        if (operation < COPY || operation > CUT)
            throw new IllegalArgumentException("Operation not cut or copy. operation=" + operation);
        this.treeNode = treeNode;
        this.operation = operation;
    }

    //--------------------------------------------------------------------
    /** Call this to notify this class that the treenode will be deleted. If
     * the deleted node is the referenced node or one of its ancestors then the
     * paste reference will be reset.
     */
    public void notifyDelete(ENodeTreeNode toBeDeleted)
    //--------------------------------------------------------------------    
    {
        // The check is true when the referenced node is toBeDeleted itself or lies beneath it.
        if (toBeDeleted.isNodeDescendant(treeNode))
            clear();
    }

    //--------------------------------------------------------------------
    public boolean isCopy()
    //--------------------------------------------------------------------    
    {
        return operation == COPY;
    }

    //--------------------------------------------------------------------
    public boolean isCut()
    //--------------------------------------------------------------------    
    {
        return operation == CUT;
    }

    //--------------------------------------------------------------------
    public ENodeTreeNode getTreeNode()
    //--------------------------------------------------------------------    
    {
        return treeNode;
    }

    //--------------------------------------------------------------------
    public boolean hasPastable()
    //--------------------------------------------------------------------    
    {
        return treeNode != null;
    }

    public void pasted()
    //------------------------------------------
    {
        // A copy stays set so it can be pasted again; a cut is cleared after its one paste.
        if (operation == CUT)
            clear();
    }

    //--------------------------------------------------------------------
    public void clear()
    //--------------------------------------------------------------------
    {
        treeNode = null;
        operation = NO_OPERATION;
    }
}
