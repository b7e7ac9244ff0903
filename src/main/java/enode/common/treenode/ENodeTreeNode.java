package enode.common.treenode;

import enode.common.comport.IENodeCommunicationPort;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleEventType;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.usermessage.ENodeUserMessageHandler;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the project tree: the root (project), a group, a device, a communication port or an
 * ADH application. Module nodes carry their module, port nodes their communication port.
 * <p>
 * The text shown in the tree is the custom (user given) name when one is set, otherwise the base
 * name (given by the module or port). Listeners registered here receive the events whose source is
 * this node; the node's module has its own listeners.
 */
public class ENodeTreeNode extends DefaultMutableTreeNode
{
    private static final String LOCATION_SEPARATOR = "/";

    private final ENodeTreeNodeType eNodeTreeNodeType;
    private final Image icon;
    private final IENodeCommunicationPort eNodeCommunicationPort;
    private final CopyOnWriteArrayList<ENodeModuleEventListener> listeners = new CopyOnWriteArrayList<ENodeModuleEventListener>();
    private IENodeModule eNodeModule;
    private String customName;
    private String baseName = "";
    private boolean visible = true;
    private ENodeUserMessageHandler eNodeUserMessageHandler;

    /**
     * Node for a module: a device node if the module is a device, otherwise an ADH application node.
     *
     * @param name   the custom name ("" for none)
     * @param icon   the icon shown in the tree (may be null)
     * @param module the module owning the node
     */
    public ENodeTreeNode(String name, Image icon, IENodeModule module)
    {
        // The module must not be null; its information alone decides between a device node and an
        // ADH application node.
        this(name, icon, module.getENodeModuleInformation().isDevice()
                ? ENodeTreeNodeType.TREENODE_DEVICE
                : ENodeTreeNodeType.TREENODE_ADH_APPLICATION, module);
    }

    /**
     * Node of the given type without a module (root or group).
     *
     * @param name the custom name ("" for none)
     * @param icon the icon shown in the tree (may be null)
     * @param type the node type
     */
    public ENodeTreeNode(String name, Image icon, ENodeTreeNodeType type)
    {
        this(name, icon, type, null);
    }

    /**
     * Node with every property given (used to copy a node).
     *
     * @param name   the custom name ("" for none)
     * @param icon   the icon shown in the tree (may be null)
     * @param type   the node type
     * @param module the module of a module node, null otherwise
     */
    public ENodeTreeNode(String name, Image icon, ENodeTreeNodeType type, IENodeModule module)
    {
        this(name, icon, type, module, null);
    }

    /**
     * Node of type {@link ENodeTreeNodeType#TREENODE_COMMUNICATION_PORT} for a port; its base name
     * is the port name. Ports create their own node with this constructor.
     *
     * @param name the custom name ("" for none)
     * @param icon the icon shown in the tree (may be null)
     * @param port the port owning the node
     */
    public ENodeTreeNode(String name, Image icon, IENodeCommunicationPort port)
    {
        this(name, icon, ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT, null, port);
    }

    private ENodeTreeNode(String name, Image icon, ENodeTreeNodeType type, IENodeModule module,
            IENodeCommunicationPort port)
    {
        super();
        // Null becomes "", so getText can call isEmpty on customName without a null check.
        this.customName = (name == null ? "" : name);
        this.icon = icon;
        this.eNodeTreeNodeType = type;
        this.eNodeModule = module;
        this.eNodeCommunicationPort = port;
    }

    /**
     * Every parent must itself be an ENodeTreeNode, or this cast throws ClassCastException.
     */
    @Override
    public ENodeTreeNode getParent()
    {
        return (ENodeTreeNode) super.getParent();
    }

    /**
     * Sets the parent; when the node is placed under a new parent, TREE_NODE_PARENT_CHANGED is fired
     * on this node and TREE_NODE_LOCATION_CHANGED on its descendants.
     */
    @Override
    public void setParent(MutableTreeNode newParent)
    {
        // Read before super.setParent replaces it, so the change can be detected.
        TreeNode oldParent = super.getParent();
        super.setParent(newParent);
        // Removal (a null parent) and setting the same parent again fire nothing;
        // DefaultMutableTreeNode.insert detaches the child first, so each insert fires, even
        // within the same parent.
        if (newParent != null && newParent != oldParent)
        {
            fireEvent(ENodeModuleEventType.TREE_NODE_PARENT_CHANGED);
            // Self is excluded because this node has just received TREE_NODE_PARENT_CHANGED.
            for (ENodeTreeNode descendant : getDescendants(treeNode -> true, false))
            {
                descendant.fireEvent(ENodeModuleEventType.TREE_NODE_LOCATION_CHANGED);
            }
        }
    }

    /**
     * The nearest ancestor accepted by the filter.
     *
     * @param filter      accepts the wanted node
     * @param includeSelf whether this node itself is considered first
     * @return the ancestor or null if none is accepted
     */
    public ENodeTreeNode getAncestor(Function<ENodeTreeNode, Boolean> filter, boolean includeSelf)
    {
        ENodeTreeNode treeNode = includeSelf ? this : getParent();
        while (treeNode != null)
        {
            // Comparing with Boolean.TRUE treats a null result from the filter as "not accepted".
            if (Boolean.TRUE.equals(filter.apply(treeNode)))
            {
                return treeNode;
            }
            // Climbs until the root, whose parent is null, so the loop always ends with null when
            // nothing matches.
            treeNode = treeNode.getParent();
        }
        return null;
    }

    public ENodeTreeNodeType getENodeTreeNodeType()
    {
        return eNodeTreeNodeType;
    }

    /**
     * @return the module of a module node, null for other nodes
     */
    public IENodeModule getENodeModule()
    {
        return eNodeModule;
    }

    public void setENodeModule(IENodeModule module)
    {
        this.eNodeModule = module;
    }

    /**
     * @return the port of a communication port node, null for other nodes
     */
    public IENodeCommunicationPort getENodeCommunicationPort()
    {
        return eNodeCommunicationPort;
    }

    /**
     * @return true for device and ADH application nodes
     */
    public boolean isModule()
    {
        return eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_DEVICE
                || eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_ADH_APPLICATION;
    }

    public boolean isGroup()
    {
        return eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_GROUP;
    }

    /**
     * @return the user given name, "" if none
     */
    public String getCustomName()
    {
        return customName;
    }

    public void setCustomName(String name)
    {
        String newName = (name == null ? "" : name);
        // Null and "" count as the same name, and setting an unchanged name fires no event.
        if (!newName.equals(customName))
        {
            customName = newName;
            // Every location text below this node includes this name, so the whole subtree is
            // told, this node included.
            fireLocationTextChanged();
        }
    }

    /**
     * @return the name given by the module or port, "" if none
     */
    public String getBaseName()
    {
        return baseName;
    }

    public void setBaseName(String name)
    {
        String newName = (name == null ? "" : name);
        if (!newName.equals(baseName))
        {
            baseName = newName;
            fireLocationTextChanged();
        }
    }

    /**
     * @return the text shown in the tree: the custom name if set, otherwise the base name
     */
    public String getText()
    {
        // An empty custom name falls back to the base name, so clearing the custom name shows the
        // base name again.
        return customName.isEmpty() ? baseName : customName;
    }

    @Override
    public String toString()
    {
        return getText();
    }

    public Image getIcon()
    {
        return icon;
    }

    /**
     * @return false if the node is hidden in the tree
     */
    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @return the children of this node, in order
     */
    public ArrayList<ENodeTreeNode> childrenList()
    {
        ArrayList<ENodeTreeNode> childrenList = new ArrayList<ENodeTreeNode>();
        Enumeration<TreeNode> childrenEnumeration = children();
        while (childrenEnumeration.hasMoreElements())
        {
            // Children must be ENodeTreeNodes, or this cast throws ClassCastException.
            childrenList.add((ENodeTreeNode) childrenEnumeration.nextElement());
        }
        return childrenList;
    }

    /**
     * All nodes of the subtree below this node (pre-order) accepted by the filter.
     *
     * @param filter      accepts the wanted nodes
     * @param includeSelf whether this node itself is considered
     * @return the accepted nodes
     */
    public ArrayList<ENodeTreeNode> getDescendants(Function<ENodeTreeNode, Boolean> filter, boolean includeSelf)
    {
        ArrayList<ENodeTreeNode> descendants = new ArrayList<ENodeTreeNode>();
        Enumeration<TreeNode> preorder = preorderEnumeration();
        while (preorder.hasMoreElements())
        {
            ENodeTreeNode treeNode = (ENodeTreeNode) preorder.nextElement();
            // This node comes first in pre-order and is skipped here unless includeSelf is true; a
            // null filter result counts as rejected.
            if ((includeSelf || treeNode != this) && Boolean.TRUE.equals(filter.apply(treeNode)))
            {
                descendants.add(treeNode);
            }
        }
        return descendants;
    }

    /**
     * Short location of the node: the texts of the device, port and ADH application nodes on the path
     * to this node, e.g. "Device (1)/ETH1/Modbus (C) (1)". Root and group nodes give their own text.
     *
     * @return the location text
     */
    public String getTreeLocationStringConcise()
    {
        StringBuilder location = new StringBuilder();
        for (TreeNode pathNode : getPath())
        {
            ENodeTreeNode treeNode = (ENodeTreeNode) pathNode;
            // Root and group nodes are skipped, e.g. Project/Group/Device (1)/ETH1 gives "Device
            // (1)/ETH1".
            if (treeNode.eNodeTreeNodeType != ENodeTreeNodeType.TREENODE_ROOT
                    && treeNode.eNodeTreeNodeType != ENodeTreeNodeType.TREENODE_GROUP)
            {
                if (location.length() > 0)
                {
                    location.append(LOCATION_SEPARATOR);
                }
                location.append(treeNode.getText());
            }
        }
        // Empty only when the path holds nothing but root and group nodes, i.e. for a root or
        // group node itself.
        return location.length() == 0 ? getText() : location.toString();
    }

    /**
     * Full location of the node: the texts of all nodes from the top of the tree to this node,
     * e.g. "Project/Group/Device (1)/ETH1/Modbus (C) (1)".
     *
     * @return the location text
     */
    public String getTreeLocationStringFull()
    {
        StringBuilder location = new StringBuilder();
        for (TreeNode pathNode : getPath())
        {
            if (location.length() > 0)
            {
                location.append(LOCATION_SEPARATOR);
            }
            location.append(((ENodeTreeNode) pathNode).getText());
        }
        return location.toString();
    }

    /**
     * @return whether the node may be renamed; null leaves it to the platform's default for the node type
     */
    public Boolean isHasRenameMenu()
    {
        return null;
    }

    /**
     * @return whether the node may be deleted; null leaves it to the platform's default for the node type
     */
    public Boolean isHasDeleteMenu()
    {
        return null;
    }

    /**
     * The extra popup menu items of this node: the menus of its module or port, empty if it has none.
     *
     * @return the menus, never null
     */
    public ENodeModuleMenus getPopupMenuItems()
    {
        ENodeModuleMenus menus = null;
        if (eNodeModule != null)
        {
            menus = eNodeModule.getMenus();
        }
        else if (eNodeCommunicationPort != null)
        {
            menus = eNodeCommunicationPort.getMenus();
        }
        // A module takes precedence over a port, and a missing or null menu set becomes an empty
        // one, so callers need no null check.
        return menus == null ? new ENodeModuleMenus() : menus;
    }

    /**
     * @return the handler of the user messages shown for this node (one per node)
     */
    public ENodeUserMessageHandler getENodeUserMessageHandler()
    {
        // Created on first use; the same handler is returned afterwards, so messages added through
        // it stay with the node.
        if (eNodeUserMessageHandler == null)
        {
            eNodeUserMessageHandler = new ENodeUserMessageHandler();
        }
        return eNodeUserMessageHandler;
    }

    /**
     * @return the device module of this node or of its nearest device ancestor, null if none
     */
    public IENodeDeviceModule getDeviceAncestor()
    {
        // includeSelf is true, so a device node gives its own module; a device node whose module
        // is not an IENodeDeviceModule gives null.
        ENodeTreeNode deviceNode = getAncestor(treeNode -> treeNode.eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_DEVICE, true);
        if (deviceNode != null && deviceNode.eNodeModule instanceof IENodeDeviceModule)
        {
            return (IENodeDeviceModule) deviceNode.eNodeModule;
        }
        return null;
    }

    public void addENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        // Adding the same listener twice registers it only once, so each event reaches it only
        // once.
        listeners.addIfAbsent(listener);
    }

    public void removeENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that this node is being deleted (TREE_NODE_DELETED).
     */
    public void triggerNodeDelete()
    {
        fireEvent(ENodeModuleEventType.TREE_NODE_DELETED);
    }

    /**
     * Tells the listeners that this node was selected in the tree (TREE_NODE_SELECTED).
     */
    public void triggerNodeSelected()
    {
        fireEvent(ENodeModuleEventType.TREE_NODE_SELECTED);
    }

    /**
     * Tells the listeners that this node was deselected in the tree (TREE_NODE_UNSELECTED).
     */
    public void triggerNodeUnselected()
    {
        fireEvent(ENodeModuleEventType.TREE_NODE_UNSELECTED);
    }

    /**
     * Asks the listeners for the popup menu of this node (TREE_NODE_POPUP_MENU_REQUEST); the mouse
     * event is the first additional object.
     *
     * @param e the mouse event that requested the menu
     */
    public void triggerPopupMenuRequestEvent(MouseEvent e)
    {
        fireEvent(ENodeModuleEventType.TREE_NODE_POPUP_MENU_REQUEST, e);
    }

    /**
     * Asks the listeners to update the tree below this node (TREE_UPDATE).
     */
    public void triggerTreeUpdate()
    {
        fireEvent(ENodeModuleEventType.TREE_UPDATE);
    }

    private void fireLocationTextChanged()
    {
        for (ENodeTreeNode treeNode : getDescendants(treeNode -> true, true))
        {
            treeNode.fireEvent(ENodeModuleEventType.TREE_NODE_LOCATION_TEXT_CHANGED);
        }
    }

    private void fireEvent(ENodeModuleEventType type, Object... additionalObjects)
    {
        // Skips building an event when nobody listens, which matters when a rename fires once for
        // every node of a subtree.
        if (listeners.isEmpty())
        {
            return;
        }
        ENodeModuleEvent event = new ENodeModuleEvent(this, type, additionalObjects);
        // The copy-on-write list lets a listener add or remove listeners during dispatch; this
        // loop still sees the list as it was when the loop started.
        for (ENodeModuleEventListener listener : listeners)
        {
            listener.ENodeModuleEventOccured(event);
        }
    }
}
