package rentaNix.main;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeProgressMonitor;
import rentaNix.configuration.ENodeModuleConfigurer;
import rentaNix.datapoints.ENodeDataPointIdentifier;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUserManager;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.error.ENodeErrorMessage;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ENodeMain {

    /**
     * The logger.
     *
     */
    public static final Logger LOGGER = ENodeLogger.getLogger();

    /**
     * The resource bundle.
     */
    private ResourceBundle bundle;

    /**
     * The main screen.
     */
    private ENodeGUIFrame mainScreen;

    /**
     * The jTree.
     */
    private JTree jTree;

    /**
     * The eNode module loading manager.
     */
    public ENodeModuleLoadingManager eNodeModuleLoadingManager;

    /**
     * The eNode designer platform settings.
     */
    public RentaNixSettings rentaNixSettings;

    /**
     * The eNode user manager.
     */
    public ENodeUserManager eNodeUserManager;

    /**
     * The eNode computer/user settings.
     */
    private ENodeComputerUserSettings eNodeComputerUserSettings;

    /**
     * The eNode data points database.
     */
    private ENodeDataPointsDatabase eNodeDataPointsDatabase;

    /**
     * The eNode copy and paste reference.
     */
    private ENodeCopyPasteReference eNodeCopyPasteReference;

    /**
     * The eNode project settings.
     */
    private ENodeProjectSettings eNodeProjectSettings;

    /**
     * The eNode ADH group manager.
     */
    private ENodeADHGroupManager eNodeADHGroupManager;

    /**
     * The eNode module settings manager.
     */
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;

    /**
     * The eNode tree group manager.
     */
    private ENodeTreeGroupManager eNodeTreeGroupManager;

    /**
     * The is saving.
     */
    private boolean IS_SAVING = false;

    boolean reSavePorject = false;

    // set when a loaded serial port baud rate setting is no longer supported and
    // has been reset to 9600; the user is told once the project has loaded.
    private static boolean serialBaudRateDefaultFlag = false;

    /**
     * The project property change listener.
     */
    private final PropertyChangeListener projectPropertyChangeListener
            = evt -> {

                // rename the root tree node with the same name as project name.
                switch (evt.getPropertyName()) {
                    case "name":
                        rootTreeNode.setCustomName(eNodeProjectSettings.getName());
                        reloadTreeNoRefresh();
                        break;
                    default:
                        break;
                }

            };
    
    /**
     * Finalise loading for open configuration.
     *
     * @param eNodeModuleConfigurer
     * @return the array list<E node error message>
     */
    private ArrayList<ENodeErrorMessage> finaliseLoadingForOpenConfig(
            ENodeModuleConfigurer eNodeModuleConfigurer) {

        ArrayList<ENodeErrorMessage> errorMessages
                = new ArrayList<>();

        Map<AENodeDataPoint, Integer> delayedLoadPointAndObjectNumbers
                = eNodeModuleConfigurer.getDelayedLoadPointAndObjectNumbers();

        // add delayed load points
        for (Map.Entry<AENodeDataPoint, Integer> pointWithObjectNumber
                : delayedLoadPointAndObjectNumbers.entrySet()) {

            AENodeDataPoint dataPoint = pointWithObjectNumber.getKey();
            Integer objectNumber = pointWithObjectNumber.getValue();

            try {

                eNodeDataPointsDatabase.addDataPoint(dataPoint,
                        objectNumber);

            } catch (Throwable thrown) {

                String message;

                if (objectNumber == null) {
                    message = MessageFormat.format(
                            bundle.getString("FAILED TO ADD DATA POINT {0}"),
                            dataPoint);
                } else {
                    message = MessageFormat.format(
                            bundle.getString("FAILED TO ADD DATA POINT {0} WITH OBJECT NUMBER {1}"),
                            dataPoint, objectNumber);
                }

                errorMessages.
                        add(new ENodeErrorMessage(
                                dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringFull() + message,
                                thrown));

            }

        }

        // add mappings
        ArrayList<ENodeDataPointReference> mappedReferences
                = eNodeModuleConfigurer.getMappedReferences();

        ArrayList<String> mappedWithIDs
                = eNodeModuleConfigurer.getMappedWithIDs();

        for (int i = 0; i < mappedReferences.size(); i++) {

            ENodeDataPointReference reference
                    = mappedReferences.get(i);

            ENodeDataPoint dataPointWithId
                    = eNodeDataPointsDatabase.getDataPointById(mappedWithIDs.
                            get(i));

            if (dataPointWithId != null) {

                // add the mapping without triggering reference update
                // the last mapping is added once more with the update flag set
                eNodeDataPointsDatabase.addMapping_loadingForOpenConfig(
                        reference,
                        dataPointWithId,
                        false);

                if (i == mappedReferences.size() - 1) {
                    eNodeDataPointsDatabase.addMapping_loadingForOpenConfig(
                            reference,
                            dataPointWithId,
                            true);
                }

            } else {

                errorMessages.
                        add(new ENodeErrorMessage(
                                MessageFormat.format(
                                        bundle.getString("CAN NOT FIND DATA POINT WITH ID {0}"),
                                        mappedWithIDs.get(i)
                                )));

            }

        }

        return errorMessages;

    }

    /**
     * Save data point.
     *
     * @param dataPoint
     * @param document
     * @param element
     * @return the element
     */
    private Element saveDataPoint(
            AENodeDataPoint dataPoint,
            Document document,
            Element element) {

        // type
        element.setAttribute(
                "type",
                (dataPoint.isRealPoint()) ? "REAL" : "REFERENCE"
        );

        // data save node
        Element eDataPointContainer = (Element) element.appendChild(
                document.createElement("ENodeDataPoint")
        );

        // get the actual data
        dataPoint.getSaveData(document, eDataPointContainer);

        // return
        return element;

    }

    /**
     * Load data point without mapping. Mappings should be only loaded after the
     * whole tree has successfully loaded.
     *
     * @param element
     * @param ownerModule
     * @param eNodeModuleConfigurer
     * @return the a e node data point
     */
    private AENodeDataPoint loadDataPointNoMapping(
            Element element,
            IENodeModule ownerModule,
            ENodeModuleConfigurer eNodeModuleConfigurer) {

        // get whether the project is being loaded
        boolean isLoadingProject = eNodeModuleConfigurer.getIsLoadingProject();

        // the data point to return
        AENodeDataPoint dataPoint;
        // the id
        String pointID = null;
        // the id of the mapped data if a reference
        String mappedWithID = null;

        if (element.getAttribute("type").equals("REAL")) {

            dataPoint = ENodeDataPoint.loadSaveData(
                    (Element) XMLHelper.getChildByTagName(element, "ENodeDataPoint"),
                    ownerModule
            );

            pointID = ENodeDataPoint.
                    loadIDString((Element) XMLHelper.getChildByTagName(element, "ENodeDataPoint"));

        } else if (element.getAttribute("type").equals("REFERENCE")) {

            dataPoint = ENodeDataPointReference.loadSaveData(
                    (Element) XMLHelper.getChildByTagName(element, "ENodeDataPoint"),
                    ownerModule,
                    isLoadingProject
            );

            mappedWithID = ENodeDataPointReference.
                    loadMappedID((Element) XMLHelper.getChildByTagName(element, "ENodeDataPoint"));

        } else {
            throw new RuntimeException(
                    "Invalid save file for data point - neither REAL nor REFERENCE."
            );
        }

        if (isLoadingProject) {

            eNodeDataPointsDatabase.addDataPoint_loading(
                    dataPoint,
                    pointID
            );

            // the mapping should be added after the whole tree has been loaded
            if (dataPoint.isReference() && mappedWithID != null) {

                eNodeModuleConfigurer.addMappingEntry(
                        dataPoint.asReference(),
                        mappedWithID
                );

            }

            return dataPoint;

        } else {

            Integer previousObjectNumber
                    = (pointID == null) ? null : new ENodeDataPointIdentifier(pointID).getObjectNumber();

            // object numbers of 100 and above are not kept; a new one is assigned
            if (previousObjectNumber != null && previousObjectNumber >= 100) {
                previousObjectNumber = null;
            }

            eNodeModuleConfigurer.addDelayedLoadPointObjectNumber(
                    dataPoint,
                    previousObjectNumber
            );

            // the mapping will be made once points have finished loading.
            if (dataPoint.isReference() && mappedWithID != null) {

                eNodeModuleConfigurer.addMappingEntry(
                        dataPoint.asReference(),
                        mappedWithID
                );

            }

            return dataPoint;

        }

    }

    /**
     * Save tree node.
     *
     * @param treeNode
     * @param document
     * @param eNodeModuleConfigurer
     * @return the element
     */
    private Element saveTreeNode(ENodeTreeNode treeNode,
            Document document,
            ENodeModuleConfigurer eNodeModuleConfigurer) {
        // create the node
        Element element = document.createElement("TreeNode");

        // assign the custom name
        element.setAttribute("customName", treeNode.getCustomName());

        // save expanded state
        element.
                setAttribute("expanded",
                        String.valueOf(
                                jTree.isExpanded(
                                        new TreePath(
                                                treeNode.getPath()
                                        )
                                )
                        )
                );

        // assign the type
        element.
                setAttribute(
                        "type",
                        treeNode.getENodeTreeNodeType().name()
                );

        // save extra info
        switch (treeNode.getENodeTreeNodeType()) {

            case TREENODE_ROOT:
                // save the children
                Enumeration children = treeNode.children();

                while (children.hasMoreElements()) {

                    ENodeTreeNode child = (ENodeTreeNode) children.nextElement();

                    element.
                            appendChild(
                                    saveTreeNode(child, document, eNodeModuleConfigurer)
                            );

                }

                break;

            case TREENODE_GROUP:
                // save the group user information
                element.appendChild(
                        eNodeTreeGroupManager.
                                saveTreeNode(document, document.createElement("UserInformation"), treeNode, eNodeModuleConfigurer)
                );

                // save the children
                children = treeNode.children();

                while (children.hasMoreElements()) {

                    ENodeTreeNode child = (ENodeTreeNode) children.nextElement();

                    element.
                            appendChild(
                                    saveTreeNode(child, document, eNodeModuleConfigurer)
                            );

                }

                break;

            case TREENODE_COMMUNICATION_PORT:

                // store the port ID, used when loading
                String portID = getPortSaveID(treeNode.getENodeCommunicationPort().getClass());
                XMLHelper.addTextElement(document, element, "portID", portID);

                // save the port data
                Element ePortSave = treeNode.getENodeCommunicationPort().
                        saveToXMLElement(
                                document,
                                document.createElement("PortSave"),
                                eNodeModuleConfigurer
                        );

                // append the port and children elements
                element.appendChild(ePortSave);
                element.appendChild(
                        eNodeModuleConfigurer.
                                saveChildren(treeNode, document, document.createElement("Children"))
                );

                break;

            case TREENODE_ADH_APPLICATION:
            case TREENODE_DEVICE:

                // store the module instance
                IENodeModule module = treeNode.getENodeModule();

                // get the current module settings if saving
                if (IS_SAVING) {
                    module.saveModuleSetting();
                }

                // store the module unique ID, used when loading
                XMLHelper.addTextElement(document, element, "moduleID",
                        module.getENodeModuleInformation().getModuleID().getSaveID());

                //store the module version. For backward compatibility.
                XMLHelper.addTextElement(document, element, "version",
                        ""   + module.getENodeModuleInformation().getModuleVersion());

                // store the adh group
                if (treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {

                    Element elementADHGroup = document.createElement("ADHGroup");

                    elementADHGroup.appendChild(document.
                            createTextNode(eNodeADHGroupManager.getADHGroup(treeNode.getENodeModule()).getName()));

                    element.appendChild(elementADHGroup);

                }

                // store the module settings
                Element elementModuleSettings = (Element) element.
                        appendChild(
                                document.createElement("ModuleSettings")
                        );

                eNodeModuleSettingsManager.saveToXMLElement(
                        document,
                        elementModuleSettings,
                        module,
                        eNodeModuleConfigurer
                );

                // store the configuration
                Element elementConfiguration
                        = document.createElement("configuration");

                Element configuration
                        = module.saveToXMLElement(document, eNodeModuleConfigurer);

                // only add something if something has been created
                if (configuration != null) {

                    elementConfiguration.appendChild(configuration);

                }

                element.appendChild(elementConfiguration);

                break;

            default:

                generateErrorMessageAndLog(
                        "Don't know how to save tree node " + treeNode.toString(),
                        Level.WARNING,
                        new Exception()
                );

        }

        // return the XMLElement
        return element;

    }

    /**
     * Checks that the IDs stored under every device tree node start with that
     * device's ID.
     *
     * @param fileDocument
     * @return true if all IDs match their device ID
     */
     public boolean checkEDPDeviceID(Document fileDocument){
        NodeList nodesTreeNode   =   fileDocument.getElementsByTagName("TreeNode");
        for(int i = 0; i<nodesTreeNode.getLength();i++)
        {
            String nodeType = nodesTreeNode.item(i).getAttributes().getNamedItem("type").getNodeValue();
            
            if(nodeType.equals("TREENODE_DEVICE"))
            {
            
                Element treeNodeElement = (Element) nodesTreeNode.item(i);
                NodeList idNodes = treeNodeElement.getElementsByTagName("ID");
                String projectDeviceID = treeNodeElement.getElementsByTagName("deviceID").item(0).getTextContent();
                
                for(int c = 0 ; c < idNodes.getLength(); c++){
                    String nodeDeviceID = String.valueOf(idNodes.item(c).getTextContent().charAt(0));
                    if(!projectDeviceID.equals(nodeDeviceID)){
                        return false;
                    }
                }
                
            }
            
        }
        return true;
    }

    /**
     * Load project.
     *
     * @param file
     * @return the boolean
     */
    public boolean doLoadProject(File file) {

        reSavePorject = false;
        
        //add the file being opened to the recent files list
        eNodeComputerUserSettings.addRecentFile(file);

        // output log information
        LOGGER.info(MessageFormat.format(
                bundle.getString("STARTING TO LOAD PROJECT: {0}"),
                file.getAbsolutePath()
        ));

        // the error messages
        ArrayList<String> errorMessages = new ArrayList<>();

        RuntimeException dummyException = new RuntimeException("Dummy Exception");

        ENodeMain dummyENodeMain = new ENodeMain(this);

        ENodeModuleConfigurer eNodeModuleConfigurer
                = getNewENodeModuleConfigurer(dummyENodeMain, true);

        // create a progress monitor
        ENodeProgressMonitor eNodeProgressMonitor = new ENodeProgressMonitor(
                mainScreen,
                bundle.getString("LOADING PROJECT"),
                bundle.getString("LOADING PROJECT"),
                " "
        );

        // create the loader
        SwingWorker<Void, String> projectLoader = new SwingWorker<Void, String>() {

            /**
             * Do the project loading work
             */
            @Override
            protected Void doInBackground() throws Exception {

                // load document
                publish(bundle.getString("progressReadingFile"));

                Document document;

                if (file.getName().toUpperCase().endsWith("." + "EDP".toUpperCase() + "." + "ZIP")) {
                    String newFileStr = file.getPath().substring(0, file.getPath().length() - 4);
                    ENodeZip.unzip(file.getPath(), newFileStr, null);
                    File xmlFile = new File(newFileStr);

                    // read the file
                    document = XMLHelper.readFile(xmlFile);

                } else {
                    // read the file
                    document = XMLHelper.readFile(file);
                }

                Element rootElement = document.getDocumentElement();

                // load project info
                publish(bundle.getString("progressSettings"));

                try {
                    dummyENodeMain.eNodeProjectSettings.loadFromXMLElement(
                            (Element) XMLHelper.getChildByTagName(rootElement, "ProjectSettings")
                    );

                    // assign the project to the user who loads it
                    dummyENodeMain.eNodeProjectSettings.setUserLoggedIn(
                            eNodeUserManager.getUserLoggedIn().getUsername()
                    );

                } catch (Throwable thrown) {

                    errorMessages.add(bundle.getString("FAILED TO LOAD PROJECT SETTINGS"));

                }
                
                
                //Check Device ID for the project being load 
                boolean passDeviceID = checkEDPDeviceID(document);
                if(!(passDeviceID)){
                     errorMessages.add(bundle.getString("DEVICE ID NOT ALLOW"));
                }
                
                // load style sheets
                try {

                    // load the tree group style sheets
                    dummyENodeMain.eNodeTreeGroupManager.loadStyleSheets(
                            XMLHelper.getChildElementByTagName(rootElement, "TreeGroupStyleSheets"),
                            eNodeModuleConfigurer
                    );

                } catch (Throwable thrown) {

                    generateErrorMessageAndLog(
                            bundle.getString("FAILED TO LOAD STYLE SHEETS"),
                            Level.WARNING,
                            thrown
                    );

                }

                // load ADH group manager
                try {

                    Element elementADHGroups = (Element) XMLHelper.getChildByTagName(rootElement, "ADHGroups");
                    dummyENodeMain.eNodeADHGroupManager.loadSaveData(elementADHGroups);

                } catch (Throwable thrown) {

                    errorMessages.add(bundle.getString("FAILED TO LOAD ADH GROUP SETTINGS"));

                }

                // load project tree
                publish(bundle.getString("progressProjectTree"));

                try {

                    // load the project tree element
                    Element elementProjectTree
                            = (Element) XMLHelper.getChildByTagName(rootElement, "ProjectTree");
                            

                    // load the project tree element
                    dummyENodeMain.loadProjectTreeElementInto(
                            XMLHelper.getFirstElementChild(elementProjectTree),
                            null,
                            eNodeModuleConfigurer
                    );

                    // expand the project tree
                    eNodeModuleConfigurer.expandJTree(dummyENodeMain.jTree);

                } catch (Throwable thrown) {

                    eNodeModuleConfigurer.addErrorMessage(
                            bundle.getString("FAILED TO PROJECT TREE"),
                            thrown
                    );

                }

                // check for unloaded module
                if (!eNodeModuleConfigurer.getUnknownModuleIDs().isEmpty()) {

                    String errorMessageUnknownModuleIDs
                            = bundle.getString("errmsgLoadFailUnknownModuleIDs")
                            + "\n"
                            + eNodeModuleConfigurer.getUnknownModuleIDs().toString();

                    errorMessages.add(errorMessageUnknownModuleIDs);

                }

                // load finalising
                publish(bundle.getString("progressFinalising"));

                // finalise the loading for open configuration
                for (ENodeErrorMessage errorMessage
                        : dummyENodeMain.finaliseLoadingForOpenConfig(eNodeModuleConfigurer)) {

                    errorMessages.add(errorMessage.toString());

                }

                if (errorMessages.size() > 0
                        || eNodeModuleConfigurer.hasErrors()) {
                    throw dummyException;
                }

                return null;

            }

            /**
             * Process
             */
            @Override
            protected void process(List<String> list) {
                // set the displayed note
                eNodeProgressMonitor.setNote(list.get(list.size() - 1));
            }

            /**
             * Done
             */
            @Override
            protected void done() {
                // dispose of the progress monitor
                eNodeProgressMonitor.dispose();
            }

        };

        // allow cancel
        eNodeProgressMonitor.
                setAllowCancel(true);

        // set the swing worker
        eNodeProgressMonitor.
                setSwingWorker(projectLoader, false);

        // display the progress monitor
        eNodeProgressMonitor.
                setVisibleAndExecute();

        boolean completeLoadingProcess = false;

        try {

            // wait for the result
            projectLoader.get();

            completeLoadingProcess = true;

        } catch (InterruptedException | CancellationException ex) {

            System.out.println("ex = " + ex);
            projectLoader.cancel(true);

        } catch (ExecutionException ex) {

            System.out.println("ex = " + ex.getCause());

            Throwable fatalThrown = ex.getCause();

            // load failed
            eNodeProgressMonitor.
                    setNote(bundle.getString("error"));

            // log the reason for the failure
            LOGGER.finer(bundle.getString("--- START OF LOG - LOAD PROJECT FAIL ---"));

            // state a generic failure message
            String message = bundle.getString("FAILED TO LOAD PROJECT. VIEW LOG .TXT FOR DETAILS.");

            // add the fatal exception information
            if (fatalThrown != dummyException) {
                message += "\n" + fatalThrown.toString();
            }

            // add all non-fatal error messages
            if (eNodeModuleConfigurer != null) {
                errorMessages.addAll(eNodeModuleConfigurer.getErrorMessageStrings());
            }

            // add all of the collected error messages
            if (!errorMessages.isEmpty()) {

                message += "\n\n";
                message += bundle.getString("ERRORS:");
                message += "\n" + ENodeHelper.listToLines(errorMessages, 30);

            }

            // generate the error
            generateErrorMessageAndLog(message, Level.SEVERE);

            // log cause of fail in extra detail
            if (eNodeModuleConfigurer != null) {
                for (ENodeErrorMessage eNodeErrorMessage : eNodeModuleConfigurer.getENodeErrorMessages()) {

                    Throwable thrownItem = eNodeErrorMessage.getThrown();

                    if (thrownItem != null) {
                        LOGGER.log(Level.FINER, eNodeErrorMessage.toString(), thrownItem);
                    }

                }
            }

            // log the fatal error
            if (fatalThrown != dummyException) {
                LOGGER.log(
                        Level.FINER,
                        "FATAL ERROR: " + fatalThrown.toString(),
                        fatalThrown
                );
            }

            LOGGER.finer(bundle.getString("--- END OF LOG - LOAD PROJECT FAIL ---"));

            // ask the user if they want to load anyway
            String loadAnywayMessage = bundle.getString("errorsLoadingProjectContinueAnywayQ");
            String loadAnywayTitle = bundle.getString("error");
            int response = JOptionPane.showConfirmDialog(
                    mainScreen, loadAnywayMessage, loadAnywayTitle, JOptionPane.YES_NO_OPTION);

            if (response == JOptionPane.YES_OPTION) {
                completeLoadingProcess = true;
            }

        }

        // check load success
        if (completeLoadingProcess) {

            // copy load success information
            loadSuccess_copyFromDummy(dummyENodeMain);

            if (file.getName().toUpperCase().endsWith("." + "EDP".toUpperCase() + "." + "ZIP")) {
                String newFileStr = file.getPath().substring(0, file.getPath().length() - 4);
                File xmlFile = new File(newFileStr);
                rentaNixSettings.setActiveProjectFile(xmlFile);
            } else {
                rentaNixSettings.setActiveProjectFile(file);
            }

            // call full refresh of the main screen when completed
            fullRefresh();

            // success - done
            LOGGER.info(MessageFormat.format(
                    bundle.getString("LOADED PROJECT SUCCESSFULLY: {0}"),
                    rentaNixSettings.getActiveProjectFile().getAbsolutePath()
            ));
            
            boolean doReSave = false;
            if(ENodeMain.serialBaudRateDefaultFlag){
                JOptionPane.showMessageDialog(mainScreen, "The baud rate setting in this .EDP is not supported anymore, will configure it to 9600 automatically.");
                ENodeMain.serialBaudRateDefaultFlag = false;
            }
            
            // if the re-save flag is set, ask the user whether to re-save this project
            if (dummyENodeMain.reSavePorject) {
                String title = bundle.getString("ENodeMain.reSavePorject.title");
                String messageTip = bundle.getString("ENodeMain.reSavePorject.message.tip") + "\n";//tip
                String messageWork = bundle.getString("ENodeMain.reSavePorject.message.work") + "\n";//work

                int choseIndex = JOptionPane.showConfirmDialog(
                        mainScreen, messageTip + messageWork,
                        title, JOptionPane.OK_CANCEL_OPTION);

                doReSave = (0 == choseIndex);//OK or Cancel
            }
            
            if (doReSave) {
                saveProject();
                doLoadProject(dummyENodeMain.getEDPInformation().getProjectSaveFile());//to load .edp
            }
            
        }
        // return whether the load was successful
        return completeLoadingProcess;

    }

    /**
     * Load success_copy from dummy.
     *
     * @param dummyENodeMain
     */
    private void loadSuccess_copyFromDummy(ENodeMain dummyENodeMain) {

        // remove listeners from all nodes
        dummyENodeMain.
                removeListenersFromDescendants(
                        (ENodeTreeNode) dummyENodeMain.jTree.getModel().getRoot()
                );

        // copy paste is reset during loading all others are loaded in properly
        // reset copy and paste
        eNodeCopyPasteReference = new ENodeCopyPasteReference();

        // set the project tree
        setProjectTree(dummyENodeMain.jTree);

        // set the project settings
        eNodeProjectSettings = dummyENodeMain.eNodeProjectSettings;
        eNodeProjectSettings.addPropertyChangeListener(projectPropertyChangeListener);

        // set the data points database
        eNodeDataPointsDatabase = dummyENodeMain.eNodeDataPointsDatabase;

        // set the ADH group manager
        eNodeADHGroupManager = dummyENodeMain.eNodeADHGroupManager;

        // set the module settings manager
        eNodeModuleSettingsManager = dummyENodeMain.eNodeModuleSettingsManager;

        // set the eNode tree group manager
        eNodeTreeGroupManager = dummyENodeMain.eNodeTreeGroupManager;

        // set the module loading manager
        eNodeModuleLoadingManager = dummyENodeMain.eNodeModuleLoadingManager;
        eNodeModuleLoadingManager.
                setENodeProjectSettings(eNodeProjectSettings);

        // update last known project in user settings
        eNodeUserManager.
                getUserLoggedIn().
                setLastProject(rentaNixSettings.getActiveProjectFilename());

        setHasUnsavedChanges(false);

    }

    /**
     * Gets the port save id.
     *
     * @param portClass
     * @return the port save id
     */
    private String getPortSaveID(Class portClass) {
        return portClass.getCanonicalName();
    }

}
