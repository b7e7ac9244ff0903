/*
 * Sample module standing in for the maker's device modules (not the real
 * module): the device "SE5901". The build jars it as modules/SampleDevice.jar
 * in the program's home; it is never on the program's own class path.
 */
package eNodeModuleImplementation;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.ENodeSerial;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventListener;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeDeviceProcessorType;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device module "SE5901" (sample). Its tree node holds the Ethernet port ETH1
 * (first: a discovered device's IP address goes to the first child) and the
 * serial port COM1; ADH applications are added under those ports. A
 * discovered device whose model name starts with "SE5901-" (e.g. "SE5901-E")
 * is added as this module. The device has no data points and writes no
 * configuration files of its own (the platform writes the device files).
 */
public class ENodeModule implements IENodeDeviceModule
{
    /** Module name: the part of a discovered device's model name before the first '-'. */
    static final String MODULE_NAME = "SE5901";

    /** Module version; projects saved by a module version below 260 are offered a re-save when loaded. */
    static final int MODULE_VERSION = 260;

    private static final String TAG_MODULE = "SampleDevice";
    private static final String TAG_PORTS = "Ports";

    private final ENodeModuleInformation information = ENodeModuleInformation.newDeviceInformation(
            MODULE_NAME, MODULE_VERSION, null, new ArrayList<>(List.of(ENodeDeviceProcessorType.ARM.name())));
    private final ENodeModuleEventHandler eventHandler = new ENodeModuleEventHandler();
    private final ENodeModuleMenus menus = new ENodeModuleMenus();
    private final ENodeTreeNode treeNode;
    private DevicePanel panel;

    /**
     * A new device with the ports ETH1 and COM1 at their default settings.
     */
    public ENodeModule()
    {
        treeNode = new ENodeTreeNode(MODULE_NAME, null, this);
        treeNode.add(new ENodeEthernet().getTreeNode());
        treeNode.add(new ENodeSerial().getTreeNode());
    }

    @Override
    public ENodeModuleInformation getENodeModuleInformation()
    {
        return information;
    }

    @Override
    public IENodeModuleRestrictions getDefaultModuleRestrictions()
    {
        return new Restrictions();
    }

    /**
     * @return null: the module has no restrictions to edit
     */
    @Override
    public JPanel getNewRestrictionsPanel(IENodeModuleRestrictions restrictions, boolean isLoggedInUser)
    {
        return null;
    }

    /**
     * @return an empty list: the device itself has no data points
     */
    @Override
    public ArrayList<AENodeDataPoint> getDataPoints()
    {
        return new ArrayList<>();
    }

    @Override
    public ENodeModuleMenus getMenus()
    {
        return menus;
    }

    @Override
    public ENodeTreeNode getTreeNode()
    {
        return treeNode;
    }

    /**
     * @return the device's place in the project tree (the platform lists
     * modules by it, e.g. when asking to move connected devices)
     */
    @Override
    public String toString()
    {
        return treeNode.getTreeLocationStringConcise();
    }

    @Override
    public JPanel getPanel()
    {
        if (panel == null)
        {
            panel = new DevicePanel(this);
        }
        panel.refresh();
        return panel;
    }

    @Override
    public void initialise()
    {
    }

    @Override
    public void addENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        eventHandler.addENodeModuleEventListener(listener);
    }

    @Override
    public void removeENodeModuleEventListener(ENodeModuleEventListener listener)
    {
        eventHandler.removeENodeModuleEventListener(listener);
    }

    /**
     * Saves the ports, each with the ADH applications below it.
     */
    @Override
    public Element saveToXMLElement(Document document, IENodeModuleConfigurer configurer)
    {
        Element element = document.createElement(TAG_MODULE);
        element.appendChild(configurer.saveChildren(treeNode, document, document.createElement(TAG_PORTS)));
        return element;
    }

    /**
     * Replaces the ports made by the constructor with the saved ports and the
     * ADH applications below them.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer)
    {
        treeNode.removeAllChildren();
        configurer.loadChildren(XMLHelper.getChildElementByTagName(element, TAG_PORTS), treeNode,
                ENodeEthernet.class, ENodeSerial.class);
    }

    @Override
    public void saveModuleSetting()
    {
    }

    @Override
    public void setModuleRestrictions(IENodeModuleRestrictions restrictions)
    {
    }

    @Override
    public void informDataPointChange(boolean accepted, ENodeModuleEvent event)
    {
    }

    @Override
    public IENodeModuleGlobalSettings getDefaultModuleGlobalSettings()
    {
        return new GlobalSettings();
    }

    @Override
    public void setModuleGlobalSettings(IENodeModuleGlobalSettings settings)
    {
    }

    @Override
    public void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation platformInformation, boolean firstTime, boolean isLoading)
    {
    }

    @Override
    public boolean shouldRejectMultipleMappingsOfSingleDataPoint()
    {
        return false;
    }

    /**
     * @return an empty list: the platform writes the device's files
     */
    @Override
    public ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation platformInformation)
    {
        return new ArrayList<>();
    }

    /**
     * Accepts ADH applications under its own ports (the platform checks the
     * port types the application allows and the number of applications a
     * port takes).
     */
    @Override
    public boolean getWillAcceptADHModule(IENodeModule module, ENodeTreeNode parentTreeNode)
    {
        return parentTreeNode == treeNode || parentTreeNode.getParent() == treeNode;
    }

    @Override
    public void informModuleAddedOrRemoved(IENodeModule module, ENodeTreeNode parentTreeNode, boolean added)
    {
        if (panel != null)
        {
            panel.refresh();
        }
    }

    /**
     * User restrictions of the module: it has none.
     */
    private static class Restrictions implements IENodeModuleRestrictions
    {
        @Override
        public Element saveToXMLElement(Document document)
        {
            return document.createElement("Restrictions");
        }

        @Override
        public void loadFromXMLElement(Element element)
        {
        }
    }

    /**
     * Global settings of the module: it has none.
     */
    private static class GlobalSettings implements IENodeModuleGlobalSettings
    {
        @Override
        public Element saveToXMLElement(Document document)
        {
            return document.createElement(TAG_MODULE);
        }

        @Override
        public void loadFromXMLElement(Element element)
        {
        }
    }
}
