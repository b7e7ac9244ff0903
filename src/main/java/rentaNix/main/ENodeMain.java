package rentaNix.main;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeGUIWelcomeScreen;
import rentaNix.main.moduleaccess.RentaNixInformation;
import rentaNix.resources.ABundleLocator;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUser;
import rentaNix.user.ENodeUserManager;
import enode.common.events.ENodeModuleEventType;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeLocaliser;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeRenderer;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import tope.Tope;

public class ENodeMain
{

    private enum ENodeSavedState { SAVE_SUCCESS, SAVE_REJECTED, CANCEL_OPERATION, SAVE_ERROR }

    //<editor-fold defaultstate="collapsed" desc="Listeners">

        private final JTreeListeners jTreeListeners = new JTreeListeners();
    //</editor-fold>

    public static final Logger LOGGER = ENodeLogger.getLogger();

    private ResourceBundle bundle;

    // GUI references
    private ENodeGUIFrame mainScreen;
    public ENodeTreeNode rootTreeNode;
    private JTree jTree;
    public ENodeModuleLoadingManager eNodeModuleLoadingManager;
    
    // Application settings
    public RentaNixSettings rentaNixSettings;
    private ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager;
    public ENodeUserManager eNodeUserManager;
    private ENodeComputerUserSettings eNodeComputerUserSettings;
    
    // Project-specific components
    private ENodeDataPointsDatabase eNodeDataPointsDatabase;
    private ENodeCopyPasteReference eNodeCopyPasteReference;
    private ENodeProjectSettings eNodeProjectSettings;
    private ENodeADHGroupManager eNodeADHGroupManager;
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private ENodeTreeGroupManager eNodeTreeGroupManager;
    private boolean hasUnsavedChanges;
    
    private boolean disableCut = true;
    
    boolean userPermissionFAE = false;
    boolean userPermissionATOP = false;
    public RentaNixUserRestrictions loggedInRestrictions()
    {
        return eNodeUserManager.getRentaNixRestrictions();
    }
    
    private boolean IS_SAVING = false;
    boolean reSavePorject = false;
    
    public static Tope tope = null; 
    private static boolean serialBaudRateDefaultFlag;
    public static int NICIndexHistory = 0;
        
    

    public static ResourceBundle getResourceBundle()
    {
        return ABundleLocator.getResourceBundle();
    }
    
    //This boolean is used to indicate whether or not this particular instance is a copy of another
    private final boolean IS_DUMMY;

        public ENodeMain(ENodeMain original)
        {
            this.IS_DUMMY = true;
            this.eNodeModuleLoadingManager = original.eNodeModuleLoadingManager;
            this.rentaNixSettings = original.rentaNixSettings;
            this.eNodeModuleGlobalSettingsManager = original.eNodeModuleGlobalSettingsManager;
            this.eNodeUserManager = original.eNodeUserManager;
            this.eNodeComputerUserSettings = original.eNodeComputerUserSettings;
            this.eNodeProjectSettings = new ENodeProjectSettings();
            this.eNodeADHGroupManager = new ENodeADHGroupManager();
            this.eNodeModuleSettingsManager = new ENodeModuleSettingsManager();
            this.eNodeDataPointsDatabase = new ENodeDataPointsDatabase(eNodeModuleSettingsManager);
            this.eNodeTreeGroupManager = new ENodeTreeGroupManager();

            this.mainScreen = new ENodeGUIFrame();
            this.rootTreeNode = new ENodeTreeNode("dummy", null, ENodeTreeNodeType.TREENODE_ROOT);
            this.jTree = new JTree(rootTreeNode);
            this.bundle = getResourceBundle();
        }
    

    public ENodeMain()
    {
        this.IS_DUMMY = false;
        try
        {
                tope = new Tope(55954, "224.1.0.250");
        }
        catch(Throwable thrown)
        {
            generateErrorMessageAndLog(thrown.toString(), Level.SEVERE, thrown);
        }
       
    }
    
    public static void main(String args[])
    {
        ENode.initialise();
        
        //Set the tooltip to only appear for 5s on screen
        ToolTipManager.sharedInstance().setInitialDelay(300);
        ToolTipManager.sharedInstance().setDismissDelay(5000);
        ToolTipManager.sharedInstance().setReshowDelay(800);
        
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE); 
        
        ENodeMain main = new ENodeMain();
        main.start();
    }
    
    private void start()
    {
        rentaNixSettings = new RentaNixSettings();
        rentaNixSettings.addPropertyChangeListener(platformPropertyChangeListener);
        
        edpSetLocale();
        ENodeLogger.setup(rentaNixSettings.getLoggingDirectory(), bundle);
        
        eNodeModuleGlobalSettingsManager = new ENodeModuleGlobalSettingsManager();
    
        eNodeUserManager = new ENodeUserManager(eNodeModuleGlobalSettingsManager, rentaNixSettings);
        eNodeUserManager.addPropertyChangeListener(platformPropertyChangeListener);
        
        eNodeComputerUserSettings = new ENodeComputerUserSettings();
       
        startWelcomeScreen();
    }
    
    //<editor-fold defaultstate="collapsed" desc="ENode Designer Platform Settings">
    
        private final PropertyChangeListener platformPropertyChangeListener = pce ->
        {
            switch (pce.getPropertyName())
            {
                case "defaultLocale":
                case "preferredLocale":
                    edpSetLocale();
                    break;

                case "activeProjectFile":
                    edpSetMainScreenTitle();
                    break;

                default: break;
            }
        };
        
        private final PropertyChangeListener projectPropertyChangeListener = pce ->
        {
            switch (pce.getPropertyName())
            {
                case "name":
                    rootTreeNode.setCustomName(eNodeProjectSettings.getName());
                    reloadTreeNoRefresh();
                    break;

                default: break;
            }
        };
        
        private void edpSetMainScreenTitle()
        {
            String newTitle = bundle.getString("mainTitle");
            File activeProject = rentaNixSettings.getActiveProjectFile();
            
            if (activeProject != null) newTitle += " - " + activeProject.getName();
            mainScreen.setTitle(newTitle);
        }
        
        private void edpSetLocale()
        {
            Locale oldLocale = rentaNixSettings.getActiveLocale();
            
            ENodeUser user = (eNodeUserManager == null) ? null : eNodeUserManager.getUserLoggedIn();
            
            Locale newLocale;
            if (user != null && user.getPreferredLocale() != null) newLocale = user.getPreferredLocale();
            else newLocale = rentaNixSettings.getDefaultLocale();

            if (oldLocale == null || !oldLocale.equals(newLocale))
            {
                rentaNixSettings.setActiveLocale(newLocale);
                ENodeLocaliser.fireLocaleChanged(oldLocale, newLocale);
                bundle = getResourceBundle();
                sendMessageEDPSettingsChanged();
            }
        }
        
        private void sendMessageEDPSettingsChanged()
        {
            if (rootTreeNode != null)
            {
                Enumeration treeEnumeration = rootTreeNode.preorderEnumeration();
                IENodeDesignerPlatformInformation edpInformation = getEDPInformation();
                while (treeEnumeration.hasMoreElements())
                {
                    ENodeTreeNode treeNode = (ENodeTreeNode) treeEnumeration.nextElement();
                    if (treeNode.isModule())
                    {
                        IENodeModule module = treeNode.getENodeModule();
                        try
                        {
                            module.informENodeDesignerSettingsChanged(edpInformation, false, false);
                        }
                        catch (Exception e) { }
                    }
                }
                fullRefresh();
            }
        }
        
        public IENodeDesignerPlatformInformation getEDPInformation()
        {
            return new RentaNixInformation(eNodeModuleSettingsManager, rentaNixSettings);
        }
    
    //</editor-fold>
        
    private ENodeGUIWelcomeScreen startWelcomeScreen()
    {
        ENodeGUIWelcomeScreen welcomeScreen = new ENodeGUIWelcomeScreen(rentaNixSettings.getSplashScreenImageFile());    
        
        welcomeScreen.addENodeModuleEventListener(evt ->
        {
            try
            {
                if (evt.getEventType() == ENodeModuleEventType.CUSTOM_MODULE_EVENT)
                {
                    String username = (String) evt.getAdditionalObjects()[0];
                    String password = (String) evt.getAdditionalObjects()[1];
                    ENodeUser user = eNodeUserManager.login(username, password);
                    
                    if (user != null)
                    {
                        welcomeScreen.dispose();
                        startMainScreen();
                    }
                    else
                    {
                        String message = bundle.getString("invalidLogin");
                        generateErrorMessage(message);
                        
                        message += " ";
                        message += MessageFormat.format(bundle.getString("(USERNAME={0})"), username);
                        LOGGER.log(Level.FINEST, message);
                    }   
                }
                
            }
            catch (Throwable thrown)
            {
                String message = bundle.getString("FAILED TO START ENODE DESIGNER MAIN SCREEN");
                message += "  " + thrown.toString();
                generateErrorMessageAndLog(message, Level.SEVERE, thrown);
            }
        });
        
        welcomeScreen.setVisible(true);
        
        return welcomeScreen;
    }
          
    private void startMainScreen()
    {
        edpSetLocale();
        ENodeGUIFrame mainScreen = new ENodeGUIFrame();
        this.mainScreen = mainScreen;
        ENodeHelper.setActiveFrame(mainScreen);
        edpSetMainScreenTitle();
        
        doNewProject();
    

        mainScreen.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainScreen.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                //<editor-fold defaultstate="collapsed" desc="Save last arrangement">
                //
                // The last used project is saved.
                //
                ENodeUser currentUser = eNodeUserManager.getUserLoggedIn();
                currentUser.setLastProject(rentaNixSettings.getActiveProjectFilename());
                eNodeUserManager.saveToFile();
                //</editor-fold>
                
                ENodeSavedState savedState = askAndDoSaveIfUnsavedChanges();
                
                switch (savedState)
                {
                    case SAVE_REJECTED:
                    case SAVE_SUCCESS:
                        try
                        {
                            mainScreen.dispose();
                        }
                        catch (Throwable thrown)
                        {
                            ENodeLogger.log(Level.WARNING, "Failed to dispose main window", thrown);
                        }
                        finally
                        {
                            System.exit(0);
                        }
                        break;
                        
                    case SAVE_ERROR:
                    case CANCEL_OPERATION:
                        break;
                }
            }
        });
        
        mainScreen.setVisible(true);
        
        if (eNodeUserManager.getUserLoggedIn().isLoadLastProjectOnStartup())
        {
            String szLastProject = eNodeUserManager.getUserLoggedIn().getLastProject();
            File lastProject = new File(szLastProject);
            
            if (!szLastProject.isEmpty() && lastProject.exists()) doLoadProject(lastProject);
        }
    }
    
    
    
    private void doNewProject()
    {
        LOGGER.info(MessageFormat.format(bundle.getString("STARTING NEW PROJECT. USER={0}"), eNodeUserManager.getUserLoggedIn().getUsername()));
        
        this.eNodeProjectSettings = new ENodeProjectSettings();
        eNodeProjectSettings.addPropertyChangeListener(projectPropertyChangeListener);
        this.eNodeCopyPasteReference = new ENodeCopyPasteReference();
        this.eNodeADHGroupManager = new ENodeADHGroupManager();
        this.eNodeModuleSettingsManager = new ENodeModuleSettingsManager();
        this.eNodeTreeGroupManager = new ENodeTreeGroupManager();
        this.eNodeDataPointsDatabase = new ENodeDataPointsDatabase(eNodeModuleSettingsManager);
        
        rentaNixSettings.setActiveProjectFile(null);
        
        this.rootTreeNode = new ENodeTreeNode(eNodeProjectSettings.getName(), null, ENodeTreeNodeType.TREENODE_ROOT);
        setProjectTree(new JTree(new DefaultTreeModel(rootTreeNode)));
        
        eNodeProjectSettings.setAuthors(eNodeUserManager.getUserLoggedIn().getUsername() + " / " + eNodeUserManager.getUserLoggedIn().getUserGroup().getName());
        eNodeProjectSettings.setUserLoggedIn(eNodeUserManager.getUserLoggedIn().getUsername());
        
        if(eNodeModuleLoadingManager == null)
            eNodeModuleLoadingManager = new ENodeModuleLoadingManager(rentaNixSettings, eNodeProjectSettings, bundle);

        eNodeModuleLoadingManager.setENodeProjectSettings(eNodeProjectSettings);
        fullRefresh();
        setHasUnsavedChanges(false);
    }
    
    private void setProjectTree(JTree jTree)
    {
        
        if (this.jTree != null)
        {
            jTreeListeners.removeListeners(this.jTree);
            ToolTipManager.sharedInstance().unregisterComponent(this.jTree);
        }
        
        this.jTree = jTree;
        this.rootTreeNode = (ENodeTreeNode) jTree.getModel().getRoot();


        //<editor-fold defaultstate="collapsed" desc="Set up components properties">
            ToolTipManager.sharedInstance().registerComponent(jTree);

            jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            jTree.setCellRenderer(new ENodeTreeNodeRenderer(true));

            mainScreen.jScrollPaneLeft.setViewportView(jTree);
            addListenersToDescendants(rootTreeNode);

            jTreeListeners.addListeners(jTree);
            ENodeHelper.refuseCollapseRoot(jTree);
            this.jTree.expandPath(new TreePath(rootTreeNode.getPath()));
            jTree.setSelectionRow(0);
        //</editor-fold>

        reloadTree();
    }


}
