package enode.common.comport;

import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A communication port (Ethernet or serial channel) of a device, shown in the project tree as a node
 * of type TREENODE_COMMUNICATION_PORT under the device node, with the ADH applications using it below.
 * <p>
 * Implementations need a public no-arg constructor: when a project is loaded the platform creates the
 * port from the class whose canonical name was saved, then calls {@link #loadFromXMLElement}.
 */
public interface IENodeCommunicationPort
{
    /**
     * @return the tree node of this port (always the same instance)
     */
    ENodeTreeNode getTreeNode();

    /**
     * @return the largest number of ADH applications allowed directly under this port
     */
    int getMaximumNumberOfChildren();

    /**
     * Restores the port settings saved by {@link #saveToXMLElement}.
     *
     * @param element    the PortSave element
     * @param configurer the platform's configurer
     */
    void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer);

    /**
     * Writes the port settings into the given element.
     *
     * @param document   the document being written
     * @param element    the new (empty) PortSave element
     * @param configurer the platform's configurer
     * @return the element
     */
    Element saveToXMLElement(Document document, Element element, IENodeModuleConfigurer configurer);

    /**
     * @return the menus merged into the main menu bar while the port node is selected, null if none
     */
    ENodeModuleMenus getMenus();

    /**
     * @return the settings panel shown while the port node is selected
     */
    JPanel getDefaultPanel();

    /**
     * @return the port name, e.g. "ETH1" or "COM1"; its first three characters give the kind of port
     */
    String getName();
}
