/*
 * Holds the settings of a diagnostics module: a diagnostic port number and a communication link
 * type. Otherwise it reports no data points, menus, panel or configuration files to its callers.
 * Module information and a hidden tree node are built once in the constructor. On the first
 * settings notification of a new project, it fills in the application name, description and ports,
 * and sets the defaults through the setters, which notify property-change listeners. The two
 * settings round-trip as text child elements through saveToXMLElement and loadFromXMLElement;
 * loading writes the fields directly, so it raises no change events.
 */
package rentaNix.configuration;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventListener;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeDeviceProcessorType;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ENodeDiagnosticApplication implements IENodeModule {

    /**
     * Used as the module name, as the tree node label, and as the XML element name written by both
     * saveToXMLElement and DiagnosticGlobalSettings.
     */
    private final String name = "Diagnostics";
    private final int version = 1;
    private final Image icon = null;
    private final ENodeTreeNode treeNode;
    private final ENodeModuleInformation eNodeModuleInformation;
    private final ENodeModuleEventHandler eNodeModuleEventHandler;
    /**
     * Starts at 3100, the same value informENodeDesignerSettingsChanged sets for a new project.
     */
    private int diagnosticPort = 3100;
    /**
     * Starts null. The setter ignores null, so only loadFromXMLElement can replace a set value,
     * and its valueOf throws rather than yielding null.
     */
    private CommunicationLinkType communicationLinkType;
    /**
     * Each property name doubles as an event name and as an XML child tag, so renaming one stops
     * saved projects from loading.
     */
    public static final String PROP_COMMUNICATIONLINKTYPE = "communicationLinkType";
    public static final String PROP_DIAGNOSTICPORT = "diagnosticPort";

    public ENodeDiagnosticApplication() {
        ArrayList<String> processorTypes = ENodeDeviceProcessorType.getAllNames();
        // The information is built once from the name, the version, the null icon and every name
        // ENodeDeviceProcessorType reports.
        eNodeModuleInformation = ENodeModuleInformation.newADHApplicationInformation(name, version, icon, new ArrayList<String>(), true, processorTypes, false);
        eNodeModuleEventHandler = new ENodeModuleEventHandler();
        treeNode = new ENodeTreeNode(name, icon, this);
        // The tree node exists for getTreeNode but is hidden from view.
        treeNode.setVisible(false);
    }

    public void getAllPoints(ArrayList<ArrayList<String>> points) {
    }

    @Override
    public ArrayList<AENodeDataPoint> getDataPoints() {
        return new ArrayList<AENodeDataPoint>();
    }

    @Override
    public ENodeModuleMenus getMenus() {
        return new ENodeModuleMenus();
    }

    @Override
    public ENodeTreeNode getTreeNode() {
        return treeNode;
    }

    @Override
    public JPanel getPanel() {
        return null;
    }

    @Override
    public void initialise() {
    }

    @Override
    public ENodeModuleInformation getENodeModuleInformation() {
        return eNodeModuleInformation;
    }

    @Override
    public void addENodeModuleEventListener(ENodeModuleEventListener e) {
        eNodeModuleEventHandler.addENodeModuleEventListener(e);
    }

    @Override
    public void removeENodeModuleEventListener(ENodeModuleEventListener e) {
        eNodeModuleEventHandler.removeENodeModuleEventListener(e);
    }

    @Override
    public org.w3c.dom.Element saveToXMLElement(org.w3c.dom.Document document, IENodeModuleConfigurer eNodeModuleConfigurer) {
        // For port 3100 and ETHERNET_OR_USB this yields a Diagnostics element with a
        // diagnosticPort child holding "3100" and a communicationLinkType child holding
        // "ETHERNET_OR_USB".
        Element element = document.createElement(name);
        XMLHelper.addTextElement(document, element, PROP_DIAGNOSTICPORT, diagnosticPort + "");
        XMLHelper.addTextElement(document, element, PROP_COMMUNICATIONLINKTYPE, communicationLinkType.name());
        return element;
    }

    @Override
    public void loadFromXMLElement(org.w3c.dom.Element element, IENodeModuleConfigurer eNodeModuleConfigurer) {
        // Integer.valueOf throws NumberFormatException if the child text is not a whole number.
        diagnosticPort = Integer.valueOf(XMLHelper.getTextElement(element, PROP_DIAGNOSTICPORT));
        // The enum is matched by the exact constant name that saveToXMLElement wrote with name();
        // any other text makes valueOf throw IllegalArgumentException.
        communicationLinkType = CommunicationLinkType.valueOf(XMLHelper.getTextElement(element, PROP_COMMUNICATIONLINKTYPE));
    }

    @Override
    public void setModuleRestrictions(IENodeModuleRestrictions userRestrictions) {
    }

    @Override
    public IENodeModuleRestrictions getDefaultModuleRestrictions() {
        return new DiagnosticRestrictions();
    }

    @Override
    public javax.swing.JPanel getNewRestrictionsPanel(IENodeModuleRestrictions UAC, boolean isLoggedInUser) {
        return null;
    }

    @Override
    public void informDataPointChange(boolean accepted, ENodeModuleEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IENodeModuleGlobalSettings getDefaultModuleGlobalSettings() {
        return new DiagnosticGlobalSettings();
    }

    @Override
    public void setModuleGlobalSettings(IENodeModuleGlobalSettings settings) {
    }

    @Override
    public void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation edpSettings, boolean firstTime, boolean isLoading) {
        // Runs only for the first notification of a project that is not being loaded, so a loaded
        // project keeps the values read from its XML.
        if (firstTime && !isLoading) {
            ENodeInformationADHApplication info = edpSettings.getENodeInformationADHApplication(this);
            info.setName("Diagnostic Application");
            info.setDescription("Diagnostic Application");
            info.setConsumerPort(3102);
            info.setCommandPort(3101);
            // Goes through the setter so listeners are told. If the port is still 3100, no event
            // fires, because PropertyChangeSupport skips equal old and new values.
            setDiagnosticPort(3100);
            setCommunicationLinkType(CommunicationLinkType.ETHERNET_OR_USB);
        }
    }

    @Override
    public boolean shouldRejectMultipleMappingsOfSingleDataPoint() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation edpSettings) {
        return new ArrayList<ENodeErrorMessage>();
    }

    public CommunicationLinkType getCommunicationLinkType() {
        return communicationLinkType;
    }

    /**
     * A null argument is ignored entirely. A change from the initial null to a constant fires an
     * event, while setting the same constant again fires none.
     */
    public void setCommunicationLinkType(CommunicationLinkType communicationLinkType) {
        if (communicationLinkType != null) {
            CommunicationLinkType oldCommunicationLinkType = this.communicationLinkType;
            this.communicationLinkType = communicationLinkType;
            propertyChangeSupport.firePropertyChange(PROP_COMMUNICATIONLINKTYPE, oldCommunicationLinkType, communicationLinkType);
        }
    }

    public int getDiagnosticPort() {
        return diagnosticPort;
    }

    public void setDiagnosticPort(int diagnosticPort) {
        int oldDiagnosticPort = this.diagnosticPort;
        this.diagnosticPort = diagnosticPort;
        propertyChangeSupport.firePropertyChange(PROP_DIAGNOSTICPORT, oldDiagnosticPort, diagnosticPort);
    }

    /**
     * Instance initializers run before the constructor body, so this is ready before any setter
     * can be called. Being transient keeps it out of Java serialization.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    @Override
    public void saveModuleSetting(){
    }

    public void updateIPInfomation() {
    }

    /**
     * Restrictions hold no data: saving writes an empty Restrictions element, and loading reads
     * nothing.
     */
    private class DiagnosticRestrictions implements IENodeModuleRestrictions {

        @Override
        public Element saveToXMLElement(Document document) {
            return document.createElement("Restrictions");
        }

        @Override
        public void loadFromXMLElement(Element saveData) {
        }
    }

    /**
     * As a non-static inner class, it names its element after the outer module's name,
     * "Diagnostics".
     */
    private class DiagnosticGlobalSettings implements IENodeModuleGlobalSettings {

        @Override
        public Element saveToXMLElement(Document document) {
            return document.createElement(name);
        }

        @Override
        public void loadFromXMLElement(Element element) {
        }
    }

    /**
     * Saved by constant name, not by number. intValue gives the fixed code 0 to 3, which stays the
     * same even if the constants are reordered.
     */
    public enum CommunicationLinkType {

        NONE(0), ETHERNET(1), USB(2), ETHERNET_OR_USB(3);
        int value;

        CommunicationLinkType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

}
