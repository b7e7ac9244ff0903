package enode.common.interfac;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.treenode.ENodeTreeNode;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A module of the designer: a device or an ADH application. Plug-in JARs hold
 * the class {@code eNodeModuleImplementation.ENodeModule} implementing this
 * interface (device modules also implement {@link IENodeDeviceModule}) with a
 * public constructor without arguments.
 */
public interface IENodeModule
{
    /**
     * @return The static description of the module type (same instance always)
     */
    ENodeModuleInformation getENodeModuleInformation();

    /**
     * @return New default user restrictions for this module type
     */
    IENodeModuleRestrictions getDefaultModuleRestrictions();

    /**
     * @param restrictions Restrictions to edit (from
     * {@link #getDefaultModuleRestrictions()} of the same module type)
     * @param isLoggedInUser true if the restrictions belong to the logged-in
     * user's group
     * @return A new panel that edits the restrictions
     */
    JPanel getNewRestrictionsPanel(IENodeModuleRestrictions restrictions, boolean isLoggedInUser);

    /**
     * @return The data points of the module
     */
    ArrayList<AENodeDataPoint> getDataPoints();

    /**
     * @return The menus shown in the menu bar while the module is selected
     */
    ENodeModuleMenus getMenus();

    /**
     * @return The module's own tree node (same instance always)
     */
    ENodeTreeNode getTreeNode();

    /**
     * @return The panel shown when the module's tree node is selected
     */
    JPanel getPanel();

    /**
     * Called once the platform has given the module its settings, restrictions
     * and saved data.
     */
    void initialise();

    /**
     * @param listener Listener for the module's events
     */
    void addENodeModuleEventListener(ENodeModuleEventListener listener);

    /**
     * @param listener Listener added before
     */
    void removeENodeModuleEventListener(ENodeModuleEventListener listener);

    /**
     * Save the module's configuration.
     *
     * @param document The document that creates the element
     * @param configurer Saves tree nodes and data points for the module
     * @return A new element, or null if there is nothing to save
     */
    Element saveToXMLElement(Document document, IENodeModuleConfigurer configurer);

    /**
     * Load the configuration written by
     * {@link #saveToXMLElement(Document, IENodeModuleConfigurer)}.
     *
     * @param element The saved element
     * @param configurer Loads tree nodes and data points for the module
     */
    void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer);

    /**
     * Take over edits still pending in the module's panels, before the project
     * is saved.
     */
    void saveModuleSetting();

    /**
     * @param restrictions The logged-in user's restrictions for this module
     */
    void setModuleRestrictions(IENodeModuleRestrictions restrictions);

    /**
     * Answer to a data point event the module fired.
     *
     * @param accepted true if the platform accepted the change
     * @param event The event the module fired
     */
    void informDataPointChange(boolean accepted, ENodeModuleEvent event);

    /**
     * @return New default global settings for this module type, or null if the
     * module has none
     */
    IENodeModuleGlobalSettings getDefaultModuleGlobalSettings();

    /**
     * @param settings The global settings of this module type
     */
    void setModuleGlobalSettings(IENodeModuleGlobalSettings settings);

    /**
     * The platform information is available or has changed.
     *
     * @param platformInformation The platform information
     * @param firstTime true when the module has just been created
     * @param isLoading true while the module is being loaded from a file
     */
    void informENodeDesignerSettingsChanged(IENodeDesignerPlatformInformation platformInformation, boolean firstTime, boolean isLoading);

    /**
     * @return true if a real data point of this module may be mapped only once
     */
    boolean shouldRejectMultipleMappingsOfSingleDataPoint();

    /**
     * Write the module's configuration files for its device.
     *
     * @param configurationDirectory The device's configuration directory
     * @param platformInformation The platform information
     * @return The errors; empty when all went well
     */
    ArrayList<ENodeErrorMessage> generateConfigurationFiles(File configurationDirectory, IENodeDesignerPlatformInformation platformInformation);
}
