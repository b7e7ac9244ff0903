package rentaNix.main;
import rentaNix.GUI.ENodeGUIAddVersion;
import rentaNix.GUI.ENodeGUIFileTransferDialog;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.configuration.ENodeConfigurationGenerator;
import rentaNix.user.ENodeUserManager;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeErrorMessageType;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeMap;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class ENodeMain
{
    private ResourceBundle bundle;
    
    /**
     * The primary and only screen for this program.
     */
    private ENodeGUIFrame mainScreen;
    
    /**
     * ENode tree hierarchy.
     */
    public ENodeTreeNode rootTreeNode;
    
    /**
     * Configuration information about this program.
     */
    public RentaNixSettings rentaNixSettings;
    
    /**
     * Provides access to each module's global settings.
     */
    private ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager;
    
    /**
     * Provides access to each modules user restrictions. 
     */
    public ENodeUserManager eNodeUserManager;
    
    /**
     * Holds a database containing all the information related to the 
     * data points in the configuration.
     */
    private ENodeDataPointsDatabase eNodeDataPointsDatabase;
    
    /**
     * Provides access to all the different eNode Project Settings.
     */
    private ENodeProjectSettings eNodeProjectSettings;
    
    /**
     * Provides access to the different eNode Server Groups.
     */
    private ENodeADHGroupManager eNodeADHGroupManager;
    
    /**
     * Provides access to each modules settings.
     */
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;
    
    // Status during saving.
    private boolean IS_SAVING = false;
    
    /**
     * Generates all the appropriate configuration files for all the modules and
     * their children and saves them in the local configuration folder. All 
     * configuration files can then be uploaded to the appropriate servers. 
     * <p>
     * A progress bar is displayed on the screen while the 
     * configuration files are generated.
     */
    public void generateAndSendConfigurationFiles()
    {
        if (!loggedInRestrictions().isCanSendConfigurationFiles())
        {
            String message = bundle.getString("priverrSendConfigurationFiles");
            generateErrorMessage(message);
            return;
        }
        
        ENodeGUIAddVersion eNodeGUIAddVersion = new ENodeGUIAddVersion(mainScreen, eNodeProjectSettings);
        eNodeGUIAddVersion.setVisible(true);
        if (eNodeGUIAddVersion.isCancel()) return;
        
        ProgressMonitor progressMonitor = new ProgressMonitor(mainScreen, bundle.getString("GENERATING CONFIGURATION FILES...")
                , "-", 0, 100);
        SwingWorker<ArrayList<ENodeErrorMessage>, IENodeModule> task = 
                new SwingWorker<ArrayList<ENodeErrorMessage>, IENodeModule>()
        {
            private ArrayList<IENodeDeviceModule> deviceList;
            private ArrayList<ENodeDeviceSettings> deviceSettingsList;
            private File fileProjectCopy;
                    private byte[] barrProjectHash;
                    
            @Override
            protected ArrayList<ENodeErrorMessage> doInBackground() throws Exception 
            {
                setProgress(0);
                ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
                File commonDirectory;
                
                ENodeHelper.deleteDirectory(ENode.getLocalBaseConfigurationDirectory().toPath(),
                        false);
                ENode.getLocalBaseConfigurationDirectory().mkdirs();
                
                // Get the project configuration files.
                commonDirectory = new File(ENode.getLocalBaseConfigurationDirectory(), "common");
                commonDirectory.mkdirs();
                String saveProjectCurrentName="CurrentProject.EDP";
                String extension = ".EDP";
                if(saveProjectCurrentName.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    saveProjectCurrentName = saveProjectCurrentName.substring(0, saveProjectCurrentName.length() - extension.length());
                }
                String dateString = ENode.FILE_DATE_FORMAT.format(new Date());
                String saveProjectFilename = saveProjectCurrentName + String.format("_%s%s",dateString,extension);
                fileProjectCopy = new File(commonDirectory, saveProjectFilename);
                IS_SAVING = false;
                boolean saveSuccess = saveProjectCopy(fileProjectCopy);
                if(!saveSuccess)
                {
                    throw new ENodeRuntimeException(bundle.getString("FAILED TO SAVE PROJECT COPY"));
                }
                String saveProjectFilenameZip = fileProjectCopy.getPath() + "." + "ZIP";
                ENodeZip.zip(fileProjectCopy.getPath(), saveProjectFilenameZip, fileProjectCopy.getName());
                fileProjectCopy.delete();
                
                // Generate the project hash file.
                File databaseHash = new File(commonDirectory, "DatabaseHash");
                Files.write(databaseHash.toPath(),
                        eNodeDataPointsDatabase.generateHash().getBytes(StandardCharsets.UTF_8));
                
                Enumeration treeWalker = rootTreeNode.preorderEnumeration();
                ArrayList<IENodeModule> moduleList = new ArrayList<>();
                
                this.deviceList = new ArrayList<>();
                this.deviceSettingsList = new ArrayList<>();
                
                while (treeWalker.hasMoreElements())
                {
                    ENodeTreeNode child = (ENodeTreeNode) treeWalker.nextElement();
                    if (!child.isModule())
                    {
                        continue;
                    }
                    IENodeModule module = child.getENodeModule();
                    moduleList.add(module);
                }
                
                eNodeDataPointsDatabase.calculateMappingObjectMunber();
                
                for (int moduleListIndex = 0; moduleListIndex < moduleList.size()
                        && !progressMonitor.isCanceled(); moduleListIndex++)
                {
                    IENodeModule module = moduleList.get(moduleListIndex);
                    ENodeDeviceSettings deviceSettings = 
                            eNodeModuleSettingsManager.getDeviceSettings(module);
                    publish(module);
                    if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
                    {
                        deviceList.add((IENodeDeviceModule)module);
                        deviceSettingsList.add(deviceSettings);
                    }
                    
                    try
                    {
                        File configurationDirectory = 
                                ENode.getLocalDeviceConfigurationDirectory(module, deviceSettings);
                        configurationDirectory.mkdirs();
                        
                        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
                        {
                            // Copy the common project files.
                            for (File commonFile : commonDirectory.listFiles())
                            {
                                Files.copy(commonFile.toPath(), new File(configurationDirectory, commonFile.getName()).toPath());
                            }
                            
                            // Generate all the files related to the device.
                            ENodeConfigurationGenerator eNodeConfigurationGenerator
                                    = new ENodeConfigurationGenerator((IENodeDeviceModule)module,
                                    eNodeModuleSettingsManager, eNodeADHGroupManager,
                                    eNodeDataPointsDatabase, eNodeProjectSettings);
                            
                            eNodeConfigurationGenerator.generateAll();
                        }
                        
                        ArrayList<ENodeErrorMessage> newErrors = 
                                module.generateConfigurationFiles(configurationDirectory, getEDPInformation());
                        if(newErrors!=null&&!newErrors.isEmpty())
                        {
                            for(ENodeErrorMessage errorMessage: newErrors)
                            {
                               errorMessage.prependToMessage(module.getTreeNode().getTreeLocationStringConcise()+" ");
                               errorMessages.add(errorMessage);
                            }
                        }
                    }
                    catch (Throwable thrown)
                    {
                        if(thrown instanceof ENodeRuntimeException)
                        {
                            for(ENodeErrorMessage errorMessage: ((ENodeRuntimeException)thrown).getErrorMessages())
                            {
                               errorMessage.prependToMessage(module.getTreeNode().getTreeLocationStringConcise()+" ");
                               errorMessages.add(errorMessage);
                            }
                        }
                        else
                        {
                            errorMessages.add(new ENodeErrorMessage(ENodeErrorMessageType.ERROR, module.getTreeNode().getTreeLocationStringConcise(), thrown));
                        }
                    }
                    
                    setProgress(100 * (moduleListIndex + 1) / moduleList.size());   
                }
                return errorMessages;
            }
            
            @Override
            protected void process(List<IENodeModule> list) 
            {
                IENodeModule lastModule = list.get(list.size() - 1);
                progressMonitor.setNote(lastModule.getTreeNode().getTreeLocationStringConcise());
            }
            
            @Override
            protected void done()
            {
                
                ArrayList<ENodeErrorMessage> errorMessages = null;
                boolean doSendFiles;
                try
                {
                    errorMessages = get();
                    doSendFiles = true;
                }
                catch (InterruptedException ex)
                {
                    doSendFiles = false;
                }
                catch (ExecutionException ex)
                {
                    errorMessages = new ArrayList<>();
                    errorMessages.add(new ENodeErrorMessage("", ex.getCause()));
                    doSendFiles = false;
                }
                finally
                {
                    progressMonitor.setProgress(100);
                }
                
                if (!progressMonitor.isCanceled()) 
                {
                    if (errorMessages.size() > 0)
                    {
                        generateErrorMessageAndLog(bundle.getString("ERRORS WHILE GENERATING CONFIGURATION FILES FOR THE FOLLOWING MODULES:"),
                                errorMessages, Level.SEVERE);
                    }
                    else if (doSendFiles)
                    {
                        ENodeLogger.log(Level.INFO, bundle.getString("CONFIGURATION FILES GENERATED."));
                        new ENodeGUIFileTransferDialog(mainScreen, ENodeMain.this,
                                eNodeModuleSettingsManager, deviceList, deviceSettingsList, 
                                fileProjectCopy, barrProjectHash).setVisible(true);
                    }
                }
            }
        };
        
        // Change the progress bar status when a "progress" event is fired.
        task.addPropertyChangeListener((PropertyChangeEvent pce) ->
        {
            if ("progress".equals(pce.getPropertyName())) 
            {
                progressMonitor.setProgress((Integer) pce.getNewValue());
            }
        });
        
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setProgress(0);
        task.execute();
    }
    
    //服务器socket接收到上位机下发的“生成数据点报表”请求时用
    public boolean generateDataPointReportsForSocket(String fileName) {
    	boolean generateSucess = true;
        ENodeTreeMap reporter = new ENodeTreeMap(rootTreeNode);
        reporter.genFileNameForSocket(rentaNixSettings.getDataPointReportsDirectory(), fileName);     
        try {
      	 	reporter.getMap();                 	
        	if(reporter.points.size() == 0) {
        		generateSucess = false;
        	}
         	reporter.reportExcl();
         } catch (NullPointerException n) {
        	 generateSucess = false;
         }
         catch (IndexOutOfBoundsException io) {
        	generateSucess = false;
        	if(reporter.points.size() != 0) {  }
        }
        return generateSucess;
    }
    
    
    public void generateConfigurationFilesForSocket() {
        ProgressMonitor progressMonitor = new ProgressMonitor(mainScreen, bundle.getString("GENERATING CONFIGURATION FILES..."), "-", 0, 100);
        SwingWorker<ArrayList<ENodeErrorMessage>, IENodeModule> task = 
                new SwingWorker<ArrayList<ENodeErrorMessage>, IENodeModule>()
        {
            private ArrayList<IENodeDeviceModule> deviceList;
            private ArrayList<ENodeDeviceSettings> deviceSettingsList;
            private File fileProjectCopy;
                    private byte[] barrProjectHash;
                    
            @Override
            protected ArrayList<ENodeErrorMessage> doInBackground() throws Exception 
            {
                setProgress(0);
                ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
                File commonDirectory;
                
                ENodeHelper.deleteDirectory(ENode.getLocalBaseConfigurationDirectory().toPath(),
                        false);
                ENode.getLocalBaseConfigurationDirectory().mkdirs();
                
                // Get the project configuration files.
                commonDirectory = new File(ENode.getLocalBaseConfigurationDirectory(), "common");
                commonDirectory.mkdirs();
                String saveProjectCurrentName="CurrentProject.EDP";
                String extension = ".EDP";
                if(saveProjectCurrentName.toUpperCase().endsWith(extension.toUpperCase())) {
                    saveProjectCurrentName = saveProjectCurrentName.substring(0, 
                    		saveProjectCurrentName.length() - extension.length());
                }
                String dateString = ENode.FILE_DATE_FORMAT.format(new Date());
                String saveProjectFilename = saveProjectCurrentName + String.format("_%s%s",dateString,extension);
                fileProjectCopy = new File(commonDirectory, saveProjectFilename);
                IS_SAVING = false;
                boolean saveSuccess = saveProjectCopy(fileProjectCopy);
                if(!saveSuccess) {
                    throw new ENodeRuntimeException(bundle.getString("FAILED TO SAVE PROJECT COPY"));
                }
                String saveProjectFilenameZip = fileProjectCopy.getPath() + "." + "ZIP";
                ENodeZip.zip(fileProjectCopy.getPath(), saveProjectFilenameZip, fileProjectCopy.getName());
                fileProjectCopy.delete();
                
                // Generate the project hash file.
                File databaseHash = new File(commonDirectory, "DatabaseHash");
                Files.write(databaseHash.toPath(),
                        eNodeDataPointsDatabase.generateHash().getBytes(StandardCharsets.UTF_8));
                
                Enumeration treeWalker = rootTreeNode.preorderEnumeration();
                ArrayList<IENodeModule> moduleList = new ArrayList<>();
                
                this.deviceList = new ArrayList<>();
                this.deviceSettingsList = new ArrayList<>();
                
                while (treeWalker.hasMoreElements())
                {
                    ENodeTreeNode child = (ENodeTreeNode) treeWalker.nextElement();
                    if (!child.isModule())
                    {
                        continue;
                    }
                    IENodeModule module = child.getENodeModule();
                    moduleList.add(module);
                }
                
                eNodeDataPointsDatabase.calculateMappingObjectMunber();
                
                for (int moduleListIndex = 0; moduleListIndex < moduleList.size()
                        && !progressMonitor.isCanceled(); moduleListIndex++)
                {
                    IENodeModule module = moduleList.get(moduleListIndex);
                    ENodeDeviceSettings deviceSettings = 
                            eNodeModuleSettingsManager.getDeviceSettings(module);
                    publish(module);
                    if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
                    {
                        deviceList.add((IENodeDeviceModule)module);
                        deviceSettingsList.add(deviceSettings);
                    }
                    
                    try
                    {
                        File configurationDirectory = 
                                ENode.getLocalDeviceConfigurationDirectory(module, deviceSettings);
                        configurationDirectory.mkdirs();
                        
                        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
                        {
                            // Copy the common project files.
                            for (File commonFile : commonDirectory.listFiles())
                            {
                                Files.copy(commonFile.toPath(), new File(configurationDirectory, commonFile.getName()).toPath());
                            }
                            
                            // Generate all the files related to the device.
                            ENodeConfigurationGenerator eNodeConfigurationGenerator
                                    = new ENodeConfigurationGenerator((IENodeDeviceModule)module,
                                    eNodeModuleSettingsManager, eNodeADHGroupManager,
                                    eNodeDataPointsDatabase, eNodeProjectSettings);
                            
                            eNodeConfigurationGenerator.generateAll();
                        }
                        
                        ArrayList<ENodeErrorMessage> newErrors = 
                                module.generateConfigurationFiles(configurationDirectory, getEDPInformation());
                        if(newErrors!=null&&!newErrors.isEmpty())
                        {
                            for(ENodeErrorMessage errorMessage: newErrors)
                            {
                               errorMessage.prependToMessage(module.getTreeNode().getTreeLocationStringConcise()+" ");
                               errorMessages.add(errorMessage);
                            }
                        }
                    }
                    catch (Throwable thrown)
                    {
                        if(thrown instanceof ENodeRuntimeException)
                        {
                            for(ENodeErrorMessage errorMessage: ((ENodeRuntimeException)thrown).getErrorMessages())
                            {
                               errorMessage.prependToMessage(module.getTreeNode().getTreeLocationStringConcise()+" ");
                               errorMessages.add(errorMessage);
                            }
                        }
                        else
                        {
                            errorMessages.add(new ENodeErrorMessage(ENodeErrorMessageType.ERROR, module.getTreeNode().getTreeLocationStringConcise(), thrown));
                        }
                    }
                    setProgress(100 * (moduleListIndex + 1) / moduleList.size());
                }
                return errorMessages;
            }
            
            @Override
            protected void process(List<IENodeModule> list) 
            {
                IENodeModule lastModule = list.get(list.size() - 1);
                progressMonitor.setNote(lastModule.getTreeNode().getTreeLocationStringConcise());
            }
            
            @Override
            protected void done()
            {
                
                ArrayList<ENodeErrorMessage> errorMessages = null;
                boolean doSendFiles;
                try
                {
                    errorMessages = get();
                    doSendFiles = true;
                }
                catch (InterruptedException ex)
                {
                    doSendFiles = false;
                }
                catch (ExecutionException ex)
                {
                    errorMessages = new ArrayList<>();
                    errorMessages.add(new ENodeErrorMessage("", ex.getCause()));
                    doSendFiles = false;
                }
                finally
                {
                    progressMonitor.setProgress(100);
                }
                
                if (!progressMonitor.isCanceled()) 
                {
                    if (errorMessages.size() > 0)
                    {
                        generateErrorMessageAndLog(bundle.getString("ERRORS WHILE GENERATING CONFIGURATION FILES FOR THE FOLLOWING MODULES:"),
                                errorMessages, Level.SEVERE);
                    }
                    else if (doSendFiles)
                    {
                        ENodeLogger.log(Level.INFO, bundle.getString("CONFIGURATION FILES GENERATED."));
                    }
                }
            }
        };
        
        // Change the progress bar status when a "progress" event is fired.
        task.addPropertyChangeListener((PropertyChangeEvent pce) ->
        {
            if ("progress".equals(pce.getPropertyName())) 
            {
                progressMonitor.setProgress((Integer) pce.getNewValue());
            }
        });
        
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setProgress(0);
        task.execute();
    }
    
    /**
     * If not null sets the user restrictions of all the modules in the project
     * whose IDs are in the specified list.
     * <p>
     * This method should be called when the user modifies the module restrictions manually.
     * @param modifiedRestrictionsModuleIDs 
     * null or a list of all the module IDs the user modified restrictions on.
     */
    private void resendModuleRestrictions(ArrayList<ENodeModuleID> modifiedRestrictionsModuleIDs)
    {
        if(modifiedRestrictionsModuleIDs==null) return;
        for (IENodeModule moduleInProject : ENodeHelper.getModuleDescendants(rootTreeNode))
        {
            if (modifiedRestrictionsModuleIDs.contains(moduleInProject.getENodeModuleInformation().getModuleID()))
            {
                moduleInProject.setModuleRestrictions(eNodeUserManager.getModuleRestrictions(moduleInProject));
            }
        }
        
    }
    
    /**
     * Reloads the global settings and user restrictions of the replaced modules.
     * If any of the replaced modules are loaded into the project then the user 
     * is notified and the current project is reloaded.
     * @param replacedModules a list of all the modules that have been replaced
     * with new versions.
     */
    private void modulesReplaced(ArrayList<ENodeModuleID> replacedModules)
    {
        ArrayList<ENodeModuleID> modifiedModulesInProject = new ArrayList<>();
        for (ENodeTreeNode descendant :
                rootTreeNode.getDescendants(t -> t.isModule(), false))
        {
            ENodeModuleID moduleID =
                    descendant.getENodeModule().getENodeModuleInformation().getModuleID();
            if (replacedModules.contains(moduleID)
                    && !modifiedModulesInProject.contains(moduleID))
            {
                modifiedModulesInProject.add(moduleID);
            }
        }
        
        try
        {
            eNodeModuleGlobalSettingsManager.reload(replacedModules);
            eNodeUserManager.reload(replacedModules);
            if (modifiedModulesInProject.size() > 0)
            {
                String message = bundle.getString("modulesReplacedRestartENode")
                        + "\n\n" + ENodeHelper.listToLines(replacedModules, 15);
                JOptionPane.showMessageDialog(mainScreen, message);
                
                Path newProjectFile = Files.createTempFile(null, null);
                File previousActiveProjectFile =
                        rentaNixSettings.getActiveProjectFile();
                try
                {
                    boolean saveSuccess =  saveProjectCopy(newProjectFile.toFile());
                    if(saveSuccess)
                    {
                        boolean loadSuccess = doLoadProject(newProjectFile.toFile());
                        if(loadSuccess)
                        {
                            setHasUnsavedChanges(true);
                        }
                    }
                } finally
                {
                    try
                    {
                        Files.delete(newProjectFile);
                    }
                    catch (IOException e)
                    { }
                    rentaNixSettings.setActiveProjectFile(previousActiveProjectFile);
                }
            }
        }
        catch (Exception ex)
        {
            String message = bundle.getString("FAILED TO RELOAD PROJECT.");
            JOptionPane.showMessageDialog(mainScreen, message + " " + ex.toString());
            ex.printStackTrace();
        }
    }
}
