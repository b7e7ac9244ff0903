package enode.common.interfac;

import enode.common.comport.ENodeEthernet;
import enode.common.generic.XMLHelper;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.util.ArrayList;
import java.util.function.Function;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Platform-side settings of one device: its number (device ID, unique in the
 * project), name, ports, timeouts, time-sync sources, the Ethernet channels
 * used for ADH traffic, external traffic and FTP, and the FTP login. All of it
 * goes into the device's configuration files.
 * <p>
 * Ethernet channels are ports found below the device's tree node; a channel
 * may also be a "custom" {@code ENodeEthernet} that is not in the tree (only
 * its IP address is saved). Saved channels and time-sync sources refer to
 * tree content, so they are resolved in
 * {@link #postModuleInitialise(IENodeModule, Function, boolean)}, once the
 * device's tree is complete.
 */
public class ENodeDeviceSettings
{
    private static final int DEFAULT_COMMAND_PORT = 20000;
    private static final int DEFAULT_CONSUMER_PORT = 20001;
    private static final int DEFAULT_STATUS_PORT = 20002;
    private static final int DEFAULT_DATABASE_PORT = 20003;

    private static final String TAG_DEVICE_ID = "deviceID";
    private static final String TAG_NAME = "name";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_CFE_TYPE = "CFEType";
    private static final String TAG_COMMAND_PORT = "commandPort";
    private static final String TAG_CONSUMER_PORT = "consumerPort";
    private static final String TAG_STATUS_PORT = "statusPort";
    private static final String TAG_DATABASE_PORT = "databasePort";
    private static final String TAG_COMMAND_TIMEOUT = "commandTimeout";
    private static final String TAG_COMMAND_ARBITRATION_TIMEOUT = "commandArbitrationTimeout";
    private static final String TAG_TIME_SYNC_ARBITRATION_TIMEOUT = "timeSyncArbitrationTimeout";
    private static final String TAG_CFE_STARTUP_TIME = "CFEStartupTime";
    private static final String TAG_LED = "LED";
    private static final String TAG_MAX_DATABASE_MESSAGES = "maxDatabaseMessages";
    private static final String TAG_TIME_SYNC_UTC = "timeSyncUTC";
    private static final String TAG_TIME_SYNC_SOURCES = "timeSyncSources";
    private static final String TAG_APPLICATION_ID = "applicationID";
    private static final String TAG_ADH_ETHERNET_CHANNEL = "adhEthernetChannel";
    private static final String TAG_EXTERNAL_ETHERNET_CHANNEL = "externalEthernetChannel";
    private static final String TAG_FTP_ETHERNET_CHANNEL = "ftpEthernetChannel";
    private static final String TAG_CHANNEL_PORT_INDEX = "port";
    private static final String TAG_CHANNEL_IP_ADDRESS = "ipAddress";
    private static final String TAG_FTP_LOGIN = "ftpLogin";
    private static final String TAG_FTP_USERNAME = "username";
    private static final String TAG_FTP_PASSWORD = "password";
    private static final String TAG_FTP_BASE_DIRECTORY = "baseDirectory";
    private static final String TAG_FTP_PORT = "port";

    private final IENodeDeviceModule device;
    private final ENodeFtpLoginInformation ftpLoginInformation = new ENodeFtpLoginInformation();
    private final ArrayList<IENodeModule> timeSyncSources = new ArrayList<>();

    private int deviceID;
    private String name;
    private String description;
    private int cfeType = 0;
    private int commandPort = DEFAULT_COMMAND_PORT;
    private int consumerPort = DEFAULT_CONSUMER_PORT;
    private int statusPort = DEFAULT_STATUS_PORT;
    private int databasePort = DEFAULT_DATABASE_PORT;
    private int commandTimeout = 5000;
    private int commandArbitrationTimeout = 10000;
    private int timeSyncArbitrationTimeout = 60000;
    private int cfeStartupTime = 30;
    private int led = 0;
    private int maxDatabaseMessages = 1000;
    private boolean timeSyncUTC = false;
    private ENodeEthernet adhEthernetChannel;
    private ENodeEthernet externalEthernetChannel;
    private ENodeEthernet ftpEthernetChannel;

    // Loaded but not yet resolved against the device's tree (see postModuleInitialise)
    private Element loadedAdhEthernetChannel;
    private Element loadedExternalEthernetChannel;
    private Element loadedFtpEthernetChannel;
    private ArrayList<Integer> loadedTimeSyncSourceIDs;

    /**
     * New settings for a device: the lowest device ID (from 1) that no other
     * device has, default ports and timeouts, and all Ethernet channels on the
     * device's first Ethernet port.
     *
     * @param device The device module
     * @param otherDeviceSettings The settings of the other devices of the
     * project
     */
    public ENodeDeviceSettings(IENodeDeviceModule device, ArrayList<ENodeDeviceSettings> otherDeviceSettings)
    {
        this.device = device;

        deviceID = 1;
        boolean idUsed = true;
        while (idUsed)
        {
            idUsed = false;
            for (ENodeDeviceSettings other : otherDeviceSettings)
            {
                if (other.deviceID == deviceID)
                {
                    idUsed = true;
                    deviceID++;
                    break;
                }
            }
        }

        ENodeModuleInformation information = device.getENodeModuleInformation();
        name = information.getMenuName() + " " + deviceID;
        description = information.getModuleID().getModuleName();

        ENodeEthernet firstEthernet = getFirstEthernetPort(getEthernetPorts());
        adhEthernetChannel = firstEthernet;
        externalEthernetChannel = firstEthernet;
        ftpEthernetChannel = firstEthernet;
    }

    /**
     * @return The device (CFE) number, unique in the project
     */
    public int getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(int deviceID)
    {
        this.deviceID = deviceID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getCFEType()
    {
        return cfeType;
    }

    public void setCFEType(int cfeType)
    {
        this.cfeType = cfeType;
    }

    public int getCommandPort()
    {
        return commandPort;
    }

    public void setCommandPort(int commandPort)
    {
        this.commandPort = commandPort;
    }

    public int getConsumerPort()
    {
        return consumerPort;
    }

    public void setConsumerPort(int consumerPort)
    {
        this.consumerPort = consumerPort;
    }

    public int getStatusPort()
    {
        return statusPort;
    }

    public void setStatusPort(int statusPort)
    {
        this.statusPort = statusPort;
    }

    public int getDatabasePort()
    {
        return databasePort;
    }

    public void setDatabasePort(int databasePort)
    {
        this.databasePort = databasePort;
    }

    public int getCommandTimeout()
    {
        return commandTimeout;
    }

    public void setCommandTimeout(int commandTimeout)
    {
        this.commandTimeout = commandTimeout;
    }

    public int getCommandArbitrationTimeout()
    {
        return commandArbitrationTimeout;
    }

    public void setCommandArbitrationTimeout(int commandArbitrationTimeout)
    {
        this.commandArbitrationTimeout = commandArbitrationTimeout;
    }

    public int getTimeSyncArbitrationTimeout()
    {
        return timeSyncArbitrationTimeout;
    }

    public void setTimeSyncArbitrationTimeout(int timeSyncArbitrationTimeout)
    {
        this.timeSyncArbitrationTimeout = timeSyncArbitrationTimeout;
    }

    public int getCFEStartupTime()
    {
        return cfeStartupTime;
    }

    public void setCFEStartupTime(int cfeStartupTime)
    {
        this.cfeStartupTime = cfeStartupTime;
    }

    public int getLED()
    {
        return led;
    }

    public void setLED(int led)
    {
        this.led = led;
    }

    public int getMaxDatabaseMessages()
    {
        return maxDatabaseMessages;
    }

    public void setMaxDatabaseMessages(int maxDatabaseMessages)
    {
        this.maxDatabaseMessages = maxDatabaseMessages;
    }

    /**
     * @return The ADH applications of this device that are time-sync sources,
     * in order of priority (the list itself; applications no longer below the
     * device are dropped from it)
     */
    public ArrayList<IENodeModule> getTimeSyncSources()
    {
        ENodeTreeNode deviceTreeNode = device.getTreeNode();
        timeSyncSources.removeIf(module -> !deviceTreeNode.isNodeDescendant(module.getTreeNode()));
        return timeSyncSources;
    }

    public boolean getTimeSyncUTC()
    {
        return timeSyncUTC;
    }

    public void setTimeSyncUTC(boolean timeSyncUTC)
    {
        this.timeSyncUTC = timeSyncUTC;
    }

    /**
     * @return The Ethernet channel of the ADH traffic, or null for none
     */
    public ENodeEthernet getAdhEthernetChannel()
    {
        return adhEthernetChannel;
    }

    public void setAdhEthernetChannel(ENodeEthernet channel)
    {
        this.adhEthernetChannel = channel;
    }

    /**
     * @return The external Ethernet channel, or null for none
     */
    public ENodeEthernet getExternalEthernetChannel()
    {
        return externalEthernetChannel;
    }

    public void setExternalEthernetChannel(ENodeEthernet channel)
    {
        this.externalEthernetChannel = channel;
    }

    /**
     * @return The Ethernet channel used for FTP and diagnostics, or null for
     * none
     */
    public ENodeEthernet getFtpEthernetChannel()
    {
        return ftpEthernetChannel;
    }

    /**
     * @param channel An Ethernet port of the device, a custom channel not in
     * the tree, or null for none
     */
    public void setFtpEthernetChannel(ENodeEthernet channel)
    {
        this.ftpEthernetChannel = channel;
    }

    /**
     * @return The FTP login of the device
     */
    public ENodeFtpLoginInformation getFtpLoginInformation()
    {
        return ftpLoginInformation;
    }

    /**
     * @param port A port number
     * @return true if the device's command, consumer, status or database port
     * is that port
     */
    public boolean usesPort(int port)
    {
        return port == commandPort || port == consumerPort || port == statusPort || port == databasePort;
    }

    /**
     * Called once the device module and everything below it are in the tree:
     * resolves loaded Ethernet channels and time-sync sources against the
     * tree, and puts channels that are not (or no longer) in the tree on the
     * first Ethernet port.
     *
     * @param module The device module
     * @param applicationIDFinder Gives the application ID of an ADH
     * application
     * @param isLoading true while the device is being loaded from a file
     */
    public void postModuleInitialise(IENodeModule module, Function<IENodeModule, Integer> applicationIDFinder, boolean isLoading)
    {
        ArrayList<ENodeEthernet> ports = getEthernetPorts();
        adhEthernetChannel = resolveChannel(loadedAdhEthernetChannel, adhEthernetChannel, ports);
        externalEthernetChannel = resolveChannel(loadedExternalEthernetChannel, externalEthernetChannel, ports);
        ftpEthernetChannel = resolveChannel(loadedFtpEthernetChannel, ftpEthernetChannel, ports);
        loadedAdhEthernetChannel = null;
        loadedExternalEthernetChannel = null;
        loadedFtpEthernetChannel = null;

        if (loadedTimeSyncSourceIDs != null)
        {
            ArrayList<ENodeTreeNode> applicationTreeNodes = module.getTreeNode().getDescendants(
                    treeNode -> treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION, false);
            timeSyncSources.clear();
            for (Integer applicationID : loadedTimeSyncSourceIDs)
            {
                for (ENodeTreeNode applicationTreeNode : applicationTreeNodes)
                {
                    IENodeModule application = applicationTreeNode.getENodeModule();
                    if (applicationID.equals(applicationIDFinder.apply(application)))
                    {
                        timeSyncSources.add(application);
                        break;
                    }
                }
            }
            loadedTimeSyncSourceIDs = null;
        }
    }

    /**
     * Save the settings into an element.
     *
     * @param document The document that creates the elements
     * @param element The element that receives the settings
     * @param applicationIDFinder Gives the application ID of an ADH
     * application (time-sync sources are saved by application ID)
     */
    public void saveToXMLElement(Document document, Element element, Function<IENodeModule, Integer> applicationIDFinder)
    {
        XMLHelper.addTextElement(document, element, TAG_DEVICE_ID, String.valueOf(deviceID));
        XMLHelper.addTextElement(document, element, TAG_NAME, name);
        XMLHelper.addTextElement(document, element, TAG_DESCRIPTION, description);
        XMLHelper.addTextElement(document, element, TAG_CFE_TYPE, String.valueOf(cfeType));
        XMLHelper.addTextElement(document, element, TAG_COMMAND_PORT, String.valueOf(commandPort));
        XMLHelper.addTextElement(document, element, TAG_CONSUMER_PORT, String.valueOf(consumerPort));
        XMLHelper.addTextElement(document, element, TAG_STATUS_PORT, String.valueOf(statusPort));
        XMLHelper.addTextElement(document, element, TAG_DATABASE_PORT, String.valueOf(databasePort));
        XMLHelper.addTextElement(document, element, TAG_COMMAND_TIMEOUT, String.valueOf(commandTimeout));
        XMLHelper.addTextElement(document, element, TAG_COMMAND_ARBITRATION_TIMEOUT, String.valueOf(commandArbitrationTimeout));
        XMLHelper.addTextElement(document, element, TAG_TIME_SYNC_ARBITRATION_TIMEOUT, String.valueOf(timeSyncArbitrationTimeout));
        XMLHelper.addTextElement(document, element, TAG_CFE_STARTUP_TIME, String.valueOf(cfeStartupTime));
        XMLHelper.addTextElement(document, element, TAG_LED, String.valueOf(led));
        XMLHelper.addTextElement(document, element, TAG_MAX_DATABASE_MESSAGES, String.valueOf(maxDatabaseMessages));
        XMLHelper.addTextElement(document, element, TAG_TIME_SYNC_UTC, String.valueOf(timeSyncUTC));

        Element eTimeSyncSources = (Element) element.appendChild(document.createElement(TAG_TIME_SYNC_SOURCES));
        for (IENodeModule source : getTimeSyncSources())
        {
            XMLHelper.addTextElement(document, eTimeSyncSources, TAG_APPLICATION_ID, String.valueOf(applicationIDFinder.apply(source)));
        }

        ArrayList<ENodeEthernet> ports = getEthernetPorts();
        saveChannel(document, element, TAG_ADH_ETHERNET_CHANNEL, adhEthernetChannel, ports);
        saveChannel(document, element, TAG_EXTERNAL_ETHERNET_CHANNEL, externalEthernetChannel, ports);
        saveChannel(document, element, TAG_FTP_ETHERNET_CHANNEL, ftpEthernetChannel, ports);

        Element eFtpLogin = (Element) element.appendChild(document.createElement(TAG_FTP_LOGIN));
        XMLHelper.addTextElement(document, eFtpLogin, TAG_FTP_USERNAME, ftpLoginInformation.getUsername());
        XMLHelper.addTextElement(document, eFtpLogin, TAG_FTP_PASSWORD, ftpLoginInformation.getPassword());
        XMLHelper.addTextElement(document, eFtpLogin, TAG_FTP_BASE_DIRECTORY, ftpLoginInformation.getBaseDirectory());
        XMLHelper.addTextElement(document, eFtpLogin, TAG_FTP_PORT, String.valueOf(ftpLoginInformation.getPort()));
    }

    /**
     * Load settings written by
     * {@link #saveToXMLElement(Document, Element, Function)}. The device ID is
     * taken over only when a whole project is loaded (a pasted device keeps
     * its new unique ID). Ethernet channels and time-sync sources are resolved
     * later, in {@link #postModuleInitialise(IENodeModule, Function, boolean)}.
     *
     * @param element The saved element
     * @param applicationIDFinder Gives the application ID of an ADH
     * application
     * @param configurer The configurer of the load
     */
    public void loadFromXMLElement(Element element, Function<IENodeModule, Integer> applicationIDFinder, IENodeModuleConfigurer configurer)
    {
        if (configurer.getIsLoadingProject())
        {
            deviceID = intOr(element, TAG_DEVICE_ID, deviceID);
        }
        name = textOr(element, TAG_NAME, name);
        description = textOr(element, TAG_DESCRIPTION, description);
        cfeType = intOr(element, TAG_CFE_TYPE, cfeType);
        commandPort = intOr(element, TAG_COMMAND_PORT, commandPort);
        consumerPort = intOr(element, TAG_CONSUMER_PORT, consumerPort);
        statusPort = intOr(element, TAG_STATUS_PORT, statusPort);
        databasePort = intOr(element, TAG_DATABASE_PORT, databasePort);
        commandTimeout = intOr(element, TAG_COMMAND_TIMEOUT, commandTimeout);
        commandArbitrationTimeout = intOr(element, TAG_COMMAND_ARBITRATION_TIMEOUT, commandArbitrationTimeout);
        timeSyncArbitrationTimeout = intOr(element, TAG_TIME_SYNC_ARBITRATION_TIMEOUT, timeSyncArbitrationTimeout);
        cfeStartupTime = intOr(element, TAG_CFE_STARTUP_TIME, cfeStartupTime);
        led = intOr(element, TAG_LED, led);
        maxDatabaseMessages = intOr(element, TAG_MAX_DATABASE_MESSAGES, maxDatabaseMessages);
        timeSyncUTC = Boolean.parseBoolean(textOr(element, TAG_TIME_SYNC_UTC, String.valueOf(timeSyncUTC)));

        Element eTimeSyncSources = XMLHelper.getChildElementByTagName(element, TAG_TIME_SYNC_SOURCES);
        if (eTimeSyncSources != null)
        {
            loadedTimeSyncSourceIDs = new ArrayList<>();
            for (String applicationID : XMLHelper.getTextElements(eTimeSyncSources, TAG_APPLICATION_ID))
            {
                loadedTimeSyncSourceIDs.add(Integer.valueOf(applicationID.trim()));
            }
        }

        loadedAdhEthernetChannel = XMLHelper.getChildElementByTagName(element, TAG_ADH_ETHERNET_CHANNEL);
        loadedExternalEthernetChannel = XMLHelper.getChildElementByTagName(element, TAG_EXTERNAL_ETHERNET_CHANNEL);
        loadedFtpEthernetChannel = XMLHelper.getChildElementByTagName(element, TAG_FTP_ETHERNET_CHANNEL);

        Element eFtpLogin = XMLHelper.getChildElementByTagName(element, TAG_FTP_LOGIN);
        if (eFtpLogin != null)
        {
            ftpLoginInformation.setUsername(textOr(eFtpLogin, TAG_FTP_USERNAME, ftpLoginInformation.getUsername()));
            ftpLoginInformation.setPassword(textOr(eFtpLogin, TAG_FTP_PASSWORD, ftpLoginInformation.getPassword()));
            ftpLoginInformation.setBaseDirectory(textOr(eFtpLogin, TAG_FTP_BASE_DIRECTORY, ftpLoginInformation.getBaseDirectory()));
            ftpLoginInformation.setPort(intOr(eFtpLogin, TAG_FTP_PORT, ftpLoginInformation.getPort()));
        }
    }

    /**
     * @return The Ethernet ports below the device's tree node, in tree order
     */
    private ArrayList<ENodeEthernet> getEthernetPorts()
    {
        ArrayList<ENodeEthernet> ports = new ArrayList<>();
        for (ENodeTreeNode treeNode : device.getTreeNode().getDescendants(
                node -> node.getENodeCommunicationPort() instanceof ENodeEthernet, false))
        {
            ports.add((ENodeEthernet) treeNode.getENodeCommunicationPort());
        }
        return ports;
    }

    private static ENodeEthernet getFirstEthernetPort(ArrayList<ENodeEthernet> ports)
    {
        return ports.isEmpty() ? null : ports.get(0);
    }

    /**
     * Save a channel as the index of its port (element "port"), as the IP
     * address of a custom channel (element "ipAddress"), or as an empty
     * element for none.
     */
    private static void saveChannel(Document document, Element element, String tagName, ENodeEthernet channel,
            ArrayList<ENodeEthernet> ports)
    {
        Element eChannel = (Element) element.appendChild(document.createElement(tagName));
        if (channel != null)
        {
            int index = ports.indexOf(channel);
            if (index >= 0)
            {
                XMLHelper.addTextElement(document, eChannel, TAG_CHANNEL_PORT_INDEX, String.valueOf(index));
            } else
            {
                XMLHelper.addTextElement(document, eChannel, TAG_CHANNEL_IP_ADDRESS, channel.getIpAddress());
            }
        }
    }

    /**
     * @param saved The channel element loaded, or null if none was loaded
     * @param current The channel now set
     * @param ports The device's Ethernet ports
     * @return The loaded channel if one was loaded; otherwise current if it is
     * one of the ports, else the first port (null if there is none)
     */
    private static ENodeEthernet resolveChannel(Element saved, ENodeEthernet current, ArrayList<ENodeEthernet> ports)
    {
        if (saved != null)
        {
            String index = XMLHelper.getTextElement(saved, TAG_CHANNEL_PORT_INDEX);
            if (index != null)
            {
                int portIndex = Integer.parseInt(index.trim());
                return portIndex < ports.size() ? ports.get(portIndex) : getFirstEthernetPort(ports);
            }
            String ipAddress = XMLHelper.getTextElement(saved, TAG_CHANNEL_IP_ADDRESS);
            if (ipAddress != null)
            {
                ENodeEthernet custom = new ENodeEthernet();
                custom.setIpAddress(ipAddress);
                return custom;
            }
            return null;
        }
        if (current != null && ports.contains(current))
        {
            return current;
        }
        return getFirstEthernetPort(ports);
    }

    private static String textOr(Element element, String tagName, String otherwise)
    {
        String text = XMLHelper.getTextElement(element, tagName);
        return text == null ? otherwise : text;
    }

    private static int intOr(Element element, String tagName, int otherwise)
    {
        String text = XMLHelper.getTextElement(element, tagName);
        return text == null ? otherwise : Integer.parseInt(text.trim());
    }
}
