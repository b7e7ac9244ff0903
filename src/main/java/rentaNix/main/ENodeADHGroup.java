package rentaNix.main;

import enode.common.generic.ENodeHelper;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** The ENodeADHGroup class is a named, ordered group of modules
*/
public class ENodeADHGroup
{
    private String name;
	/**
	 * Kept in the preorder order of the tree, because addModule inserts each module right after
	 * the nearest earlier group member.
	 */
	private final ArrayList <IENodeModule> moduleList = new ArrayList<IENodeModule>();

	//--------------------------------------------------------------------
	/** Create a new ADH group
	 * @param name the name of the new group
	 */
	ENodeADHGroup(String name)
	//--------------------------------------------------------------------
	{
        this.name = name;
	}


    /** Whether the group has the passed in module
     * @param module the module
     * @return true if is in group, false otherwise
     */
    boolean hasModule(IENodeModule module)
    //--------------------------------------------------------------------
    {
        return moduleList.contains(module);
    }

    /** Add the module to the group using the ENodeTree to get the
     * position of the module, so that the list keeps the order of the tree.
     * @param module the module to add
     * @param jTree the ENodeTree (as a JTree)
     */
    void addModule(IENodeModule module, JTree jTree)
    //--------------------------------------------------------------------
    {
        // Duplicates are not checked here, so a caller must first remove the module from this list
        // or it appears twice.
        int indexOfPreviousModule = -1;    // the index of the previous module in the list of modules, used afterwards to determine where to place the new module
        boolean foundParamaterModule = false;

        /* scan the tree from the root to find the index of the previous module
         * of this group, the scan stops when the module given as an argument is reached
         */
        Enumeration treeEnumeration = ((ENodeTreeNode) jTree.getModel().getRoot()).preorderEnumeration();
        // Preorder is the tree's top-to-bottom order. The index is overwritten at each group
        // member met before the module, so it ends as the nearest preceding one.
        while (!foundParamaterModule && treeEnumeration.hasMoreElements())
        {
            ENodeTreeNode nextTreeNode = (ENodeTreeNode) treeEnumeration.nextElement();
            if (nextTreeNode.isModule())
            {
                if (nextTreeNode.getENodeModule() == module)
                {
                    foundParamaterModule = true;
                }
                else
                {
                    if (moduleList.contains(nextTreeNode.getENodeModule()))
                        indexOfPreviousModule = moduleList.indexOf(nextTreeNode.getENodeModule());
                }
            }
        }

        // Example: list [A, C] and tree order A, B, C. Adding B finds A at index 0 and stops at B,
        // so B goes in at 1, giving [A, B, C]. With no earlier member the index stays -1 and the
        // module goes first. If the module is not in the tree, the scan runs to the end and it
        // lands after the last member found.
        moduleList.add(indexOfPreviousModule + 1, module);

    }

    boolean removeModule(IENodeModule module)
    //--------------------------------------------------------------------
    {
        return moduleList.remove(module);
    }

    //--------------------------------------------------------------------
    public String getName()
    //--------------------------------------------------------------------
    {
        return name;
    }


    //--------------------------------------------------------------------
    /** Sets the base name of the group
     */
    void setName(String name)
    //--------------------------------------------------------------------
    {
        this.name = name;
    }

    //--------------------------------------------------------------------
    public ArrayList <IENodeModule> getModuleList()
    //--------------------------------------------------------------------
    {
        // This is the live list, so changes made through it alter the group directly.
        return this.moduleList;
    }


    /** Return a JTree that is displayed when viewing this ADH group. The
     * filtered tree will be based on the original tree passed in.
     * @param originalJTree
     * @return a filtered tree
     */
    public JTree filterTree(JTree originalJTree)
    //----------------------------------------------------------------------------
    {
        // The model is replaced once the root is visited, so the default model of new JTree() is
        // never shown.
        JTree newJTree = new JTree();
        filterTree((ENodeTreeNode)originalJTree.getModel().getRoot(), null, newJTree, originalJTree);
        return newJTree;
    }

    /** Recursively filter the tree, adding the ENodeTreeNodes to the new JTree
     * if their ENodeModule is part of this ADH Group.
     * @param treeNode the original tree node
     * @param newParent the new parent node in the new tree
     * @param newJTree the new JTree
     * @param originalJTree the original JTree
     */
    public void filterTree(ENodeTreeNode treeNode, ENodeTreeNode newParent, JTree newJTree, JTree originalJTree)
    //----------------------------------------------------------------------------
    {
        // check that this module IS a module of this ADH Group, if it is not then do nothing (the new filtered tree will not have it)
        if ((treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) && (!getModuleList().contains(treeNode.getENodeModule())))
        {
            // Only device nodes are tested. A device outside the group is dropped with its whole
            // subtree, since its children are never visited. Other node types are always copied.
            return;
        }

        // A fresh node is built so the original tree keeps its structure. The copy keeps the type,
        // module, icon, custom name and base name.
        ENodeTreeNode filteredCopy = new ENodeTreeNode(treeNode.getCustomName(), treeNode.getIcon(), treeNode.getENodeTreeNodeType(), treeNode.getENodeModule());
        filteredCopy.setBaseName(treeNode.getBaseName());

        // if the root then need to set the model as this cannot be an add of a node
        if (treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ROOT)
        {
            // The root has no parent to be added to, so it becomes the model's root. Every other
            // node needs a non-null newParent, so the outer call must start at the root.
            newJTree.setModel(new DefaultTreeModel(filteredCopy));
            ENodeHelper.refuseCollapseRoot(newJTree);
        }
        else
         {
            newParent.add(filteredCopy);
        }

        // recurse down tree
        Enumeration children = treeNode.children();
        while (children.hasMoreElements())
        {
            ENodeTreeNode child = (ENodeTreeNode) children.nextElement();
            filterTree(child, filteredCopy, newJTree, originalJTree);
        }

        // fix up tree expanding and selection
        TreePath originalTreePath = new TreePath(treeNode.getPath());
        if (originalJTree.isExpanded(originalTreePath))
        {
            newJTree.expandPath(new TreePath(filteredCopy.getPath()));
        }

        // The selection is copied only when this node's path equals the original selection.
        // TreePath compares node by node.
        if ((originalJTree.getSelectionPath() != null))
        {
            if (originalJTree.getSelectionPath().equals(originalTreePath))
            {
                newJTree.setSelectionPath(new TreePath(filteredCopy.getPath()));
            }
        }
    }
}
