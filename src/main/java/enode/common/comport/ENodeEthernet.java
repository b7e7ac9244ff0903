package enode.common.comport;

import enode.common.comport.GUI.ENodeEthernetDefaultPanel;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An Ethernet channel of a device: IPv4 address, subnet mask, gateway and DHCP use.
 * <p>
 * A device module creates its channels with {@link #ENodeEthernet()}, names them with
 * {@link #setName(String)} ("ETH1", "ETH2" ...) and adds {@link #getTreeNode()} under its own tree node.
 */
public class ENodeEthernet implements IENodeCommunicationPort
{
    // settings of a new channel (on this machine until the user or discovery gives the device's address)
    private static final String DEFAULT_NAME = "ETH1";
    /**
     * These defaults also apply on load to each tag the saved element lacks, so they define what
     * an older or partial project opens with.
     */
    private static final String DEFAULT_IP_ADDRESS = "127.0.0.1";
    private static final String DEFAULT_SUBNET_MASK = "255.255.255.0";
    private static final String DEFAULT_GATEWAY = "0.0.0.0";
    /**
     * Up to 8 ADH applications may sit directly under an Ethernet port. A serial port allows only
     * 1.
     */
    private static final int MAXIMUM_NUMBER_OF_CHILDREN = 8;

    /**
     * These tag names are the save format. Renaming one makes existing projects load that setting
     * as its default.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_IP_ADDRESS = "ipAddress";
    private static final String TAG_SUBNET_MASK = "subnetMask";
    private static final String TAG_GATEWAY = "gateway";
    private static final String TAG_USE_DHCP = "useDHCP";

    private final ENodeTreeNode treeNode;
    private String name = DEFAULT_NAME;
    private String ipAddress = DEFAULT_IP_ADDRESS;
    private String subnetMask = DEFAULT_SUBNET_MASK;
    private String gateway = DEFAULT_GATEWAY;
    private boolean useDHCP = false;
    private ENodeEthernetDefaultPanel defaultPanel;

    /**
     * New channel named "ETH1" with the default settings (static address, no gateway).
     */
    public ENodeEthernet()
    {
        // The node gets its base name at once, so a new channel shows "ETH1" in the tree before
        // any load or setName call.
        treeNode = new ENodeTreeNode("", null, this);
        treeNode.setBaseName(name);
    }

    /**
     * @return the IPv4 address as text
     */
    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ip)
    {
        this.ipAddress = ip;
    }

    /**
     * @return the subnet mask as text
     */
    public String getSubnetMask()
    {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask)
    {
        this.subnetMask = subnetMask;
    }

    /**
     * @return the gateway as text
     */
    public String getGateway()
    {
        return gateway;
    }

    public void setGateway(String gateway)
    {
        this.gateway = gateway;
    }

    /**
     * @return true if the channel gets its address by DHCP
     */
    public boolean isUseDHCP()
    {
        return useDHCP;
    }

    public void setUseDHCP(boolean useDHCP)
    {
        this.useDHCP = useDHCP;
    }

    @Override
    public ENodeTreeNode getTreeNode()
    {
        return treeNode;
    }

    @Override
    public int getMaximumNumberOfChildren()
    {
        return MAXIMUM_NUMBER_OF_CHILDREN;
    }

    @Override
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer)
    {
        // This goes through setName, not the field, so the tree node's base name follows the
        // loaded name.
        setName(textOrDefault(element, TAG_NAME, DEFAULT_NAME));
        ipAddress = textOrDefault(element, TAG_IP_ADDRESS, DEFAULT_IP_ADDRESS);
        subnetMask = textOrDefault(element, TAG_SUBNET_MASK, DEFAULT_SUBNET_MASK);
        gateway = textOrDefault(element, TAG_GATEWAY, DEFAULT_GATEWAY);
        // Any text other than "true" (in any letter case) gives false, including a misspelt value.
        useDHCP = Boolean.parseBoolean(textOrDefault(element, TAG_USE_DHCP, "false"));
    }

    @Override
    public Element saveToXMLElement(Document document, Element element, IENodeModuleConfigurer configurer)
    {
        // Write the same tags that loadFromXMLElement reads. A tag left out here comes back as its
        // default on the next load.
        XMLHelper.addTextElement(document, element, TAG_NAME, name);
        XMLHelper.addTextElement(document, element, TAG_IP_ADDRESS, ipAddress);
        XMLHelper.addTextElement(document, element, TAG_SUBNET_MASK, subnetMask);
        XMLHelper.addTextElement(document, element, TAG_GATEWAY, gateway);
        XMLHelper.addTextElement(document, element, TAG_USE_DHCP, String.valueOf(useDHCP));
        return element;
    }

    /**
     * @return null: an Ethernet channel adds no menus
     */
    @Override
    public ENodeModuleMenus getMenus()
    {
        return null;
    }

    /**
     * @return the panel editing this channel (the same panel every call)
     */
    @Override
    public JPanel getDefaultPanel()
    {
        // The panel is created once, on first request. It rereads the settings whenever it is
        // shown again.
        if (defaultPanel == null)
        {
            defaultPanel = new ENodeEthernetDefaultPanel(this);
        }
        return defaultPanel;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Names the channel (e.g. "ETH2"); the name is also the base name of its tree node.
     *
     * @param name the name, at least three characters starting with "ETH"
     */
    public void setName(String name)
    {
        // Always rename through here, so the field and the tree node's base name stay equal.
        this.name = name;
        treeNode.setBaseName(name);
    }

    private static String textOrDefault(Element element, String tagName, String defaultValue)
    {
        String text = XMLHelper.getTextElement(element, tagName);
        // Only a null text falls back to the default. Any other text, even empty, is kept as it
        // stands.
        return text == null ? defaultValue : text;
    }
}
