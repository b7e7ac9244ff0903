package enode.common.interfac;

import enode.common.treenode.ENodeTreeNode;

/**
 * A plug-in module that is a device. Its tree node has the type
 * {@code TREENODE_DEVICE}; its communication ports and ADH applications are
 * tree nodes below it.
 */
public interface IENodeDeviceModule extends IENodeModule
{
    /**
     * Let the device decide whether an ADH application may be added below one
     * of its tree nodes.
     *
     * @param module The ADH application to add
     * @param parentTreeNode The tree node of this device under which the
     * module would be added (the device node or one of its ports)
     * @return true if the device accepts the module there
     */
    boolean getWillAcceptADHModule(IENodeModule module, ENodeTreeNode parentTreeNode);

    /**
     * Tell the device that an ADH application was added below it or removed.
     *
     * @param module The ADH application
     * @param parentTreeNode The tree node of this device that is (or was) its
     * parent
     * @param added true if added, false if removed
     */
    void informModuleAddedOrRemoved(IENodeModule module, ENodeTreeNode parentTreeNode, boolean added);
}
