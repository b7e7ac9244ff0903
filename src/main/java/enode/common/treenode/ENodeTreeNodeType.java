package enode.common.treenode;

/**
 * The kind of a node in the project tree. The constant names are persisted in project files
 * (attribute "type" of a TreeNode element) and read back with valueOf, so they must not change.
 */
public enum ENodeTreeNodeType
{
    /** The project itself (top of the tree). */
    TREENODE_ROOT,
    /** A user group holding devices and further groups. */
    TREENODE_GROUP,
    /** A device module. */
    TREENODE_DEVICE,
    /** A communication port (Ethernet or serial channel) of a device. */
    TREENODE_COMMUNICATION_PORT,
    /** An ADH (protocol) application module. */
    TREENODE_ADH_APPLICATION;
}
