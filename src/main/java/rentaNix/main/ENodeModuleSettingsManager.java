package rentaNix.main;

import rentaNix.configuration.ENodeDiagnosticApplication;

import enode.common.generic.ArrayListMap;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Manage the lifecycle of the various {@code ENodeDeviceSettings} instances:
 * {@code ENodeDeviceSettings} instances should remain active while a device
 * module is active, but become inactive when that device module is removed. The
 * manager allows the user to add and remove modules at any time, while ensuring
 * that all unique devices remain assigned the correct device IDs.
 *
 */
public class ENodeModuleSettingsManager {

    /**
     * This is the first port tried when assigning ADH ports. A supplier reads it when created, so
     * changing it affects only suppliers made afterwards.
     */
    public static int ASSIGN_ADH_APPLICATION_PORT_FROM = 20100;

    /**
     * Holds each {@code ENodeDeviceSettings} instance
     */
    private final Map<IENodeDeviceModule, ModuleSettings> storageModuleSettings;

    public ENodeModuleSettingsManager() {
        storageModuleSettings = new ArrayListMap();
    }

    /**
     * Adds a module - either this is a new device module, and a new
     * {@code ENodeDeviceSettings} should be generated, or this is an ADH
     * application that can be added to an existing device.
     *
     * @param module The module to add
     * @param parentTreeNode The parent tree node where the device or ADH
     * application will be added
     */
    public void addModule(IENodeModule module, ENodeTreeNode parentTreeNode) {
        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
            IENodeDeviceModule device = (IENodeDeviceModule) module;
            // The new settings are built before put, so the collection passed in holds the
            // settings of every device already managed. If this device was already present, its
            // previous entry is still among them and is then replaced.
            storageModuleSettings.put(device, new ModuleSettings(device, storageModuleSettings.values()));
        } else {
            IENodeDeviceModule device = ENodeHelper.getDeviceAncestor(parentTreeNode);
            // The device ancestor must already have been added. Otherwise get returns null and
            // this call throws NullPointerException.
            storageModuleSettings.get(device).addAdhApplication(device, module);
        }
    }

    /**
     * Remove a {@code IENodeModule} and all its stored data from this manager.
     *
     * @param module The module that is being removed
     * @param parentTreeNode The parent of the module that is being removed.
     * This is required if the module is an {@code ENodeInformationADHApplication},
     * so that the {@code IENodeDeviceModule} can be found.
     */
    public void removeModule(IENodeModule module, ENodeTreeNode parentTreeNode) {
        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
            IENodeDeviceModule device = (IENodeDeviceModule) module;
            // This drops the device's settings together with all its application information and
            // its diagnostics application.
            storageModuleSettings.remove(device);
        } else {
            IENodeDeviceModule device = ENodeHelper.getDeviceAncestor(parentTreeNode);
            ModuleSettings moduleSettings = storageModuleSettings.get(device);
            // Null is tolerated so that an application can be removed after its device, or against
            // a device that never held it, as revalidateModule does for every device.
            if (moduleSettings != null) {
                moduleSettings.removeAdhApplication(module);
            }
        }
    }

    public ENodeInformationADHApplication getApplicationInformation(IENodeModule module) {
        if (module.getTreeNode().getDeviceAncestor() != null) {
            // This throws NullPointerException if the ancestor device was never added.
            return storageModuleSettings.get(ENodeHelper.getDeviceAncestor(module)).getApplicationInformation(module);
        }

        // Without a device ancestor in the tree, every device's map is searched and the first
        // match wins.
        for (ModuleSettings store : storageModuleSettings.values()) {
            ENodeInformationADHApplication applicationInformation = store.getApplicationInformation(module);
            if (applicationInformation != null) {
                return applicationInformation;
            }
        }

        return null;
    }

    /**
     * Get the {@code ENodeDiagnosticApplication} that is tied to the provided
     * device module.
     *
     * @param device The {@code IENodeDeviceModule} for which the {@code ENodeDiagnosticApplication}
     * is required
     * @return The {@code ENodeDiagnosticApplication} tied to the provided device
     */
    public ENodeDiagnosticApplication getDiagnosticsApplication(IENodeDeviceModule device) {
        return storageModuleSettings.get(device).diagnosticsApplication;
    }

    public ENodeInformationADHApplication getDiagnosticApplicationInformation(IENodeDeviceModule device) {
        // The diagnostics application is registered as an ADH application when its ModuleSettings
        // is created, so its information is found here.
        return getApplicationInformation(getDiagnosticsApplication(device));
    }

    /**
     * Get the {@code IENodeDeviceModule} associated with the provided device
     * ID. If it does not exist, return null.
     *
     * @param deviceID A device ID
     * @return The {@code IENodeDeviceModule} associated with the provided device
     * ID, or null if none is found
     */
    public IENodeDeviceModule getDeviceByID(int deviceID) {
        // This is a linear scan that returns the first entry, in the map's iteration order, whose
        // settings carry this ID.
        for (Map.Entry<IENodeDeviceModule, ModuleSettings> mapEntry : storageModuleSettings.entrySet()) {
            if (mapEntry.getValue().deviceSettings.getDeviceID() == deviceID) {
                return mapEntry.getKey();
            }
        }

        return null;
    }

    /**
     * Get the {@code ENodeDeviceSettings} instance associated with the provided
     * module, i.e. the settings of the device that is {@code module} itself or
     * its device ancestor in the tree.
     *
     * @param module The {@code IENodeModule} for which the associated
     * {@code ENodeDeviceSettings} must be found
     * @return The associated {@code ENodeDeviceSettings} instance
     */
    public ENodeDeviceSettings getDeviceSettings(IENodeModule module) {
        IENodeDeviceModule device = ENodeHelper.getDeviceAncestor(module);
        return storageModuleSettings.get(device).deviceSettings;
    }

    /**
     * Get a supplier to get the next free ADH port, for a particular device.
     *
     * @param device The {@code IENodeDeviceModule} to which the ADH applications
     * are related
     * @return A supplier that returns the next free ADH port
     */
    public Supplier<Integer> getNextFreeAdhPortSupplier(IENodeDeviceModule device) {
        // Each call returns a new supplier whose search restarts at
        // ASSIGN_ADH_APPLICATION_PORT_FROM.
        return storageModuleSettings.get(device).getNextFreeAdhPortSupplier();
    }

    public void postModuleInitialise(IENodeModule module, boolean isLoading) {
        if (module.getENodeModuleInformation().isDevice()) {
            // Only devices are post-initialised. The finder lets the settings turn modules into
            // their application IDs.
            getDeviceSettings(module).postModuleInitialise(module, applicationIDFinder, isLoading);
        }
    }

    public void revalidateModule(IENodeModule module) {
        // Only ADH applications are revalidated, and devices are left unchanged.
        if (module.getENodeModuleInformation().isADHApplication()) {
            for (IENodeModule possiblePreviousDevice : storageModuleSettings.keySet()) {
                // The application is removed from every device's map, since it may have moved
                // under another device. removeModule only changes the inner maps, so iterating
                // keySet here is not disturbed. The re-add then allocates a new application ID
                // under the current device ancestor.
                removeModule(module, possiblePreviousDevice.getTreeNode());
            }
            addModule(module, module.getTreeNode());
        }
    }

    /**
     * This throws NullPointerException for a module with no registered application information,
     * because getApplicationInformation then returns null.
     */
    private final Function<IENodeModule, Integer> applicationIDFinder = module -> {
        return getApplicationInformation(module).getApplicationID();
    };

    /**
     * Save the relevant module information to the provided element
     *
     * @param document The parent document
     * @param element The parent element
     * @param module The module that should be saved
     * @return The provided element
     */
    public Element saveToXMLElement(Document document, Element element, IENodeModule module,
            IENodeModuleConfigurer eNodeModuleConfigurer) {

        // The element names written here must match those read in loadFromXMLElement.
        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
            IENodeDeviceModule device = (IENodeDeviceModule) module;

            ENodeDeviceSettings deviceSettings = getDeviceSettings(module);

            Element eDeviceInfo = (Element) element.appendChild(document.createElement("DeviceInfo"));
            deviceSettings.saveToXMLElement(document, eDeviceInfo, applicationIDFinder);

            //Diagnostics
            IENodeModule diagnosticsApp = getDiagnosticsApplication(device);

            Element eDiagnostics = (Element) element.appendChild(document.createElement("Diagnostics"));

            Element eDiagnosticsApp = (Element) eDiagnostics.appendChild(document.createElement("DiagnosticsApp"));
            // The diagnostics application is created by ModuleSettings rather than added through
            // addModule, so it is saved nested under its device and restored in
            // loadFromXMLElement.
            eDiagnosticsApp.appendChild(diagnosticsApp.saveToXMLElement(document, eNodeModuleConfigurer));

            Element eDiagnosticsInfo = (Element) eDiagnostics.appendChild(document.createElement("DiagnosticsInfo"));
            getDiagnosticApplicationInformation(device).saveToXMLElement(document, eDiagnosticsInfo);
        } else {
            ENodeInformationADHApplication applicationInformation = getApplicationInformation(module);
            Element eAppInfo = (Element) element.appendChild(document.createElement("ApplicationInfo"));

            applicationInformation.saveToXMLElement(document, eAppInfo);
        }

        return element;
    }

    /**
     * Load all module information from the provided XML element
     *
     * @param element The element (child of a tree node in the saved {@code
     * ENodeProject} file) from which information should be loaded
     * @param eNodeModuleConfigurer The module configurer which contains mapping
     * ModuleIDs to their respective loader classes
     * @param module The module for which module-specific information should be
     * loaded
     */
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer eNodeModuleConfigurer,
            IENodeModule module) {
        Element eDeviceInfo = XMLHelper.getChildElementByTagName(element, "DeviceInfo");
        // A DeviceInfo child marks a device, so module must then be an IENodeDeviceModule or the
        // cast throws. Diagnostics and its children are expected alongside it, because
        // saveToXMLElement always writes them together.
        if (eDeviceInfo != null) {
            IENodeDeviceModule device = (IENodeDeviceModule) module;
            getDeviceSettings(module).loadFromXMLElement(eDeviceInfo, applicationIDFinder, eNodeModuleConfigurer);

            Element eDiagnostics = XMLHelper.getChildElementByTagName(element, "Diagnostics");
            Element eDiagnosticsApp = XMLHelper.getChildElementByTagName(eDiagnostics, "DiagnosticsApp");

            getDiagnosticsApplication(device).loadFromXMLElement(
                    XMLHelper.getElementChildren(eDiagnosticsApp).get(0), eNodeModuleConfigurer);

            Element eDiagnosticsInfo = XMLHelper.getChildElementByTagName(eDiagnostics, "DiagnosticsInfo");
            getDiagnosticApplicationInformation(device).loadFromXMLElement(eDiagnosticsInfo,
                    eNodeModuleConfigurer.getIsLoadingProject());
        }

        // This is checked independently of DeviceInfo, so an element with neither child loads
        // nothing.
        Element eAppInfo = XMLHelper.getChildElementByTagName(element, "ApplicationInfo");
        if (eAppInfo != null) {
            getApplicationInformation(module).loadFromXMLElement(eAppInfo, eNodeModuleConfigurer.getIsLoadingProject());
        }
    }

    private ENodeDeviceSettings generateNewDeviceSettings(IENodeDeviceModule device,
            Collection<ModuleSettings> existingModuleSettings) {
        // The settings of the other devices are copied into a separate list rather than handing
        // over the map's values view.
        ArrayList<ENodeDeviceSettings> deviceSettings = new ArrayList<>();
        for (ModuleSettings existing : existingModuleSettings) {
            deviceSettings.add(existing.deviceSettings);
        }
        return new ENodeDeviceSettings(device, deviceSettings);
    }

    /**
     * Combines an {@code ENodeDeviceSettings} and a list of associated ADH
     * applications ({@code ENodeInformationADHApplication} instance).
     */
    private final class ModuleSettings {

        private final ENodeDeviceSettings deviceSettings;
        private final Map<IENodeModule, ENodeInformationADHApplication> mapApplicationInformation;
        private final ENodeDiagnosticApplication diagnosticsApplication;

        /**
         * The diagnostics application is registered before any other application, so on a new
         * device it always receives application ID 4.
         */
        private ModuleSettings(IENodeDeviceModule device, Collection<ModuleSettings> existingModuleSettings) {
            deviceSettings = generateNewDeviceSettings(device, existingModuleSettings);
            mapApplicationInformation = new ArrayListMap();

            diagnosticsApplication = new ENodeDiagnosticApplication();
            // This must run after mapApplicationInformation and deviceSettings are assigned,
            // because ID allocation and the port supplier read both.
            addAdhApplication(device, diagnosticsApplication);
        }

        /**
         * Add an ADH application to the collection of ADH instances associated
         * with the device for which this {@code ModuleSettings} instance
         * exists.
         *
         * @param module The {@code IENodeModule} to add as an ADH Application
         */
        void addAdhApplication(IENodeDeviceModule device, IENodeModule module) {
            int applicationID = getNextFreeApplicationID();

            ENodeInformationADHApplication appInfo = new ENodeInformationADHApplication(
                    mapApplicationInformation.values(),
                    applicationID,
                    getNextFreeAdhPortSupplier(),
                    module.getENodeModuleInformation().commandPort);

            appInfo.setName(module.getENodeModuleInformation().getMenuName());
            appInfo.setDescription(module.getENodeModuleInformation().getModuleID().getModuleName());
            // If the module is already registered, its existing information and application ID are
            // kept and the newly built entry is dropped.
            mapApplicationInformation.putIfAbsent(module, appInfo);
        }

        /**
         * Remove the application information for the provided module from this
         * device's list of application information.
         *
         * @param module The {@code IENodeModule} that must have its application
         * information removed
         */
        void removeAdhApplication(IENodeModule module) {
            mapApplicationInformation.remove(module);
        }

        ENodeInformationADHApplication getApplicationInformation(IENodeModule module) {
            return mapApplicationInformation.get(module);
        }

        /**
         * Search through the ApplicationIDs for the device and return the next
         * ApplicationID
         *
         * @return The next free ApplicationID in the device
         */
        private int getNextFreeApplicationID() {
            // Application IDs start at 4. The loop returns the lowest ID of 4 or more that no
            // registered application holds, so gaps left by removed applications are reused. With
            // IDs 4, 5 and 7 in use it returns 6, and with an empty map it returns 4.
            int testID = 3;
            boolean foundID = true;

            while (foundID) {
                testID++;
                foundID = false;

                // Check if this testID is allowed; if not, foundID will be set 
                // to true again and the outer while loop should run again
                for (ENodeInformationADHApplication applicationInformation : mapApplicationInformation.values()) {
                    if (testID == applicationInformation.getApplicationID()) {
                        foundID = true;
                        break;
                    }
                }
            }

            return testID;
        }

        public Supplier<Integer> getNextFreeAdhPortSupplier() {
            return new Supplier<Integer>() {
                // Each supplier keeps its own counter. Successive get() calls continue from the
                // last port returned, so one supplier never hands out the same port twice, even
                // before the earlier port has been stored in any application information.
                int testPort = ASSIGN_ADH_APPLICATION_PORT_FROM - 1;

                @Override
                public Integer get() {
                    // A port is skipped if the device settings use it or if any registered
                    // application uses it as its command or consumer port. If 20100 is a device
                    // port and 20101 a consumer port, the first get() returns 20102 and the next
                    // call starts its search at 20103.
                    boolean portBeingUsed = true;
                    while (portBeingUsed) {
                        testPort++;
                        portBeingUsed = false;

                        if (deviceSettings.usesPort(testPort)) {
                            portBeingUsed = true;
                            continue;
                        }

                        for (ENodeInformationADHApplication applicationInformation : mapApplicationInformation.values()) {
                            if (testPort == applicationInformation.getCommandPort()
                                    || testPort == applicationInformation.getConsumerPort()) {
                                portBeingUsed = true;
                                break;
                            }
                        }
                    }

                    return testPort;
                }
            };
        }
    }
}
