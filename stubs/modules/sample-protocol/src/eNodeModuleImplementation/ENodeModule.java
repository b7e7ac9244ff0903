/*
 * Sample module standing in for the maker's protocol (ADH application)
 * modules (not the real module): "Modbus". The build jars it as
 * modules/SampleProtocol.jar in the program's home; it is never on the
 * program's own class path.
 */
package eNodeModuleImplementation;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.ENodeSerial;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleDataPointAddEvent;
import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleEventType;
import enode.common.generic.ENodeLocaliser;
import enode.common.generic.ModuleBitEnum;
import enode.common.generic.ModulePortEnum;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ADH application module "Modbus" (sample). It sits under an Ethernet port
 * (Modbus TCP) or a serial port (Modbus RTU), as client/master (tree name
 * "Modbus (C)") or server/slave ("Modbus (S)"); the side is taken from
 * {@link ENodeLocaliser#getAutoClient()} when the module is created (the
 * platform sets it when it adds the protocols a discovered device reports)
 * and is saved with the module.
 * <p>
 * A new module creates a few data points (real points and references, data
 * and commands of several data types) and announces them with a
 * DATA_POINT_ADD event. Further references to other modules' points are asked
 * for with an ADD_DATA_POINT_MAPPING_REQUEST event (menu item or panel
 * button); the module keeps the references it is given. It writes the file
 * CFG/MODBUS_&lt;application ID&gt;.CFG listing its points.
 */
public class ENodeModule implements IENodeModule
{
    /** Module name: matches the protocol names "Modbus TCP Client/Server" and "Modbus RTU Master/Slave". */
    static final String MODULE_NAME = "Modbus";

    /** Module version; projects saved by a module version below 260 are offered a re-save when loaded. */
    static final int MODULE_VERSION = 260;

    private static final String BASE_NAME_CLIENT = "Modbus (C)";
    private static final String BASE_NAME_SERVER = "Modbus (S)";

    // Modbus function codes given to the real points
    private static final int FUNCTION_COIL = 1;
    private static final int FUNCTION_DISCRETE_INPUT = 2;
    private static final int FUNCTION_HOLDING_REGISTER = 3;
    private static final int FUNCTION_INPUT_REGISTER = 4;

    private static final String TAG_MODULE = "SampleModbus";
    private static final String TAG_CLIENT = "client";
    private static final String TAG_DATA_POINTS = "DataPoints";
    private static final String TAG_DATA_POINT = "DataPoint";

    private final ENodeModuleInformation information = ENodeModuleInformation.newADHApplicationInformation(
            MODULE_NAME, MODULE_VERSION, null,
            new ArrayList<>(List.of(ENodeEthernet.class.getName(), ENodeSerial.class.getName())),
            false, null, false);
    private final ENodeModuleEventHandler eventHandler = new ENodeModuleEventHandler();
    private final ENodeModuleMenus menus = new ENodeModuleMenus();
    private final ArrayList<AENodeDataPoint> dataPoints = new ArrayList<>();
    private final ENodeTreeNode treeNode;

    /** true for client/master, false for server/slave */
    private boolean client;

    /** true once the module was loaded from a saved element (it then keeps the saved points) */
    private boolean loaded = false;

    private ProtocolPanel panel;

    /**
     * A new module on the side {@link ENodeLocaliser#getAutoClient()} names.
     */
    public ENodeModule()
    {
        client = ENodeLocaliser.getAutoClient() == 1;
        treeNode = new ENodeTreeNode(getRoleBaseName(), null, this);
        applyRole();
        // the protocol bit depends on the kind of port the module is under
        treeNode.addENodeModuleEventListener(event ->
        {
            if (event.getEventType() == ENodeModuleEventType.TREE_NODE_PARENT_CHANGED)
            {
                updateModuleBitOffset();
            }
        });

        JMenuItem jMenuItemAddReferences = new JMenuItem("Add references...");
        jMenuItemAddReferences.addActionListener(ae -> requestNewReferences());
        menus.getMenus(true).add(jMenuItemAddReferences);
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
     * @return a copy of the list of the module's real points and references
     */
    @Override
    public ArrayList<AENodeDataPoint> getDataPoints()
    {
        return new ArrayList<>(dataPoints);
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

    @Override
    public JPanel getPanel()
    {
        if (panel == null)
        {
            panel = new ProtocolPanel(this);
        }
        panel.refresh();
        return panel;
    }

    /**
     * A new module (not loaded) creates its default data points and asks the
     * platform to add them.
     */
    @Override
    public void initialise()
    {
        updateModuleBitOffset();
        if (!loaded && dataPoints.isEmpty())
        {
            eventHandler.fireENodeModuleEvent(new ENodeModuleDataPointAddEvent(this, createDefaultDataPoints()));
        }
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
     * Saves the side and every data point (the platform writes the points and
     * the IDs of their mappings).
     */
    @Override
    public Element saveToXMLElement(Document document, IENodeModuleConfigurer configurer)
    {
        Element element = document.createElement(TAG_MODULE);
        XMLHelper.addTextElement(document, element, TAG_CLIENT, String.valueOf(client));
        Element elementDataPoints = (Element) element.appendChild(document.createElement(TAG_DATA_POINTS));
        for (AENodeDataPoint dataPoint : dataPoints)
        {
            Element elementDataPoint = (Element) elementDataPoints.appendChild(document.createElement(TAG_DATA_POINT));
            configurer.saveDataPoint(dataPoint, document, elementDataPoint);
        }
        return element;
    }

    /**
     * Loads the side and the data points; the platform gives the points their
     * IDs and restores their mappings once everything is loaded.
     */
    @Override
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer)
    {
        loaded = true;
        client = Boolean.parseBoolean(XMLHelper.getTextElement(element, TAG_CLIENT));
        applyRole();
        dataPoints.clear();
        for (Element elementDataPoint : XMLHelper.getElementChildren(XMLHelper.getChildElementByTagName(element, TAG_DATA_POINTS)))
        {
            dataPoints.add(configurer.loadDataPointSkeleton(elementDataPoint, this));
        }
    }

    @Override
    public void saveModuleSetting()
    {
    }

    @Override
    public void setModuleRestrictions(IENodeModuleRestrictions restrictions)
    {
    }

    /**
     * Keeps the points the platform accepted: added points and new
     * references are added to the module, removed points taken out.
     */
    @Override
    public void informDataPointChange(boolean accepted, ENodeModuleEvent event)
    {
        if (accepted)
        {
            switch (event.getEventType())
            {
                case DATA_POINT_ADD:
                    addDataPoints(((ENodeModuleDataPointAddEvent) event).getPointList());
                    break;
                case DATA_POINT_REMOVE:
                    dataPoints.removeAll(((ENodeModuleDataPointRemoveEvent) event).getPointList());
                    break;
                case ADD_DATA_POINT_MAPPING_REQUEST:
                    addDataPoints(((ENodeModuleDataPointAddMappingEvent) event).getNewReferences());
                    break;
                default:
                    break;
            }
        }
        if (panel != null)
        {
            panel.refresh();
        }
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
        updateModuleBitOffset();
    }

    /**
     * @return true: a real point is mapped to this module at most once
     */
    @Override
    public boolean shouldRejectMultipleMappingsOfSingleDataPoint()
    {
        return true;
    }

    /**
     * Writes CFG/MODBUS_&lt;application ID&gt;.CFG into the device's
     * configuration directory: a [MODBUS] section (name, protocol, port,
     * application ID and ports, number of points) and a [Point&lt;n&gt;]
     * section per data point with its ID (real points) or the ID of the point
     * it is mapped to (references).
     */
    @Override
    public ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation platformInformation)
    {
        ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
        updateModuleBitOffset();
        ENodeInformationADHApplication application = platformInformation.getENodeInformationADHApplication(this);
        File directory = new File(configurationDirectory, "CFG");
        directory.mkdirs();
        File file = new File(directory, "MODBUS_" + application.getApplicationID() + ".CFG");
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
        {
            writeLine(out, "[MODBUS]");
            writeLine(out, "Name=" + treeNode.getText());
            writeLine(out, "Protocol=" + information.moduleBitOffset);
            writeLine(out, "Port=" + (treeNode.getParent() == null ? "" : treeNode.getParent().getText()));
            writeLine(out, "ApplicationID=" + application.getApplicationID());
            writeLine(out, "CommandPort=" + application.getCommandPort());
            writeLine(out, "ConsumerPort=" + application.getConsumerPort());
            writeLine(out, "PointCount=" + dataPoints.size());
            int pointNumber = 0;
            for (AENodeDataPoint dataPoint : dataPoints)
            {
                pointNumber++;
                ENodeDataPointDataType dataType = dataPoint.getDataType();
                ENodeDataPointExchangeType exchangeType = dataPoint.getExchangeType();
                writeLine(out, "");
                writeLine(out, "[Point" + pointNumber + "]");
                writeLine(out, "Kind=" + (dataPoint.isRealPoint() ? "REAL" : "REFERENCE"));
                writeLine(out, "TagName=" + dataPoint.getTagName());
                writeLine(out, "Description=" + dataPoint.getDescription());
                writeLine(out, "ExchangeType=" + (exchangeType == null ? "" : exchangeType.name()));
                writeLine(out, "DataType=" + (dataType == null ? "" : dataType.name()));
                writeLine(out, "ObjectClass=" + (dataType == null ? "" : dataType.getBinaryObjectClass()));
                writeLine(out, "Range=" + dataPoint.getRange());
                if (dataPoint.isRealPoint())
                {
                    writeLine(out, "FunctionType=" + dataPoint.asRealPoint().getFunctiontype());
                    writeLine(out, "ID=" + dataPoint.asRealPoint().getPointIdentifier());
                }
                else
                {
                    String mappedID = dataPoint.asReference().getPointIdentifier();
                    writeLine(out, "MappedID=" + (mappedID == null ? "" : mappedID));
                }
            }
        }
        catch (IOException ex)
        {
            errorMessages.add(new ENodeErrorMessage("Failed to write " + file.getPath(), ex));
        }
        return errorMessages;
    }

    /**
     * Ask the platform to let the user pick data or command points of other
     * modules; the module gets a reference to each picked point.
     */
    void requestNewReferences()
    {
        eventHandler.fireENodeModuleEvent(new ENodeModuleDataPointAddMappingEvent(this,
                point -> point.isData() || point.isCommand()));
    }

    /**
     * Ask the platform to let the user edit the mappings of one of the
     * module's points.
     *
     * @param dataPoint a point of this module
     */
    void requestEditMapping(AENodeDataPoint dataPoint)
    {
        eventHandler.fireENodeModuleEvent(new ENodeModuleDataPointAddMappingEvent(this, dataPoint));
    }

    /**
     * Ask the platform to remove points of this module, once the user has confirmed
     * the login (the user may also refuse when other modules are mapped to them).
     *
     * @param points points of this module
     */
    void requestRemoveDataPoints(List<AENodeDataPoint> points)
    {
        ENodeModuleEvent login = new ENodeModuleEvent(this, ENodeModuleEventType.LOGIN, "Confirm your login to remove data points.");
        if (eventHandler.fireENodeModuleEvent(login).wasAccepted())
        {
            eventHandler.fireENodeModuleEvent(new ENodeModuleDataPointRemoveEvent(this, points, true));
        }
    }

    private void addDataPoints(List<? extends AENodeDataPoint> points)
    {
        for (AENodeDataPoint dataPoint : points)
        {
            if (!dataPoints.contains(dataPoint))
            {
                dataPoints.add(dataPoint);
            }
        }
    }

    private ArrayList<AENodeDataPoint> createDefaultDataPoints()
    {
        ArrayList<AENodeDataPoint> points = new ArrayList<>();
        points.add(newRealPoint("Breaker status", "Circuit breaker closed",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.SINGLE_BIT, FUNCTION_DISCRETE_INPUT));
        points.add(newRealPoint("Isolator position", "Isolator open, closed or in between",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.DOUBLE_BIT, FUNCTION_DISCRETE_INPUT));
        points.add(newRealPoint("Tap position", "Transformer tap position",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.UNSIGNED_16, FUNCTION_INPUT_REGISTER));
        points.add(newRealPoint("Active power", "Active power in W",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.SIGNED_32, FUNCTION_INPUT_REGISTER));
        points.add(newRealPoint("Voltage L1", "Phase L1 voltage in V",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.FLOAT_32, FUNCTION_INPUT_REGISTER));
        points.add(newRealPoint("Breaker control", "Open or close the circuit breaker",
                ENodeDataPointExchangeType.COMMAND_SINGLE_STAGE, ENodeDataPointDataType.SINGLE_BIT, FUNCTION_COIL));
        points.add(newRealPoint("Power setpoint", "Active power setpoint in W",
                ENodeDataPointExchangeType.COMMAND_SINGLE_STAGE, ENodeDataPointDataType.SIGNED_16, FUNCTION_HOLDING_REGISTER));
        points.add(new ENodeDataPointReference(this, "Remote alarm", "Alarm of another application",
                ENodeDataPointExchangeType.DATA, ENodeDataPointDataType.SINGLE_BIT));
        points.add(new ENodeDataPointReference(this, "Remote reset", "Reset command to another application",
                ENodeDataPointExchangeType.COMMAND_SINGLE_STAGE, ENodeDataPointDataType.SINGLE_BIT));
        return points;
    }

    private ENodeDataPoint newRealPoint(String tagName, String description, ENodeDataPointExchangeType exchangeType,
            ENodeDataPointDataType dataType, int functionType)
    {
        ENodeDataPoint dataPoint = new ENodeDataPoint(this, tagName, description, exchangeType, dataType, 1);
        dataPoint.setFunctiontype(functionType);
        return dataPoint;
    }

    private String getRoleBaseName()
    {
        return client ? BASE_NAME_CLIENT : BASE_NAME_SERVER;
    }

    /**
     * Give the tree node the side's base name, the information the side's
     * command port and protocol bit.
     */
    private void applyRole()
    {
        treeNode.setBaseName(getRoleBaseName());
        ModulePortEnum commandPort = client ? ModulePortEnum.MODULE_PORT_COMMAND_MODBUS_C : ModulePortEnum.MODULE_PORT_COMMAND_MODBUS_S;
        information.setCommandPort(commandPort.toBinary());
        updateModuleBitOffset();
    }

    /**
     * Set the protocol bit: Modbus RTU under a serial port, Modbus TCP
     * otherwise, on the module's side.
     */
    private void updateModuleBitOffset()
    {
        ENodeTreeNode parent = treeNode.getParent();
        if (parent != null && parent.getENodeCommunicationPort() instanceof ENodeSerial)
        {
            information.moduleBitOffset = client ? ModuleBitEnum.MODBUS_RTU_MASTER : ModuleBitEnum.MODBUS_RTU_SLAVE;
        }
        else
        {
            information.moduleBitOffset = client ? ModuleBitEnum.MODBUS_TCP_CLIENT : ModuleBitEnum.MODBUS_TCP_SERVER;
        }
    }

    private static void writeLine(Writer out, String line) throws IOException
    {
        out.write(line);
        out.write("\r\n");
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
