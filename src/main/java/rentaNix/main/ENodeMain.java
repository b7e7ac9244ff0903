/*
 * Drives a Swing desktop designer: it logs a user in, shows a project tree of devices, ports and
 * protocol modules, and edits that tree through menus, popups and keys. It also saves and loads
 * the project as XML and generates per-device configuration files on a background worker. Control
 * runs from main through start, the welcome screen and login to startMainScreen and doNewProject;
 * after that, menu actions, tree listeners and module events routed to processEvent drive the
 * work. A load builds the project in a second instance made by the copy constructor and swaps its
 * managers in only on success.
 */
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
import rentaNix.GUI.ENodeGUIAddVersion;
import rentaNix.GUI.ENodeGUIFileTransferDialog;
import rentaNix.configuration.ENodeConfigurationGenerator;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeErrorMessageType;
import enode.common.error.ENodeRuntimeException;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.treenode.ENodeTreeMap;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import HelpAbout.M_HelpAbout;
import rentaNix.GUI.ENodeGUIADHConfigurationWindow;
import rentaNix.GUI.ENodeGUIADHConfigurationWindowDiagnostic;
import rentaNix.GUI.ENodeGUICommunicationOverview;
import rentaNix.GUI.ENodeGUIDeviceSettings;
import rentaNix.GUI.ENodeGUIManufacturerSettings;
import rentaNix.GUI.ENodeGUIModuleManagementWindow;
import rentaNix.GUI.ENodeGUIProjectHistoryBrowser;
import rentaNix.GUI.ENodeGUIProjectHistoryBrowserSelector;
import rentaNix.GUI.ENodeGUISocketConfig;
import rentaNix.GUI.ENodeGUIUserManagement;
import rentaNix.GUI.ENodeGUIUserSettings;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupEditStyleSheets;
import enode.common.interfac.ENodeModuleMenus;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import tope.Device;
import enode.common.comport.ENodeEthernet;
import enode.common.comport.ENodeSerial;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.events.ENodeModuleDataPointAddEvent;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.interfac.IENodeModuleConfigurer;
import java.util.Map;
import javax.swing.JMenuBar;
import org.w3c.dom.Element;
import rentaNix.GUI.ENodeProjectSettingsMainPanel;
import rentaNix.configuration.ENodeModuleConfigurer;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.generic.XMLHelper;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import rentaNix.GUI.ENodeProgressMonitor;
import rentaNix.datapoints.ENodeDataPointIdentifier;
import java.util.concurrent.CancellationException;
import org.w3c.dom.NodeList;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupSelectStyleSheet;
import enode.common.interfac.ENodeModuleInformation;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;
import rentaNix.GUI.ENodeGUIApplicationInformation;
import rentaNix.GUI.ENodeGUIConfirmLogin;
import rentaNix.GUI.ENodeGUIDataPointAddReferences;
import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import java.awt.event.MouseEvent;
import java.util.function.Function;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import jxl.JXLException;
import enode.common.error.ENodeCheckedException;
import enode.common.generic.ModuleBitEnum;
import enode.common.generic.ModulePortEnum;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Holds the application-wide state (settings, users, module loading) together with the state of
 * the one open project. The copy constructor makes a secondary instance that shares the first kind
 * and gets fresh, empty copies of the second.
 */
public class ENodeMain
{

    /**
     * Outcome of askAndDoSaveIfUnsavedChanges. Callers that close, log out, load or start a
     * project go ahead only on SAVE_SUCCESS or SAVE_REJECTED, and leave everything as it is on
     * CANCEL_OPERATION or SAVE_ERROR.
     */
    private enum ENodeSavedState { SAVE_SUCCESS, SAVE_REJECTED, CANCEL_OPERATION, SAVE_ERROR }

    //<editor-fold defaultstate="collapsed" desc="Listeners">

        private final JTreeListeners jTreeListeners = new JTreeListeners();
    //</editor-fold>

    public static final Logger LOGGER = ENodeLogger.getLogger();

    /**
     * Localised strings. edpSetLocale replaces this whenever the active locale changes, so code
     * reads strings from it at the moment of use and does not keep them.
     */
    private ResourceBundle bundle;

    // GUI references
    private ENodeGUIFrame mainScreen;
    /**
     * Root of the project tree shown in jTree. setProjectTree and loadProjectTreeElementInto
     * reassign it together with jTree, and autoName compares against it to tell whether a node
     * belongs to this instance's tree.
     */
    public ENodeTreeNode rootTreeNode;
    /**
     * The tree widget currently in the left scroll pane; its model root is rootTreeNode. The
     * listeners in jTreeListeners are attached to whichever tree this field holds and read it at
     * event time.
     */
    private JTree jTree;
    /**
     * Created by the first doNewProject and then kept for the whole session. Secondary instances
     * share the same object, and a load assigns it back from the secondary instance.
     */
    public ENodeModuleLoadingManager eNodeModuleLoadingManager;
    
    // Application settings
    public RentaNixSettings rentaNixSettings;
    /**
     * Global settings per module, shared with secondary instances; modulesReplaced reloads them
     * for module IDs replaced in the module management window.
     */
    private ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager;
    /**
     * Logins, users and their restrictions; shared with secondary instances and saved to file on
     * exit, logout and save.
     */
    public ENodeUserManager eNodeUserManager;
    /**
     * Per-computer settings, used here for the recent files list that feeds Open Recent.
     */
    private ENodeComputerUserSettings eNodeComputerUserSettings;
    
    // Project-specific components
    private ENodeDataPointsDatabase eNodeDataPointsDatabase;
    /**
     * Records the node last copied or cut. It is recreated on a new project and after a load,
     * because the node it refers to belongs to the tree being replaced.
     */
    private ENodeCopyPasteReference eNodeCopyPasteReference;
    /**
     * The project settings, ADH group, module settings and tree group managers are replaced as a
     * set by doNewProject and loadSuccess_copyFromDummy. The data point database is built on the
     * module settings manager, so that manager is always created first.
     */
    private ENodeProjectSettings eNodeProjectSettings;
    private ENodeADHGroupManager eNodeADHGroupManager;
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private ENodeTreeGroupManager eNodeTreeGroupManager;
    /**
     * Set by the tree-model, focus, hierarchy and cloned-menu listeners; cleared after a new
     * project, a save or a load. askAndDoSaveIfUnsavedChanges prompts only while this is true.
     */
    private boolean hasUnsavedChanges;
    
    /**
     * While true, cutting an ADH application to another device and copying a server module to
     * another device are refused. pasteTreeNodeAt clears it for privileged users, and it stays
     * cleared for the rest of the session.
     */
    private boolean disableCut = true;
    
    /**
     * Recomputed from the logged-in username on every rebuildMenu. The second fixed name sets both
     * flags, so ATOP permission always comes with FAE permission. processPopupMenuEvent and
     * pasteTreeNodeAt also read these flags.
     */
    boolean userPermissionFAE = false;
    boolean userPermissionATOP = false;
    /**
     * Returns the restriction set of the logged-in user. It needs eNodeUserManager, so it can only
     * be used after start has created it.
     */
    public RentaNixUserRestrictions loggedInRestrictions()
    {
        return eNodeUserManager.getRentaNixRestrictions();
    }
    
    /**
     * When true, saveTreeNode asks each module to saveModuleSetting before serialising it.
     * saveProject sets it, and only the configuration-generation workers clear it before they
     * write their project copy.
     */
    private boolean IS_SAVING = false;
    /**
     * Set during tree loading when a module saved with a version below 260 is met. doLoadProject
     * reads it on the secondary instance to offer a re-save.
     */
    boolean reSaveProject = false;
    
    /**
     * Shared static handle created in the no-argument constructor. If creation fails the failure
     * is only reported and the field stays null.
     */
    public static Tope tope = null; 
    /**
     * Static so that it carries over from the secondary instance, which loads the ports, to the
     * main instance, which shows the notice. A loaded serial port with a default baud rate sets
     * it, and doLoadProject clears it after the notice.
     */
    private static boolean serialBaudRateDefaultFlag;
    public static int NICIndexHistory = 0;
        
    

    /**
     * Static so that selectFile and code without an instance at hand can fetch strings.
     */
    public static ResourceBundle getResourceBundle()
    {
        return ABundleLocator.getResourceBundle();
    }
    
    //This boolean is used to indicate whether or not this particular instance is a copy of another
    private final boolean IS_DUMMY;

        /**
         * Builds a secondary instance for loading or browsing. The application-wide managers are
         * shared with the given instance, while the project managers, the frame and the tree are
         * new and empty. With IS_DUMMY true, rebuildMenu leaves the menu bar empty and
         * processEvent handles only data point and log events, so work done here does not reach
         * the visible project.
         */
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
            // The database takes the module settings manager created on the line above, hence this
            // order.
            this.eNodeDataPointsDatabase = new ENodeDataPointsDatabase(eNodeModuleSettingsManager);
            this.eNodeTreeGroupManager = new ENodeTreeGroupManager();

            // A separate frame, so code on this instance that reaches mainScreen does not use the
            // visible window.
            this.mainScreen = new ENodeGUIFrame();
            // Initial root only; loadProjectTreeElementInto replaces both it and jTree when it
            // reads the saved root element.
            this.rootTreeNode = new ENodeTreeNode("dummy", null, ENodeTreeNodeType.TREENODE_ROOT);
            this.jTree = new JTree(rootTreeNode);
            this.bundle = getResourceBundle();
        }
    

    /**
     * Constructor used by main; it only sets up the shared static Tope handle, and start does the
     * rest.
     */
    public ENodeMain()
    {
        this.IS_DUMMY = false;
        try
        {
                // Any Throwable from this call is caught below and reported while mainScreen is
                // still null, and startup continues with tope left null.
                tope = new Tope(55954, "224.1.0.250");
        }
        catch(Throwable thrown)
        {
            generateErrorMessageAndLog(thrown.toString(), Level.SEVERE, thrown);
        }
       
    }
    
    public static void main(String args[])
    {
        // Runs before anything else uses ENode paths or helpers.
        ENode.initialise();
        
        //Set the tooltip to only appear for 5s on screen
        ToolTipManager.sharedInstance().setInitialDelay(300);
        ToolTipManager.sharedInstance().setDismissDelay(5000);
        // Times are in milliseconds. Within 0.8 s of leaving one tooltip component, the next
        // tooltip shows without the initial 0.3 s wait.
        ToolTipManager.sharedInstance().setReshowDelay(800);
        
        // Lets the focused button act as a dialog's default button, so Enter presses whichever
        // button has focus.
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE); 
        
        ENodeMain main = new ENodeMain();
        // start is called directly on the main thread, not on the Swing event thread.
        main.start();
    }
    
    /**
     * Order matters here. rentaNixSettings must exist before edpSetLocale reads it, and bundle is
     * only assigned by edpSetLocale, so the logger setup must come after it. The user manager does
     * not exist yet during this first edpSetLocale, so the default locale applies until someone
     * logs in.
     */
    private void start()
    {
        rentaNixSettings = new RentaNixSettings();
        // The platform listener handles locale and active-project-file changes for as long as the
        // application runs.
        rentaNixSettings.addPropertyChangeListener(platformPropertyChangeListener);
        
        edpSetLocale();
        ENodeLogger.setup(rentaNixSettings.getLoggingDirectory(), bundle);
        
        eNodeModuleGlobalSettingsManager = new ENodeModuleGlobalSettingsManager();
    
        eNodeUserManager = new ENodeUserManager(eNodeModuleGlobalSettingsManager, rentaNixSettings);
        // The same listener is added to the user manager, so locale property events from it are
        // handled the same way.
        eNodeUserManager.addPropertyChangeListener(platformPropertyChangeListener);
        
        eNodeComputerUserSettings = new ENodeComputerUserSettings();
       
        startWelcomeScreen();
    }
    
    //<editor-fold defaultstate="collapsed" desc="ENode Designer Platform Settings">
    
        private final PropertyChangeListener platformPropertyChangeListener = pce ->
        {
            // Both locale properties re-run edpSetLocale, which acts only if the resulting locale
            // differs from the active one. A new active project file only changes the window
            // title.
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
                    // Keeps the root label equal to the project name. reloadTreeNoRefresh keeps
                    // the selection and unsaved-change handlers out of this reload.
                    rootTreeNode.setCustomName(eNodeProjectSettings.getName());
                    reloadTreeNoRefresh();
                    break;

                default: break;
            }
        };
        
        /**
         * The title is the localised base title, plus " - " and the file name when a project file
         * is active. For example, a project saved as plant.EDP shows "<title> - plant.EDP".
         */
        private void edpSetMainScreenTitle()
        {
            String newTitle = bundle.getString("mainTitle");
            File activeProject = rentaNixSettings.getActiveProjectFile();
            
            if (activeProject != null) newTitle += " - " + activeProject.getName();
            mainScreen.setTitle(newTitle);
        }
        
        /**
         * Chooses the logged-in user's preferred locale. It falls back to the default locale when
         * there is no user (before login or after logout) or the user has no preference. Only when
         * the result differs from the active locale does it store it, notify ENodeLocaliser,
         * reload bundle and tell every module.
         */
        private void edpSetLocale()
        {
            Locale oldLocale = rentaNixSettings.getActiveLocale();
            
            ENodeUser user = (eNodeUserManager == null) ? null : eNodeUserManager.getUserLoggedIn();
            
            Locale newLocale;
            if (user != null && user.getPreferredLocale() != null) newLocale = user.getPreferredLocale();
            else newLocale = rentaNixSettings.getDefaultLocale();

            // oldLocale is null on the first call, so that call always applies a locale.
            if (oldLocale == null || !oldLocale.equals(newLocale))
            {
                rentaNixSettings.setActiveLocale(newLocale);
                ENodeLocaliser.fireLocaleChanged(oldLocale, newLocale);
                bundle = getResourceBundle();
                sendMessageEDPSettingsChanged();
            }
        }
        
        /**
         * Does nothing before a project tree exists. Otherwise every module in the tree gets the
         * same fresh information object with both flags false, and then fullRefresh redraws the
         * tree, panel and menus in the new language.
         */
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
                        catch (Exception e)
                        {
                            // A failing module is logged, and the remaining modules are still
                            // informed.
                            LOGGER.log(Level.WARNING, bundle.getString("ENODE MODULE ERROR.") + " " + logString(module), e);
                        }
                    }
                }
                fullRefresh();
            }
        }
        
        /**
         * Builds a new information object over the current module settings manager and settings on
         * each call, so it always reflects whichever project managers are installed at that
         * moment.
         */
        public IENodeDesignerPlatformInformation getEDPInformation()
        {
            return new RentaNixInformation(eNodeModuleSettingsManager, rentaNixSettings);
        }
    
    //</editor-fold>
        
    private ENodeGUIWelcomeScreen startWelcomeScreen()
    {
        // Shown at startup and again after logout. The login attempt reaches this class as a
        // module event from the screen.
        ENodeGUIWelcomeScreen welcomeScreen = new ENodeGUIWelcomeScreen(rentaNixSettings.getSplashScreenImageFile());    
        
        welcomeScreen.addENodeModuleEventListener(evt ->
        {
            try
            {
                // A login event carries the username at index 0 and the password at index 1 of its
                // extra objects; all other event types are ignored.
                if (evt.getEventType() == ENodeModuleEventType.CUSTOM_MODULE_EVENT)
                {
                    String username = (String) evt.getAdditionalObjects()[0];
                    String password = (String) evt.getAdditionalObjects()[1];
                    ENodeUser user = eNodeUserManager.login(username, password);
                    
                    // A null user means the credentials were refused. The screen stays open for
                    // another attempt, and the username, but not the password, is logged at
                    // FINEST.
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
                // A Throwable from the login or from building the main screen is shown and logged
                // as SEVERE instead of propagating into the event dispatcher.
                String message = bundle.getString("FAILED TO START ENODE DESIGNER MAIN SCREEN");
                message += "  " + thrown.toString();
                generateErrorMessageAndLog(message, Level.SEVERE, thrown);
            }
        });
        
        welcomeScreen.setVisible(true);
        
        return welcomeScreen;
    }
          
    /**
     * Runs after a successful login. It re-localises for the user, builds the frame and an empty
     * project, installs the close handler and may reopen the user's last project.
     */
    private void startMainScreen()
    {
        // Now that a user is logged in, their preferred locale can take effect.
        edpSetLocale();
        ENodeGUIFrame mainScreen = new ENodeGUIFrame();
        this.mainScreen = mainScreen;
        ENodeHelper.setActiveFrame(mainScreen);
        edpSetMainScreenTitle();
        
        // doNewProject needs mainScreen assigned on the lines above, because setProjectTree places
        // the tree in the frame's left scroll pane.
        doNewProject();
    

        // The window never closes by itself. windowClosing decides, so an unsaved project can
        // cancel the close.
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
                // The last project is recorded and the user file saved before the save prompt, so
                // both are stored even if the user then cancels the exit.
                currentUser.setLastProject(rentaNixSettings.getActiveProjectFilename());
                eNodeUserManager.saveToFile();
                //</editor-fold>
                
                ENodeSavedState savedState = askAndDoSaveIfUnsavedChanges();
                
                // SAVE_REJECTED is also returned when there are no unsaved changes, so a clean
                // project exits with no prompt at all.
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
                            // Placed in finally so the process ends even if disposing the window
                            // throws.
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
        
        // Reopens the last project only when the user has this option set and the recorded path is
        // non-empty and still exists; a missing file is skipped without a message.
        if (eNodeUserManager.getUserLoggedIn().isLoadLastProjectOnStartup())
        {
            String szLastProject = eNodeUserManager.getUserLoggedIn().getLastProject();
            File lastProject = new File(szLastProject);
            
            if (!szLastProject.isEmpty() && lastProject.exists()) doLoadProject(lastProject);
        }
    }
    
    
    
    /**
     * Replaces every project-specific manager with a fresh instance, clears the active project
     * file, builds a new root named after the default project name and installs a new tree. The
     * module loading manager is made once and afterwards only pointed at the new project settings.
     */
    private void doNewProject()
    {
        LOGGER.info(MessageFormat.format(bundle.getString("STARTING NEW PROJECT. USER={0}"), eNodeUserManager.getUserLoggedIn().getUsername()));
        
        this.eNodeProjectSettings = new ENodeProjectSettings();
        // The project listener must be added to each new settings object, because project renames
        // reach the root label through it.
        eNodeProjectSettings.addPropertyChangeListener(projectPropertyChangeListener);
        this.eNodeCopyPasteReference = new ENodeCopyPasteReference();
        this.eNodeADHGroupManager = new ENodeADHGroupManager();
        this.eNodeModuleSettingsManager = new ENodeModuleSettingsManager();
        this.eNodeTreeGroupManager = new ENodeTreeGroupManager();
        // Depends on the module settings manager created two lines above.
        this.eNodeDataPointsDatabase = new ENodeDataPointsDatabase(eNodeModuleSettingsManager);
        
        // A null active file makes the next Save go through Save As.
        rentaNixSettings.setActiveProjectFile(null);
        
        this.rootTreeNode = new ENodeTreeNode(eNodeProjectSettings.getName(), null, ENodeTreeNodeType.TREENODE_ROOT);
        setProjectTree(new JTree(new DefaultTreeModel(rootTreeNode)));
        
        // Authors is recorded as "username / group name", for example "u1 / g1".
        eNodeProjectSettings.setAuthors(eNodeUserManager.getUserLoggedIn().getUsername() + " / " + eNodeUserManager.getUserLoggedIn().getUserGroup().getName());
        eNodeProjectSettings.setUserLoggedIn(eNodeUserManager.getUserLoggedIn().getUsername());
        
        // Built once with the first project's settings; later projects reuse it through
        // setENodeProjectSettings.
        if(eNodeModuleLoadingManager == null)
            eNodeModuleLoadingManager = new ENodeModuleLoadingManager(rentaNixSettings, eNodeProjectSettings, bundle);

        eNodeModuleLoadingManager.setENodeProjectSettings(eNodeProjectSettings);
        fullRefresh();
        // Cleared last, because installing and reloading the tree fires model events that set the
        // flag.
        setHasUnsavedChanges(false);
    }
    
    /**
     * Swaps the visible tree. Listeners and tooltips move from the old tree to the new one, and
     * the root is taken from the new model. Module event listeners are attached to every node, and
     * the root is expanded and selected. Used both for new projects and to install a loaded tree.
     */
    private void setProjectTree(JTree jTree)
    {
        
        // The outgoing tree is detached from the shared listener set and the tooltip manager, so
        // it no longer calls this instance's handlers.
        if (this.jTree != null)
        {
            jTreeListeners.removeListeners(this.jTree);
            ToolTipManager.sharedInstance().unregisterComponent(this.jTree);
        }
        
        this.jTree = jTree;
        // rootTreeNode follows the model root, so a tree built elsewhere, such as the loading
        // instance's, brings its own root with it.
        this.rootTreeNode = (ENodeTreeNode) jTree.getModel().getRoot();


        //<editor-fold defaultstate="collapsed" desc="Set up components properties">
            ToolTipManager.sharedInstance().registerComponent(jTree);

            // Single selection matches the rest of the code, which reads only getSelectionPath.
            jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            jTree.setCellRenderer(new ENodeTreeNodeRenderer(true));

            mainScreen.jScrollPaneLeft.setViewportView(jTree);
            // Attaches processEvent to every node and module of the incoming tree. This matters
            // for a loaded tree, whose nodes were detached from the loading instance.
            addListenersToDescendants(rootTreeNode);

            jTreeListeners.addListeners(jTree);
            ENodeHelper.refuseCollapseRoot(jTree);
            this.jTree.expandPath(new TreePath(rootTreeNode.getPath()));
            // Selecting row 0, the root, fires the selection listener, which shows the project
            // settings panel.
            jTree.setSelectionRow(0);
        //</editor-fold>

        reloadTree();
    }

    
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
        // Users without the send permission get an error, and nothing is generated.
        if (!loggedInRestrictions().isCanSendConfigurationFiles())
        {
            String message = bundle.getString("priverrSendConfigurationFiles");
            generateErrorMessage(message);
            return;
        }
        
        // The version dialog edits the project settings before anything is written; cancelling it
        // stops here.
        ENodeGUIAddVersion eNodeGUIAddVersion = new ENodeGUIAddVersion(mainScreen, eNodeProjectSettings);
        eNodeGUIAddVersion.setVisible(true);
        if (eNodeGUIAddVersion.isCancel()) return;
        
        // The monitor runs from 0 to 100. The property listener added after the worker forwards
        // the worker's progress to it.
        ProgressMonitor progressMonitor = new ProgressMonitor(mainScreen, bundle.getString("GENERATING CONFIGURATION FILES...")
                , "-", 0, 100);
        // Generation runs on a background thread so the monitor stays responsive. publish hands
        // the current module to process, and done runs back on the event thread.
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
                
                // The whole local configuration directory is emptied and recreated, so every run
                // starts from empty directories.
                ENodeHelper.deleteDirectory(ENode.getLocalBaseConfigurationDirectory().toPath(),
                        false);
                ENode.getLocalBaseConfigurationDirectory().mkdirs();
                
                // Get the project configuration files.
                commonDirectory = new File(ENode.getLocalBaseConfigurationDirectory(), "common");
                commonDirectory.mkdirs();
                // Builds the copy's name: CurrentProject.EDP loses its extension, gains _<date>
                // and gets .EDP back. After zipping, the file on disk is
                // CurrentProject_<date>.EDP.ZIP in the common directory.
                String saveProjectCurrentName="CurrentProject.EDP";
                String extension = ".EDP";
                if(saveProjectCurrentName.toUpperCase().endsWith(extension.toUpperCase()))
                {
                    saveProjectCurrentName = saveProjectCurrentName.substring(0, saveProjectCurrentName.length() - extension.length());
                }
                String dateString = ENode.FILE_DATE_FORMAT.format(new Date());
                String saveProjectFilename = saveProjectCurrentName + String.format("_%s%s",dateString,extension);
                fileProjectCopy = new File(commonDirectory, saveProjectFilename);
                // With IS_SAVING false, saveTreeNode skips module.saveModuleSetting for this copy.
                IS_SAVING = false;
                // saveProjectCopy also clears hasUnsavedChanges, so generating files leaves the
                // project marked as saved. A failure here ends the worker with an exception that
                // done reports.
                boolean saveSuccess = saveProjectCopy(fileProjectCopy);
                if(!saveSuccess)
                {
                    throw new ENodeRuntimeException(bundle.getString("FAILED TO SAVE PROJECT COPY"));
                }
                // Only the zip stays in common; the plain copy is deleted after zipping.
                String saveProjectFilenameZip = fileProjectCopy.getPath() + "." + "ZIP";
                ENodeZip.zip(fileProjectCopy.getPath(), saveProjectFilenameZip, fileProjectCopy.getName());
                fileProjectCopy.delete();
                
                // Generate the project hash file.
                File databaseHash = new File(commonDirectory, "DatabaseHash");
                // The hash text is written as UTF-8 into a file named DatabaseHash, next to the
                // project zip.
                Files.write(databaseHash.toPath(),
                        eNodeDataPointsDatabase.generateHash().getBytes(StandardCharsets.UTF_8));
                
                // Modules are collected first in preorder, so a device is always handled before
                // the modules beneath it.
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
                
                // Object numbers for mappings are worked out once, before any module writes its
                // files.
                eNodeDataPointsDatabase.calculateMappingObjectNumber();
                
                // Stops early when the user cancels the monitor; files already written stay on
                // disk.
                for (int moduleListIndex = 0; moduleListIndex < moduleList.size()
                        && !progressMonitor.isCanceled(); moduleListIndex++)
                {
                    IENodeModule module = moduleList.get(moduleListIndex);
                    ENodeDeviceSettings deviceSettings = 
                            eNodeModuleSettingsManager.getDeviceSettings(module);
                    publish(module);
                    // Devices are listed for the transfer dialog before their files are generated,
                    // so a device is listed even if its generation fails.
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
                        
                        // Only device directories get a copy of the common files and the
                        // device-level generator output. Every module, device or not, then writes
                        // its own files.
                        if (module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
                        {
                            // Copy the common project files.
                            for (File commonFile : commonDirectory.listFiles())
                            {
                                // Files.copy without REPLACE_EXISTING throws if the target exists.
                                // Such a failure lands in the catch below as an error for this
                                // module.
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
                        // Each message is prefixed with the module's concise tree location, so the
                        // report names the module.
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
                        // An ENodeRuntimeException carries its own message list, and each message
                        // is prefixed like the returned ones. Any other Throwable becomes one
                        // ERROR message for this module, and the loop goes on to the next module.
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
                    
                    // Integer percentage after each module; with 3 modules it reads 33, 66, then
                    // 100.
                    setProgress(100 * (moduleListIndex + 1) / moduleList.size());   
                }
                return errorMessages;
            }
            
            @Override
            protected void process(List<IENodeModule> list) 
            {
                // Only the newest published module is shown, because several can arrive in one
                // batch.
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
                    // get returns the collected messages. An exception thrown by doInBackground,
                    // such as a failed project copy, arrives as ExecutionException and becomes a
                    // single message.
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
                    // Reaching the maximum makes the ProgressMonitor close itself.
                    progressMonitor.setProgress(100);
                }
                
                // After a cancel nothing is reported or sent. The transfer dialog opens only when
                // no module reported any error.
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
            // SwingWorker fires "progress" changes from setProgress on the event thread, so the
            // monitor is updated on that thread.
            if ("progress".equals(pce.getPropertyName())) 
            {
                progressMonitor.setProgress((Integer) pce.getNewValue());
            }
        });
        
        // Zero delays make the monitor appear at once instead of after Swing's default wait.
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setProgress(0);
        task.execute();
    }
    
    //服务器socket接收到上位机下发的“生成数据点报表”请求时用
    public boolean generateDataPointReportsForSocket(String fileName) {
    	// Writes the detailed data point report for the whole tree, under the given file name in
    	// the reports directory, and returns whether it succeeded, without showing any dialog.
    	boolean generateSucess = true;
        ENodeTreeMap reporter = new ENodeTreeMap(rootTreeNode);
        reporter.genFileNameForSocket(rentaNixSettings.getDataPointReportsDirectory(), fileName);     
        try {
      	 	reporter.getMap();                 	
        	// An empty tree still has its report written, but the method returns false.
        	if(reporter.points.size() == 0) {
        		generateSucess = false;
        	}
         	reporter.reportExcl();
         } catch (NullPointerException n) {
        	 // Report failures from null data or index errors also return false instead of
        	 // propagating.
        	 generateSucess = false;
         }
         catch (IndexOutOfBoundsException io) {
        	generateSucess = false;
        	if(reporter.points.size() != 0) {  }
        }
        return generateSucess;
    }
    
    
    /**
     * Same generation pipeline as generateAndSendConfigurationFiles, but with no permission check
     * and no version dialog. On success it only logs, and no transfer dialog opens. The caller
     * gets no result because the work finishes later on the worker.
     */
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
                
                // As in the interactive version, the local configuration directory is emptied
                // before generation.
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
                // IS_SAVING is cleared here too, so modules are not asked to capture their
                // settings for this copy.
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
                
                eNodeDataPointsDatabase.calculateMappingObjectNumber();
                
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
                    // Same percentage formula, 100*(index+1)/count; for example, the second of 4
                    // modules gives 50.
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
                
                // On success this path only logs; errors are still shown in a dialog.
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
        // A null list means the user management window changed nothing for this group.
        if(modifiedRestrictionsModuleIDs==null) return;
        // Each matching module gets its restrictions again from the user manager, so edits made in
        // user management apply to open modules without a reload.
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
        // Collects each replaced module ID found in the tree once; for example, two devices of the
        // same replaced type add one ID.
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
            // Global settings and user restrictions are reloaded for every replaced ID, even IDs
            // the project does not use.
            eNodeModuleGlobalSettingsManager.reload(replacedModules);
            eNodeUserManager.reload(replacedModules);
            // Only when a replaced module is in use is the project rebuilt. It is saved to a
            // temporary file and loaded back, so its modules are created again by the current
            // module loading manager.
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
                            // The reloaded project matches the in-memory state of the old one, not
                            // its file on disk, so it is marked as unsaved.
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
                    // doLoadProject made the temporary file the active project; restoring the
                    // previous file keeps Save pointing at the user's own file.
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
  
  
  /*************************************************************************
   * Purpose:        This rebuilds the menu to match what the user has 
   *                 permissioned to use.
   ************************************************************************/ 
  private void rebuildMenu()
  {
      // The bar is cleared first. With no module loading manager, on a secondary instance or with
      // nobody logged in, it is left empty.
      mainScreen.jMenuBar.removeAll();
      if ((eNodeModuleLoadingManager==null) || IS_DUMMY || eNodeUserManager.getUserLoggedIn() == null)
      {
          // Do nothing
          return;
      }
      
      // Set up permission.
      userPermissionFAE = userPermissionATOP = false;
      // Permissions come only from two fixed usernames; every other user gets neither flag.
      if (eNodeUserManager.getUserLoggedIn().getUsername().equals("FAE_Superuser"))
      {
          userPermissionFAE=true;
      }
      
      if (eNodeUserManager.getUserLoggedIn().getUsername().equals("ATOP_Superuser"))
      {
          userPermissionFAE=true;
          userPermissionATOP=true;
      }
      
      // First check to see if the currently selected node supports module menus.
      ENodeModuleMenus moduleMenus=null;
      // Menus from the selected module or communication port are merged in near the end, and
      // moduleMenusGenerator supplies the label naming their source.
      TreePath selectedTreePath = jTree.getSelectionPath();
      ENodeTreeNode selectedTreeNode=selectedTreePath==null?null:(ENodeTreeNode)selectedTreePath.getLastPathComponent();
      String moduleMenusGenerator=null;
      if (selectedTreeNode != null)
      {
          if (selectedTreeNode.isModule())
          {
              IENodeModule module = selectedTreeNode.getENodeModule();
              moduleMenusGenerator = module.getTreeNode().getBaseName();
              moduleMenus = module.getMenus();
          }
          else if (selectedTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT)
          {
              moduleMenusGenerator=selectedTreeNode.getBaseName();
              moduleMenus = selectedTreeNode.getENodeCommunicationPort().getMenus();
          }
      }
      
      
      // getMenu reuses a top-level menu with the same text, so a module menu with a matching title
      // joins the standard menu instead of adding a second one.
      JMenu MenuFile = getMenu(mainScreen.jMenuBar, bundle.getString("menuFile"));
      // the menu currently being filled
      JMenu menu = MenuFile;
      JMenu MenuEdit;
      JMenu MenuView;
      JMenu MenuSettings;
      JMenu MenuTools;
      JMenu MenuHelp;
      
      JMenuItem MenuItemNewProject = new JMenuItem(bundle.getString("menuNewProject"));
      MenuFile.add(MenuItemNewProject);
      MenuItemNewProject.addActionListener(ae -> requestNewProject());
      
      JMenuItem MenuItemSaveProject = new JMenuItem(bundle.getString("menuSaveProject"));
      MenuFile.add(MenuItemSaveProject);
      MenuItemSaveProject.addActionListener((event) -> {saveProject();});

      // save project as
      JMenuItem MenuItemSaveProjectAs = new JMenuItem(bundle.getString("menuSaveProjectAs"));
      MenuFile.add(MenuItemSaveProjectAs);
      MenuItemSaveProjectAs.addActionListener((event) -> {saveProjectAs();});
      
      // save a copy project
      if(userPermissionFAE)
      {
          // Save a copy writes elsewhere without changing the active project file. A cancelled
          // chooser gives null, which saveProjectCopy turns into false.
          JMenuItem menuItem = MenuFile.add(new JMenuItem(bundle.getString("menuSaveProjectCopy")));
          menuItem.addActionListener((event) ->
              {
                  File fileProjectCopy = selectSaveProjectLocation();
                  if(saveProjectCopy(fileProjectCopy))
                  {
                      eNodeComputerUserSettings.addRecentFile(fileProjectCopy);
                      // Rebuilt so the new recent file appears under Open Recent.
                      rebuildMenu();
                  }
              });
      }
      
      // project load
      JMenuItem MenuItemLoadProject = new JMenuItem(bundle.getString("menuLoadProject"));
      MenuFile.add(MenuItemLoadProject);
      MenuItemLoadProject.addActionListener(ae -> 
      {
          requestLoadProjectAskSave();
      });
      
      
      JMenu MenuOpenRecent = (JMenu)MenuFile.add(new JMenu(bundle.getString("menuOpenRecent")));
      // Disabled rather than hidden when there are no recent files.
      if (eNodeComputerUserSettings.getRecentFiles().isEmpty())
      {
          MenuOpenRecent.setEnabled(false);
      }
      else
      {
          for (File recentFile:eNodeComputerUserSettings.getRecentFiles())
          {
              JMenuItem menuItem = MenuOpenRecent.add(new JMenuItem(recentFile.toString()));
              // Each item keeps its own file and asks about unsaved changes before loading it.
              menuItem.addActionListener(ae -> 
              {
                  requestLoadProjectAskSave(recentFile);
              } );
          }
      }
              
      // separators
      MenuFile.addSeparator();
      
      // send configuration files to device
      JMenuItem menuItem;
      menuItem = MenuFile.add(new JMenuItem(bundle.getString("menuSendConfigurationFiles")));
      menuItem.addActionListener((ActionEvent ae) 
          -> 
              {
                  // A root with no children means no device exists, so there would be nothing to
                  // generate.
                  if (rootTreeNode.isLeaf())
                  {
                      JOptionPane.showMessageDialog(mainScreen,
                              "No any device exists!",
                              "Error",
                              JOptionPane.ERROR_MESSAGE);
                  }
                  else
                      generateAndSendConfigurationFiles();
              }
            );

     if(userPermissionFAE)
      {
      menuItem = MenuFile.add(new JMenuItem(bundle.getString("menuLoadProjectFromDevice")));
      menuItem.addActionListener((ActionEvent ae) ->
      {
          // The selector gets a secondary instance that shares the application-wide managers but
          // has its own empty project.
          ENodeMain dummyENodeMain = new ENodeMain(this);
          
          ENodeGUIProjectHistoryBrowserSelector eNodeGUIProjectHistoryBrowserSelector  = 
              new ENodeGUIProjectHistoryBrowserSelector(mainScreen, dummyENodeMain, 
                  eNodeModuleLoadingManager, null);
          
          eNodeGUIProjectHistoryBrowserSelector.setVisible(true);
          if(eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse() != null)
          {
            // Accept type 1 opens the project history browser for the chosen device; other types
            // do nothing here.
            if(eNodeGUIProjectHistoryBrowserSelector.getAcceptType() == 1)
            {
              openProjectHistoryBrowser(mainScreen, eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse(), null);
            }
          }
      });
      }
      
      if(userPermissionATOP)
      {
          // Edit items are built with a null node, so they act on the tree selection at click time
          // and use Ctrl accelerators.
          MenuEdit = getMenu(mainScreen.jMenuBar, bundle.getString("menuEdit"));
          menu = MenuEdit;
          MenuEdit.add(getMenuCopy(null));
          MenuEdit.add(getMenuCut(null));
          MenuEdit.add(getMenuPaste(null));
          MenuEdit.add(getMenuDelete(null));
      }
      
      if(userPermissionFAE)
      {
        MenuView = getMenu(mainScreen.jMenuBar, bundle.getString("menuView"));
        menu = MenuView;
        

                          
        // open the ADH diagnostic window
        menuItem = MenuView.add(new JMenuItem(bundle.getString("menuADHDiagnostic")));
        // Closing either ADH window marks the project unsaved without checking whether anything
        // changed.
        menuItem.addActionListener((ActionEvent ae) ->
        { 
                    new ENodeGUIADHConfigurationWindowDiagnostic(mainScreen, 
                        eNodeADHGroupManager, 
                        eNodeDataPointsDatabase,
                        jTree,
                        eNodeModuleSettingsManager).setVisible(true);
                    setHasUnsavedChanges(true);
        } );
        
        menuItem = MenuView.add(new JMenuItem(bundle.getString("menuADHConfiguration")));
        menuItem.addActionListener((ActionEvent ae) ->
        { 
                    new ENodeGUIADHConfigurationWindow(mainScreen, 
                                                       eNodeADHGroupManager, 
                                                       eNodeDataPointsDatabase,
                                                       jTree,
                                                       eNodeModuleSettingsManager).setVisible(true);
      setHasUnsavedChanges(true);


        } );
        

        JMenuItem MenuItemViewLogFolder = new JMenuItem(bundle.getString("menuViewLogFolder"));
        MenuView.add(MenuItemViewLogFolder);
        MenuItemViewLogFolder.addActionListener((event) -> {openExternalFile(rentaNixSettings.getLoggingDirectory());});
        
        // open the data point reports directory.
        menuItem = MenuView.add(new JMenuItem(bundle.getString("menuViewDataPointReportsFolder")));
        menuItem.addActionListener((event)-> {openExternalFile(rentaNixSettings.getDataPointReportsDirectory());});
        
        // open the data point reports templates directory.
        menuItem = MenuView.add(new JMenuItem(bundle.getString("menuViewDataPointReportTemplatesFolder")));
        menuItem.addActionListener((event)-> {openExternalFile(rentaNixSettings.getDataPointReportsTemplateDirectory());});
        
        // configuration directory, for sharing images and other things.
        menuItem = MenuView.add(new JMenuItem(bundle.getString("menuViewConfigurationDirectory")));
        menuItem.addActionListener((event) -> 
        {
            // The directory is created first, so the system file viewer has something to open.
            File file = ENode.getLocalBaseConfigurationDirectory();
            // Make sure the local directory exists.
            if (!file.exists())
                file.mkdirs();
            
            openExternalFile(file);
            });
      }
      
      if(userPermissionATOP)
      {
      // menu is the View menu at this point, because ATOP permission always comes with FAE
      // permission.
      menuItem = menu.add(new JMenuItem(bundle.getString("menuCommunicationOverview")));
      menuItem.addActionListener((ActionEvent ae) ->
      { 
                    new ENodeGUICommunicationOverview(mainScreen, 
                                                      eNodeADHGroupManager, 
                                                      eNodeDataPointsDatabase, 
                                                      jTree).setVisible(true);
            setHasUnsavedChanges(true);
      } );
      }
      
      if(userPermissionFAE)
      {
      MenuTools = getMenu(mainScreen.jMenuBar, bundle.getString("menuTools"));
      menu = MenuTools;
      
      menuItem = menu.add(new JMenuItem(bundle.getString("menuModuleManagement")));
      menuItem.addActionListener((ae) ->
      {
          ENodeGUIModuleManagementWindow window = new ENodeGUIModuleManagementWindow(mainScreen, eNodeModuleLoadingManager);
          window.setVisible(true);
          // Modules replaced in the management window are reloaded into settings and, if used in
          // the project, into the tree.
          modulesReplaced(window.getModifiedModulesInformation());
      });
      
      menuItem = menu.add(new JMenuItem(bundle.getString("menuEditStyleSheets")));
      menuItem.addActionListener((ae) ->
      {
          ENodeGUITreeGroupEditStyleSheets window = new ENodeGUITreeGroupEditStyleSheets(mainScreen, eNodeTreeGroupManager);
          // selectedTreeNode was captured when the menu was built, not when the item is clicked.
          window.setSelectedStyleSheet(selectedTreeNode);
          window.setVisible(true);
          // The panel is refreshed so that a changed style sheet shows on the selected group.
          setModulePanel();
      });

      menu.add(getMenuGenerateDataPointReport(null, true));
      menu.add(getMenuGenerateDataPointReport(null, false));
      menu.add(getMenuGenerateMapReport());
      }
      
      MenuSettings = getMenu(mainScreen.jMenuBar, bundle.getString("menuSettings"));
      menu = MenuSettings;
      
      if(loggedInRestrictions().isCanModifyUsers())
      {
          menuItem = menu.add(new JMenuItem(bundle.getString("menuAddRemoveUsers")));
          menuItem.addActionListener((ae) ->
          {
              ENodeGUIUserManagement window = new ENodeGUIUserManagement(mainScreen, eNodeUserManager, eNodeModuleLoadingManager);
              window.setVisible(true);
              // Rebuilt because changes to users can change this user's own restrictions.
              rebuildMenu();
              // Only the restriction changes for the logged-in user's group are pushed to the open
              // modules.
              resendModuleRestrictions(window.getModifiedRestrictionsMap().get(eNodeUserManager.getUserLoggedIn().getUserGroup()));
          });
      }
      
      if(userPermissionFAE)
      {
          MenuSettings.addSeparator();
          
          menuItem = MenuSettings.add(new JMenuItem(bundle.getString("menuUserSettings")));
          menuItem.addActionListener((ae) ->
          {
              new ENodeGUIUserSettings(mainScreen, eNodeUserManager, rentaNixSettings).setVisible(true);
              setHasUnsavedChanges(true);
          });
      }
      
      if(userPermissionATOP)
      {
      if (loggedInRestrictions().isCanAccessManufacturerSettings()==true)
      {
          // Added to menu, which is the Settings menu at this point.
          menuItem = menu.add(new JMenuItem(bundle.getString("menuManufacturerSettings")));
          menuItem.addActionListener((ae) ->
          {
              ENodeGUIManufacturerSettings manufacturerSettings=new ENodeGUIManufacturerSettings(mainScreen, rentaNixSettings, bundle.getString("splashNoFileSelectedText"));
              manufacturerSettings.setVisible(true);
          });
      }
      }
      
      // If the module has menus assigned to it then add the menu items.
      if((userPermissionATOP) && (moduleMenus != null))
      {
          // Module menus are merged only for ATOP users. Each contributed top menu goes into the
          // bar menu of the same name; if that menu already has items, a separator and a disabled
          // label naming the source come first.
          for(JMenu moduleMenuBarItem : moduleMenus.getMenus())
          {
              JMenu destinationMenu = getMenu(mainScreen.jMenuBar, moduleMenuBarItem.getText());
              // Merged entries get a light grey background that sets them apart from the standard
              // items.
              Color bgColour = new Color(220, 220, 220);
              if(destinationMenu.getMenuComponentCount()>0)
              {
                  destinationMenu.addSeparator();
                  JLabel jLabelModuleMenuItems = new JLabel(moduleMenusGenerator==null?bundle.getString("menuModuleMenuItems"):moduleMenusGenerator);
                  jLabelModuleMenuItems.setEnabled(false);
                  jLabelModuleMenuItems.setBackground(bgColour);
                  destinationMenu.add(jLabelModuleMenuItems);
              }
              for(int menuIndex=0;menuIndex<moduleMenuBarItem.getMenuComponentCount();menuIndex++)
              {
                  Component c=moduleMenuBarItem.getMenuComponent(menuIndex);
                  // Clones are added, not the module's own components, and each cloned item also
                  // marks unsaved changes when used.
                  Component copy = addMenuItemCloneAndSetUnsavedChanges(c, destinationMenu);
                  if(copy != null)
                    copy.setBackground(bgColour);
              }
              
          }
      }
      
      MenuFile.addSeparator();
      JMenuItem MenuItemLogout = MenuFile.add(new JMenuItem(bundle.getString("menuLogout")));
      MenuItemLogout.addActionListener((ActionEvent ae) -> 
      {
          // As on exit, the last project is recorded and saved before the prompt.
          eNodeUserManager.getUserLoggedIn().setLastProject(rentaNixSettings.getActiveProjectFilename());
          eNodeUserManager.saveToFile();
          ENodeSavedState savedState = askAndDoSaveIfUnsavedChanges();
          // On save or discard, the window closes, the user is logged out, the locale falls back
          // to the default and the login screen returns. Cancel or a failed save keeps the
          // session.
          switch(savedState)
          {
              case SAVE_REJECTED:
              case SAVE_SUCCESS:
                    mainScreen.dispose();
                    eNodeUserManager.logout();
                    edpSetLocale();
                    startWelcomeScreen();
                  break;
              default:
          }
      });
      menuItem = MenuFile.add(new JMenuItem(bundle.getString("menuExit")));
      menuItem.addActionListener((ae) -> 
      {
          // Sends a closing event, so Exit follows the same save-prompt path as the window's close
          // button.
          mainScreen.dispatchEvent(new WindowEvent(mainScreen, WindowEvent.WINDOW_CLOSING));
      }
      );

      // help menu
      MenuHelp = getMenu(mainScreen.jMenuBar, bundle.getString("menuHelp"));
      menu = MenuHelp;
      
      // about
      menuItem = menu.add(new JMenuItem(bundle.getString("menuAbout")));
      menuItem.addActionListener((ActionEvent ae) -> 
      {
          M_HelpAbout.showHelpAbout(mainScreen);
      });

      // The socket test item appears for ATOP users and for one fixed QA username.
      if((userPermissionATOP)||(eNodeUserManager.getUserLoggedIn().getUsername().equals("QA_admin")))
      {
      // testing socket server
      menuItem = menu.add(new JMenuItem(bundle.getString("TestingSocket")));
      menuItem.addActionListener((ActionEvent ae) ->
      {
          ENodeGUISocketConfig window = new ENodeGUISocketConfig(mainScreen, this, eNodeProjectSettings, eNodeUserManager, eNodeModuleLoadingManager);
          window.setVisible(true);
          rebuildMenu();
      });
      }
      
      if(userPermissionATOP)
      {
        menu.addSeparator();
        
        // user document section title
        JMenuItem jMenuItem;
        jMenuItem = new JMenuItem(" -- User Documents -- ");
        jMenuItem.setEnabled(false);
        menu.add(jMenuItem);
        
        // eNode Designer user manual.
        menuItem = menu.add(new JMenuItem("eNode Designer User Manual"));
        // F1 with no modifier opens the bundled manual.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menuItem.addActionListener((event) -> 
        {
            // Start the manual.
            openUserManual(getClass().getResourceAsStream("/userdocs/eNode Designer User Manual.pdf"), "eNode Designer User Manual.pdf");
        });
        
        // All references.
        ArrayList<ENodeModuleJARReference> eNodeModuleJARReferences = new ArrayList<>();
        // User documents come from the class loaders of both device and ADH application JARs.
        eNodeModuleJARReferences.addAll(eNodeModuleLoadingManager.getAllDeviceReferences());
        eNodeModuleJARReferences.addAll(eNodeModuleLoadingManager.getAllADHApplicationReferences());
        
        // Add each references user document(s).
        for (ENodeModuleJARReference jarReference:eNodeModuleJARReferences)
        {
            // Get the user document(s) from the reference.
            ENodeModuleLoadingManager.ENodeClassLoader eNodeClassLoader = jarReference.getENodeClassLoader();
            
            // Add each one as a menu item
            JMenu jMenuModule = new JMenu(jarReference.getENodeModuleInformation().getMenuName());
            for (ENodeModuleLoadingManager.ENodeUserDocument eNodeUserDocument:eNodeClassLoader.getUserDocuments())
            {
                JMenuItem menuItemDocumentFile = jMenuModule.add(new JMenuItem(eNodeUserDocument.getFileName()));
                menuItemDocumentFile.addActionListener((event) -> 
                {
                    // Start the manual.
                    openUserManual(eNodeUserDocument.newInputStream(), eNodeUserDocument.getFileName());
                });
            }
            // A module submenu is added only if its JAR provides at least one document.
            if (jMenuModule.getMenuComponentCount()>0)
            {
                menu.add(jMenuModule);
            }
        }
        
      }
      
      // The bar is revalidated because its menus were replaced while it is on screen.
      mainScreen.jMenuBar.revalidate();
      mainScreen.jMenuBar.repaint();
      
  }    
  
  
  /*************************************************************************
   * Purpose:       Opens the device settings dialogue
   * @param treeNodeWithDeviceAncestor   The first ancestor (or self) that is
   *                                     a device
   ************************************************************************/ 
  public void openDeviceSettings(ENodeTreeNode treeNodeWithDeviceAncestor)
  {
    // Resolves the device at or above the given node and opens a dialog on the device settings
    // held for it by the module settings manager.
    IENodeDeviceModule device = ENodeHelper.getDeviceAncestor(treeNodeWithDeviceAncestor);
    ENodeDeviceSettings eNodeDeviceSettings = eNodeModuleSettingsManager.getDeviceSettings(device);
    ENodeGUIDeviceSettings eNodeGUIDeviceSettings = new ENodeGUIDeviceSettings(mainScreen, eNodeDeviceSettings, eNodeUserManager, device.getTreeNode());
    eNodeGUIDeviceSettings.setVisible(true);
    
  }

  /*************************************************************************
   * Purpose:       Opens the project history browser
   ************************************************************************/ 
  public void openProjectHistoryBrowser(Window frameToPlaceOver, ENodeDeviceSettings eNodeDeviceSettings, Device tmpDevice)
  {
        
        // Refused without the device projects permission; the error is shown with no parent
        // window.
        if(!loggedInRestrictions().isCanAccessDeviceProjects())
        {
            String message = bundle.getString("priverrCanAccessDeviceProjects");
            ENodeLogger.generateErrorMessage(null, message);
            return;
        }
        
        // A null frame places the browser over the main window.
        if(frameToPlaceOver == null)
            frameToPlaceOver = mainScreen;
                    
        ENodeGUIProjectHistoryBrowser eNodeGUIProjectHistoryBrowser = new ENodeGUIProjectHistoryBrowser(frameToPlaceOver,this,eNodeDeviceSettings,rentaNixSettings,tmpDevice);
        eNodeGUIProjectHistoryBrowser.setVisible(true);
        
        // A project chosen in the browser is loaded after the usual save prompt.
        File projectToLoad = eNodeGUIProjectHistoryBrowser.getProjectToLoad();
        if(projectToLoad != null)
        {
            // user has selected a project to load
            this.requestLoadProjectAskSave(projectToLoad);
        }
        
        // The create option starts a new project, adds the browser's device at the root with the
        // default ADH group and its IP address, and then adds the protocol modules it reports.
        if (eNodeGUIProjectHistoryBrowser.getCreateflag())
        {
            requestNewProject();
            String ipAddress=eNodeGUIProjectHistoryBrowser.ipAddress;
            IENodeModule eNodeModule=eNodeGUIProjectHistoryBrowser.getModule();
            addModuleToProject(null, eNodeModule, eNodeADHGroupManager.getDefaultADHGroup(), false, true, ipAddress);
            addProtocol(eNodeGUIProjectHistoryBrowser.getSupportProtocolList(),eNodeModule);
        }
  }
  
  /**
   * For each protocol name reported for a device, every enabled ADH application that matches it
   * (see Compare) is added under a port of the device. Client and Server names go on the Ethernet
   * port, Master and Slave names on the serial port. ENodeLocaliser.setAutoClient is set to 1 for
   * Client and Master and to 0 for Server and Slave before each add.
   */
  public void addProtocol(ArrayList<String> SupportProtocolList,IENodeModule eNodeModule){
            for (String supportProtocol : SupportProtocolList) {
              boolean findRef = false;
              for (ENodeModuleJARReference jarReference:eNodeModuleLoadingManager.getEnabledADHApplicationReferences())
              {
                  findRef = Compare(supportProtocol,jarReference);
                  if(findRef)
                  {
                    // The checks run in order, so a name containing both Client and Master is
                    // treated as Client.
                    if(supportProtocol.contains("Client"))
                    {
                        ENodeLocaliser.setAutoClient(1);
                        tryAddModuleToProjectAndLog(getPortTreeNode(eNodeModule,true), jarReference);

                    }
                    else  if(supportProtocol.contains("Server"))
                    {
                        ENodeLocaliser.setAutoClient(0);
                        tryAddModuleToProjectAndLog(getPortTreeNode(eNodeModule,true), jarReference);

                    }
                    else if(supportProtocol.contains("Master"))
                    {
                        ENodeLocaliser.setAutoClient(1);
                        tryAddModuleToProjectAndLog(getPortTreeNode(eNodeModule,false), jarReference);

                    }
                    else if(supportProtocol.contains("Slave"))
                    {
                        ENodeLocaliser.setAutoClient(0);
                        tryAddModuleToProjectAndLog(getPortTreeNode(eNodeModule,false), jarReference);

                    }
                  }

              }
            }

  }

  /**
   * Matches when the protocol name contains the module name, or when both contain the same one of
   * 101, 104 or 103. For example, a protocol name with 104 in it matches a module whose name has
   * 104, even if the rest differs.
   */
  private boolean Compare(String supportProtocol,ENodeModuleJARReference jarReference){
      String compareProtocol = jarReference.getENodeModuleInformation().getModuleID().getModuleName();
      if(supportProtocol.contains(compareProtocol)){
          return true;
      }
      else if (supportProtocol.contains("101") && compareProtocol.contains("101")) {
          return true;	
      }
      else if (supportProtocol.contains("104") && compareProtocol.contains("104")) {
          return true;
      }
      else if (supportProtocol.contains("103") && compareProtocol.contains("103")) {
          return true;	
      }
      else return false;
  }

    //Forwards module and tree node events to processEvent.
    private final ENodeModuleEventListener eNodeEventListener = new ENodeModuleEventListener()
    {
        @Override
        public void ENodeModuleEventOccured(ENodeModuleEvent evt)
        {
            // The same listener object is used everywhere, which lets addListenersToDescendants
            // remove it before adding without creating duplicates.
            processEvent(evt);
        }
    };

    /**
     * Search through the children of a module Tree node to see if there is
     * already a communication port of the relevant type. If an Ethernet port is
     * required and the module already has a serial port then obviously null
     * should be returned etc.
     *
     * @param mod
     * @param isEth
     * @return null if no relevant comm port is found
     */
    public ENodeTreeNode getPortTreeNode(IENodeModule mod, boolean isEth)
    {
        // Returns the first child of the module's node whose port is Ethernet (isEth true) or
        // serial (false). Class.isInstance(null) is false, so children without a port never match.
        for (ENodeTreeNode child : mod.getTreeNode().childrenList())
        {
            IENodeCommunicationPort parentPort = child.getENodeCommunicationPort();
            if (isEth)
            {
                if (ENodeEthernet.class.isInstance(parentPort))
                {
                    return child;
                }
            } else
            {
                if (ENodeSerial.class.isInstance(parentPort))
                {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive text match; a name that differs only in case creates a separate menu.
     */
    private javax.swing.JMenu getMenu(javax.swing.JMenuBar menuBar, String menuName)
    {
        //Check if a menu of this type already exists        
        for (int ExistingMenuNumber = 0; ExistingMenuNumber < menuBar.getMenuCount(); ExistingMenuNumber++)
        {
            if (menuBar.getMenu(ExistingMenuNumber).getText().equals(menuName))
            {
                return menuBar.getMenu(ExistingMenuNumber);
            }
        }

        //If didn't find menu, add a new one and return it.                
        javax.swing.JMenu newMenu = new javax.swing.JMenu(menuName);
        menuBar.add(newMenu);
        return newMenu;
    }

    /**
     * Gives the node a name unique among its siblings by appending (1), (2) and so on to its
     * custom name, with any trailing number removed first. For example, "Pump (3)" becomes "Pump",
     * then "Pump (1)" is tried; if a sibling already shows that text, "Pump (2)" is tried, and so
     * on. An empty custom name yields "(1)", "(2)" and so on.
     */
    private void autoName(ENodeTreeNode treeNode, ENodeTreeNode parentTreeNode)
    {
        //Assign a unique name to the module
        if (parentTreeNode == null)
        {
            parentTreeNode = treeNode.getParent();
        }
        boolean nameExists = true;
        int i = 1;
        //Strip the number off the end of the custom name
        String existingCustomName = treeNode.getCustomName();
        // Strips only a trailing number in parentheses; trailing whitespace is removed next.
        if (existingCustomName.matches(".*\\(\\d+\\)$"))
        {
            existingCustomName = existingCustomName.substring(0, existingCustomName.lastIndexOf("("));
        }
        existingCustomName = existingCustomName.replaceAll("\\s+$", "");

        if (!existingCustomName.isEmpty())
        {
            existingCustomName = existingCustomName + " ";
        }

        while (nameExists)
        {
            //Set the name as the base name with the number on the end.
            treeNode.setCustomName(existingCustomName + "(" + i + ")");
            // Compares the full display text from getText, not just the custom name.
            String nameToCheck = treeNode.getText();

            Enumeration siblings = parentTreeNode.children();
            nameExists = false;
            while (siblings.hasMoreElements())
            {
                ENodeTreeNode sibling = (ENodeTreeNode) siblings.nextElement();
                if (sibling != treeNode)
                {
                    if (nameToCheck.equals(sibling.getText()))
                    {
                        nameExists = true;
                        break;
                    }
                }
            }
            i++;
        }
        // Reloads only for nodes in this instance's tree, so clones built into another tree do not
        // trigger it.
        if (treeNode.getRoot() == rootTreeNode)
        {
            reloadTree();
        }
    }

    /**
     * Get the device ancestor. If the ENodeTreeNode is a device then this will
     * return the tree node itself, otherwise it will find the first parent
     * which is a device and return that
     * @param parent
     */
    private IENodeDeviceModule getDeviceAncestor(ENodeTreeNode parent)
    {
        // Recursive walk to the nearest device at or above parent. Callers must pass a node that
        // has a device at or above it.
        if (parent.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
        {
            return (IENodeDeviceModule) parent.getENodeModule();
        }
        return getDeviceAncestor(parent.getParent());
    }

    /**
     * A module may sit under a port whose class is one of its valid parent port types, or directly
     * under a device if it can run on a device. Any other parent is refused.
     */
    private boolean isValidParentPortType(ENodeTreeNode parentTreeNode, IENodeModule module)
    {
        boolean parentIsCommPort = (parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT);
        boolean parentIsDevice = (parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE);

        if (parentIsCommPort)
        {
            IENodeCommunicationPort parentPort
                    = parentTreeNode.getENodeCommunicationPort();
            //check if the port type is one of the allowed types for this module. if not the
            //module cannot be added under this port.
            for (Class validParentType : module.getENodeModuleInformation().getValidPortTypeParents())
            {
                if (validParentType.isInstance(parentPort))
                {
                    return true;
                }
            }
            return false;
        } else if (parentIsDevice)
        {
            //Only modules that can run directly on a device may be added here
            return module.getENodeModuleInformation().getCanRunOnDevice();
        } else
        {
            //Any other parent is not a valid port type
            return false;
        }
    }

    /**
     * Structural check, used both to list ADH applications in the popup and to validate adds. A
     * device goes only under a group or the root. Any other module needs a device above it, a
     * valid parent port type and the device's consent; if it lists processor types, at least one
     * must be shared with the device.
     */
    private boolean canModuleBeConsidered(ENodeTreeNode parentTreeNode, IENodeModule module)
    {
        try
        {
            if (module.getENodeModuleInformation().isDevice())
            {
                //This is a device. It is only allowed under a group or the root
                boolean parentIsGroup
                        = (parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_GROUP);
                boolean parentIsRoot
                        = (parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ROOT);

                if (parentIsGroup || parentIsRoot)
                {
                    return true;
                } else
                {
                    return false;
                }
            } else
            {
                //Make sure their is a parent device up the tree
                IENodeDeviceModule parentDevice = getDeviceAncestor(parentTreeNode);

                try
                {
                    //Make sure the port type is valid for this module
                    boolean validParentPortType = isValidParentPortType(parentTreeNode, module);

                    //Ask the parent device if it will accept this module
                    boolean validAskedModule = parentDevice.getWillAcceptADHModule(module, parentTreeNode);

                    //Some modules are only valid for specified device processor types
                    boolean validDeviceProcessor = false;
                    // A null processor type list means any device processor is accepted.
                    if (module.getENodeModuleInformation().getValidDeviceProcessorTypeParents() != null)
                    {
                        for (String validParentDeviceProcessor : module.getENodeModuleInformation().getValidDeviceProcessorTypeParents())
                        {
                            if (parentDevice.getENodeModuleInformation().getENodeDeviceProcessorTypes()
                                    .contains(validParentDeviceProcessor))
                            {
                                validDeviceProcessor = true;
                            }
                        }
                    } else
                    {
                        validDeviceProcessor = true;
                    }

                    // All three conditions must hold; the device is asked for its consent even
                    // when the port check has already failed.
                    return validParentPortType && validDeviceProcessor && validAskedModule;

                } catch (Throwable thrown)
                {
                    // Errors from the module or device here are logged as warnings only, and the
                    // module is simply not accepted.
                    LOGGER.log(Level.WARNING, MessageFormat.format(bundle.getString("ERROR IN {0}"), ENodeLogger.string(module)), thrown);
                    return false;
                }
            }
        } catch (Throwable thrown)
        {
            // Errors outside the inner block, such as from finding the device ancestor, are also
            // shown to the user.
            generateErrorMessageAndLog("Error in canModuleBeConsidered parent=" + parentTreeNode + "   module=" + ENodeHelper.stringForLog(module), Level.SEVERE, thrown);
            return false;
        }
    }

    /**
     * Returns whether the module may go under the parent, with an error text if not. It checks the
     * privilege, then canModuleBeConsidered, then the port's child limit for ADH applications
     * under a port. When not pasting, it also records the base names of existing protocol
     * children, which deleteIfAlreadyPresent later uses to remove a duplicate protocol.
     */
    private AddModuleInfo messageCanAddModuleToProject(ENodeTreeNode parentTreeNode, IENodeModule module, boolean isPaste)
    {
        AddModuleInfo addinfo = new AddModuleInfo();
        addinfo.canAddModule = true;

        //Check normal privilege.
        if (!loggedInRestrictions().isCanModifyProjectTree())
        {
            addinfo.canAddModule = false;            
            addinfo.ErrorMessage = bundle.getString("priverrModifyProjectTree");
            return addinfo;
        }
        //Check the module will accept this type of parent.
        if (!canModuleBeConsidered(parentTreeNode, module))
        {
            addinfo.canAddModule = false;
            addinfo.ErrorMessage = MessageFormat.format(bundle.getString("INVALID PARENT NODE:{0} MODULE: {1}"), parentTreeNode, module);
            return addinfo;
        }
        //Check that there arent too many children for this tree node.
        if (module.getENodeModuleInformation().isADHApplication()
                && parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT)
        {
            IENodeCommunicationPort commPort = parentTreeNode.getENodeCommunicationPort();
            int nMaxChildren = commPort.getMaximumNumberOfChildren();

            // The module's own node is not counted, so rechecking a module already under this port
            // does not count against the limit. For example, a limit of 2 with two other children
            // gives 2 >= 2, and the add is refused.
            int childCount = 0;
            Enumeration treeChildren = parentTreeNode.children();
            while (treeChildren.hasMoreElements())
            {
                ENodeTreeNode child = (ENodeTreeNode) treeChildren.nextElement();
                // When pasting, no names are collected, so a pasted protocol is never removed as a
                // duplicate.
                if (!isPaste)
                {
                    if (child.getBaseName().indexOf("DNP3") != -1)
                    {
                        addinfo.ModuleInfo.add(child.getBaseName());
                    }
                    if (child.getBaseName().indexOf("Modbus") != -1)
                    {
                        addinfo.ModuleInfo.add(child.getBaseName());
                    }
                    if (child.getBaseName().indexOf("IEC 60870-5-101") != -1)
                    {
                        addinfo.ModuleInfo.add(child.getBaseName());
                    }
                    if (child.getBaseName().indexOf("IEC 60870-5-104") != -1)
                    {
                        addinfo.ModuleInfo.add(child.getBaseName());
                    }
                    if (child.getBaseName().indexOf("IEC 60870-5-103") != -1)
                    {
                        addinfo.ModuleInfo.add(child.getBaseName());
                    }
                }
                if (child != module.getTreeNode())
                {
                    childCount++;
                }
            }
            
            if (childCount >= nMaxChildren)
            {
                addinfo.canAddModule = false;
                addinfo.ErrorMessage = bundle.getString("errmsgTooManyCommPortChildren");
                return addinfo;
            }
        }
        
        return addinfo;
    }

    /**
     * Refuses only when the privilege is missing. Otherwise it collects base names containing (S)
     * from the grandchildren of the given node. addModuleToProject passes the parent's parent,
     * such as the device above a port, so this covers server modules under all of that device's
     * ports.
     */
    private AddModuleInfo messageCanAddModuleToProjectServerLimit(ENodeTreeNode parentTreeNode, IENodeModule module, boolean isPaste)
    {        
        AddModuleInfo addinfoServerLimit = new AddModuleInfo();
        addinfoServerLimit.canAddModule = true;
        
        //Check normal privilege.
        if (!loggedInRestrictions().isCanModifyProjectTree())
        {
            addinfoServerLimit.canAddModule = false;            
            addinfoServerLimit.ErrorMessage = bundle.getString("priverrModifyProjectTree");
            return addinfoServerLimit;
        }
              
        //Collect the names of the server modules under each child of this tree node.
        if (module.getENodeModuleInformation().isADHApplication()
                && module.getTreeNode().getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION)
        {
            for (int i = 0; i < parentTreeNode.childrenList().size(); i++)
            {
                Enumeration treeChildren = parentTreeNode.childrenList().get(i).children();
                while (treeChildren.hasMoreElements())
                {
                    ENodeTreeNode child = (ENodeTreeNode) treeChildren.nextElement();
                    if (!isPaste)
                    {
                        if (child.getBaseName().indexOf("(S)") != -1)
                        {
                            addinfoServerLimit.ModuleInfo.add(child.getBaseName());
                        }
                    }
                }
            }  
        }  
        return addinfoServerLimit;
    }
    
    /**
     * Same result as messageCanAddModuleToProject, and when the add is refused and raiseError is
     * set it also shows and logs the error as SEVERE.
     */
    private AddModuleInfo canAddModuleToProject(ENodeTreeNode parentTreeNode, IENodeModule module, boolean raiseError, boolean isPaste)
    {
        AddModuleInfo addinfo = messageCanAddModuleToProject(parentTreeNode, module, isPaste);
        if (addinfo.canAddModule)
        {
            return addinfo;
        }
        else
        {
            if (raiseError)
            {
                generateErrorMessageAndLog(addinfo.ErrorMessage, Level.SEVERE);
            }   
            return addinfo;
        }        
    }
    
    /**
     * Server-limit counterpart of canAddModuleToProject; because its check fails only on the
     * privilege, any error raised here is the privilege message.
     */
    private AddModuleInfo canAddModuleToProjectServerLimit(ENodeTreeNode parentTreeNode, IENodeModule module, boolean raiseError, boolean isPaste)
    {
        AddModuleInfo addinfoServerLimit = messageCanAddModuleToProjectServerLimit(parentTreeNode, module, isPaste);
        if (addinfoServerLimit.canAddModule)
        {
            return addinfoServerLimit;
        }
        else
        {
            if (raiseError)
            {
                generateErrorMessageAndLog(addinfoServerLimit.ErrorMessage, Level.SEVERE);   
            }   
            return addinfoServerLimit;
        }        
    }

    /**
     * Wires a module into the project in a fixed order. It attaches the node under the parent,
     * defaults its base name, and registers listeners and module settings before loading saved
     * settings. It then informs the module, and a device's diagnostics application, of the
     * platform, and gives it global settings and restrictions. It registers a device with its ADH
     * group, loads the module's own saved XML and calls initialise. On any failure the partial
     * registration is undone and the node detached before the Throwable is rethrown.
     */
    private void initialiseModule(ENodeTreeNode parentTreeNode, IENodeModule module, ENodeADHGroup eNodeADHGroup,
            boolean isLoading, Element moduleSaveElement, Element elementModuleSettingsManager,
            IENodeModuleConfigurer eNodeModuleConfigurer) throws RuntimeException
    {
        try
        {
            //Set ENodeTreeNode info.
            ENodeTreeNode newTreeNode = module.getTreeNode();

            // Attached first, so every later step finds the node in its final place under the
            // parent.
            parentTreeNode.add(newTreeNode);

            //Give the treeNode a sensible name
            if (newTreeNode.getBaseName().isEmpty())
            {
                // Only an empty base name is replaced; a base name already set on the node is
                // kept.
                newTreeNode.setBaseName(module.getENodeModuleInformation().getMenuName(parentTreeNode));
            }
            newTreeNode.setENodeModule(module);
            addListenersToDescendants(newTreeNode);
            
            //Do the ENodeModuleSettingsManager information.
            eNodeModuleSettingsManager.addModule(module, parentTreeNode);

            //Load the saved settings manager data for this module.
            if (elementModuleSettingsManager != null)
            {
                eNodeModuleSettingsManager.loadFromXMLElement(elementModuleSettingsManager, eNodeModuleConfigurer, module);
            }

            //Inform module (and MDA if module is IENodeDeviceModule) of EDP info and isLoading.
            IENodeDesignerPlatformInformation edpInformation = getEDPInformation();
            if (module.getENodeModuleInformation().isDevice())
            {
                eNodeModuleSettingsManager.getDiagnosticsApplication((IENodeDeviceModule) module)
                        .informENodeDesignerSettingsChanged(edpInformation, true, isLoading);
            }
            // Called with true as the second argument here, while sendMessageEDPSettingsChanged
            // passes false. isLoading tells the module whether a project is being loaded.
            module.informENodeDesignerSettingsChanged(edpInformation, true, isLoading);

            try
            {
                //Grab the global settings for this module.
                module.setModuleGlobalSettings(eNodeModuleGlobalSettingsManager.getGlobalSettingsFor(module));
            } catch (ClassCastException ex)
            {
                String message = bundle.getString("GLOBAL MODULE SETTINGS COULD NOT BE LOADED.");
                generateErrorMessageAndLog(message, Level.SEVERE, ex);
                // A ClassCastException from the global settings is shown and then rethrown as
                // ENodeRuntimeException, so the cleanup in the outer catch runs.
                throw new ENodeRuntimeException(message);
            }

            //Give the restrictions to the module.
            module.setModuleRestrictions(eNodeUserManager.getModuleRestrictions(module));

            //Register devices with their ADH group.
            if (module.getENodeModuleInformation().isDevice())
            {
                eNodeADHGroupManager.addModule(module, eNodeADHGroup, jTree);
            }

            //Loaded after the above setup in case it requires it.
            if (moduleSaveElement != null)
            {
                //Load the sub class of the module.
                module.loadFromXMLElement(moduleSaveElement, eNodeModuleConfigurer);
            }
            //Initialise the module once it has been fully set up.
            module.initialise();
            //Sets the module on the tree node.
            newTreeNode.setENodeModule(module);

        } catch (Throwable ex)
        {
            //attempt to remove the module from the internal data structures
            try
            {
                // Cleanup failures are only printed, so the Throwable rethrown is the first
                // failure.
                eNodeModuleSettingsManager.removeModule(module, parentTreeNode);
                eNodeADHGroupManager.removeModule(module);

                module.getTreeNode().removeFromParent();
            } catch (Throwable thrownInside)
            {
                thrownInside.printStackTrace();
            }
            // Rethrows the failure so callers such as loadProjectTreeElementInto can move on to
            // another candidate module.
            throw ex;
        }
    }

    /**
     * If the new node's base name equals any name collected during the checks, the node is deleted
     * without confirmation and the too-many-children error is shown. For example, a second Modbus
     * (C) under a port that already has one is removed again. With nothing collected, nothing
     * happens.
     */
    private void deleteIfAlreadyPresent(AddModuleInfo addinfo, ENodeTreeNode newTreeNode)
    {   
        for (int i = 0; i < addinfo.ModuleInfo.size(); i++)
        {
            if (addinfo.ModuleInfo.get(i).equals(newTreeNode.getBaseName()))
            {
                requestDeleteTreeNode(newTreeNode, false);
                generateErrorMessageAndLog(bundle.getString("errmsgTooManyCommPortChildren"), Level.SEVERE);    
            }
        }
    }    
    
    
    /**
     * Adds a module under parent (null means the root) with an ADH group (null means the default)
     * and returns true only if the node is still under parent at the end. A new module is checked
     * and, if refused, the error is shown and false returned; while loading, the checks run
     * silently and their result is ignored. needsInitialising is false when the caller has already
     * run initialiseModule.
     */
    public boolean addModuleToProject(ENodeTreeNode parentTreeNode,
            IENodeModule module,
            ENodeADHGroup eNodeADHGroup,
            boolean isLoading,
            boolean needsInitialising,
            String ipAddress)
    {

        try
        {
            //Dont need a parent        
            if (parentTreeNode == null)
            {
                parentTreeNode = rootTreeNode;
            }

            //Dont need an ADHGroup
            if (eNodeADHGroup == null)
            {
                eNodeADHGroup = eNodeADHGroupManager.getDefaultADHGroup();
            }

            AddModuleInfo addinfo = canAddModuleToProject(parentTreeNode, module, !isLoading, false);
            // The server-limit check never blocks the add; its collected names only feed
            // deleteIfAlreadyPresent.
            AddModuleInfo addinfoServerLimit = canAddModuleToProjectServerLimit(parentTreeNode.getParent(), module, !isLoading, false);
            
            
            if (!isLoading)
            {
                if (!addinfo.canAddModule)
                {
                    return false;
                }
            }

            ENodeTreeNode newTreeNode = module.getTreeNode();

            // Only fresh modules are initialised and checked for duplicates here. Loaded and
            // cloned modules were initialised by the loader, so duplicate removal does not apply
            // to them.
            if (needsInitialising)
            {
                initialiseModule(parentTreeNode, module, 
                        eNodeADHGroup, isLoading, null, null, null);
                // Duplicate removal runs after initialisation, because the node's base name is
                // only set there.
                deleteIfAlreadyPresent(addinfo, newTreeNode);
                deleteIfAlreadyPresent(addinfoServerLimit, newTreeNode);
            }
            
            if (!isLoading)
            {
                // New modules get a unique numbered name; loaded modules keep their saved name.
                autoName(newTreeNode, parentTreeNode);
            }
            
            //Called after initialisation so the listeners are attached to the final tree.
            addListenersToDescendants(newTreeNode);
            
            //The module may have been deleted. Do this so that no exceptions are caused if this happens.
            if (newTreeNode.getParent() == parentTreeNode)
            {
                //Tell the ENodeModuleSettingsManager where this module was added.
                eNodeModuleSettingsManager.postModuleInitialise(module, isLoading);

                // The device above an ADH application is told about it only once the node is
                // settled under parent.
                if (module.getENodeModuleInformation().isADHApplication())
                {
                    ENodeHelper.getDeviceAncestor(module).informModuleAddedOrRemoved(module, parentTreeNode, true);
                }

                // Only interactive adds expand, select and reload; during a load the loader
                // handles this.
                if (!isLoading)
                {
                    jTree.expandPath(new TreePath(newTreeNode.getPath()));
                    jTree.setSelectionPath(new TreePath(newTreeNode.getPath()));
                    reloadTree();
                }
            }

            if (ipAddress != null)
            {
                // With an IP address, the module's first child must be its Ethernet port, and the
                // address is written there.
                ENodeTreeNode eNodeTreeNode = (ENodeTreeNode) newTreeNode.getFirstChild();
                ENodeEthernet eNodeEthernet = (ENodeEthernet) eNodeTreeNode.getENodeCommunicationPort();
                eNodeEthernet.setIpAddress(ipAddress);
            }

            // False if the node was removed along the way, for example deleted as a duplicate
            // protocol.
            return newTreeNode.getParent() == parentTreeNode;

        } catch (Throwable thrownOutside)
        {
            // Any failure is shown, and the node goes through the normal delete path; in every
            // case it is then detached and the tree reloaded.
            generateErrorMessageAndLog(MessageFormat.format(bundle.getString("FAILED TO ADD MODULE TO PROJECT"), logString(module), thrownOutside.getLocalizedMessage()), Level.SEVERE, thrownOutside);
            ENodeTreeNode newTreeNode = module.getTreeNode();

            try
            {
                requestDeleteTreeNode(newTreeNode, false);
            } catch (Throwable e)
            {
                return false;
            } finally
            {
                // Runs even if the delete itself failed, so no half-added node remains in the
                // tree.
                newTreeNode.removeFromParent();
                reloadTree();
            }
        }
        return false;
    }

    /**
     * Registers the points of an add event in the database with their desired object numbers. If
     * any add fails, all of the event's points are removed again, including ones not yet added,
     * and the event is rejected. In every case the module is told whether the change was accepted.
     */
    private void moduleDataPointAdd(IENodeModule module, ENodeModuleEvent in_event)
    {
        ENodeModuleDataPointAddEvent event = (ENodeModuleDataPointAddEvent) in_event;
        Throwable thrown = null;

        try
        {
            //Add the data points
            for (Map.Entry<AENodeDataPoint, Integer> entry : event.getPointListAndDesiredObjectNumbers().entrySet())
            {
                eNodeDataPointsDatabase.addDataPoint(entry.getKey(), entry.getValue());
            }

        } catch (Throwable ex)
        {
            //Remove the data points we added so far.
            for (Map.Entry<AENodeDataPoint, Integer> entry : event.getPointListAndDesiredObjectNumbers().entrySet())
            {
                eNodeDataPointsDatabase.removeDataPoint(entry.getKey());
            }
            thrown = ex;
        }

        if (thrown == null)
        {
            //Data points were added.            
            event.setAccepted(true);
            // Successful adds are logged only on the main instance, so loading a project does not
            // log every point.
            if (!IS_DUMMY)
            {
                LOGGER.info(MessageFormat.format(bundle.getString("ADDED DATA POINTS TO MODULE {0}  {1}"), logString(module), event.getPointList()));
            }
        } else
        {
            //Reject the event and report the failure
            event.setAccepted(false);
            String message = MessageFormat.format(bundle.getString("FAILED TO ADD DATA POINTS TO MODULE {0}: {1} {2}"), logString(module), thrown.toString(), event.getPointList());
            // On the secondary instance the failure goes only to the log, with no dialog.
            if (!IS_DUMMY)
            {
                generateErrorMessageAndLog(message, Level.WARNING, thrown);
            } else
            {
                LOGGER.log(Level.WARNING, message, thrown);
            }
        }
        module.informDataPointChange(event.wasAccepted(), in_event);
    }

    /**
     * If the event asks for a mapping warning and a mapping uses one of its points, the removal is
     * refused with a dialog listing both groups, up to 10 lines each. Otherwise the points are
     * removed and the event accepted, and the module is always informed of the outcome.
     */
    private void moduleDataPointRemove(IENodeModule module, ENodeModuleEvent in_event)
    {
        ENodeModuleDataPointRemoveEvent event = (ENodeModuleDataPointRemoveEvent) in_event;
        boolean confirmDelete;
        //Is this a point in use by point mapping?
        if (event.getWarnIfMappingAffected())
        {
            // Only affectedPoints decides the outcome; affectPoints only fills the dialog.
            ArrayList<AENodeDataPoint> affectedPoints = eNodeDataPointsDatabase.getAffectedPointsByDeleting(event.getPointList());
            ArrayList<AENodeDataPoint> affectPoints = eNodeDataPointsDatabase.getAffectPointsByDeleting(event.getPointList());

            //If no relavent points were found then delete them.
            if (affectedPoints.isEmpty())
            {
                confirmDelete = true;
            } else
            {
                JOptionPane.showMessageDialog(mainScreen,
                        bundle.getString("cannotDeleteDataPointAffectsMapping") + "\n"
                        + bundle.getString("cannotDeleteDataPointSelectList") + "\n"
                        + ENodeHelper.listToLines(affectPoints, 10) + "\n\n"
                        + bundle.getString("cannotDeleteDataPointMappedToModules") + "\n"
                        + ENodeHelper.listToLines(affectedPoints, 10),
                        bundle.getString("cannotDeleteDataPointTitle"),
                        JOptionPane.ERROR_MESSAGE);
                confirmDelete = false;
            }
        } else
        {
            confirmDelete = true;
        }
        if (confirmDelete)
        {
            event.setAccepted(true);
            LOGGER.info(MessageFormat.format(bundle.getString("REMOVED DATA POINTS FROM MODULE {0}  {1}"), logString(module), event.getPointList()));
            eNodeDataPointsDatabase.removeDataPoints(event.getPointList());
        } else
        {
            event.setAccepted(false);
        }
        module.informDataPointChange(event.wasAccepted(), in_event);
    }

    private String logString(IENodeModule module)
    {
        return module.getTreeNode().getTreeLocationStringFull();
    }

    /**
     * Registers processEvent on the node and every descendant, on both the tree node and its
     * module. Removing before adding means a repeated call on any part of the tree never delivers
     * an event twice.
     */
    private void addListenersToDescendants(ENodeTreeNode treeNode)
    {
        Enumeration enumeration = treeNode.preorderEnumeration();
        while (enumeration.hasMoreElements())
        {
            ENodeTreeNode child = (ENodeTreeNode) enumeration.nextElement();
            child.removeENodeModuleEventListener(eNodeEventListener);
            child.addENodeModuleEventListener(eNodeEventListener);

            if (child.isModule())
            {
                child.getENodeModule().removeENodeModuleEventListener(eNodeEventListener);
                child.getENodeModule().addENodeModuleEventListener(eNodeEventListener);
            }
        }
    }

    /**
     * Used before a loaded tree is taken from the secondary instance, so its nodes stop reporting
     * to that instance.
     */
    private void removeListenersFromDescendants(ENodeTreeNode treeNode)
    {
        Enumeration enumeration = treeNode.preorderEnumeration();
        while (enumeration.hasMoreElements())
        {
            ENodeTreeNode child = (ENodeTreeNode) enumeration.nextElement();
            child.removeENodeModuleEventListener(eNodeEventListener);

            if (child.isModule())
            {
                child.getENodeModule().removeENodeModuleEventListener(eNodeEventListener);
            }
        }
    }

	/**
	 * Reload tree without the tree listeners attached
	 */
	private void reloadTreeNoRefresh()
	{
		// With the tree listeners detached, this reload neither marks the project unsaved nor runs
		// the selection handler that would rebuild the right panel. Used when the project name
		// changes.
		jTreeListeners.removeListeners(jTree);
		reloadTree();
		jTreeListeners.addListeners(jTree);
	}

	/**
	 * Reload tree
	 */
	private void reloadTree()
	{
		//Store current selected path and all expanded nodes
		TreePath selectedTreePath = jTree.getSelectionPath();
		// Selection and expanded paths are captured first, because reload fires a structure change
		// that drops the expanded state of every node below the root.
		Enumeration<TreePath> expandedPaths = jTree.getExpandedDescendants(new TreePath(rootTreeNode.getPath()));
		//Reload model
		((DefaultTreeModel) jTree.getModel()).reload();
		//Re-expand previous paths and restore selection
		while(expandedPaths != null && expandedPaths.hasMoreElements())
		{
			jTree.expandPath(expandedPaths.nextElement());
		}
		jTree.setSelectionPath(selectedTreePath);
		//If no path selected, update the module panel
		if(jTree.getSelectionCount() == 0)
		{
			// With nothing selected, setModulePanel empties the right panel and rebuilds the menu.
			setModulePanel();
		}
	}

	/**
	 * Get project settings JPanel
	 *
	 * @return
	 */
	private JPanel getProjectSettingsMainPanel()
	{
		//Project settings
		return new ENodeProjectSettingsMainPanel(mainScreen, eNodeProjectSettings, eNodeADHGroupManager, eNodeDataPointsDatabase, rentaNixSettings, jTree, this);
	}

	/**
	 * Set has unsaved changes
	 *
	 * @param newValue
	 */
	private void setHasUnsavedChanges(boolean newValue)
	{
		hasUnsavedChanges = newValue;
	}

	/**
	 * Set unsaved changes focus listener
	 */
	private final FocusListener setUnsavedChangesFocusListener = new FocusListener()
	{
		// Any focus gained or lost inside the right panel counts as a change, whether or not a
		// value was edited.
		@Override
		public void focusGained(FocusEvent fe)
		{
			setHasUnsavedChanges(true);
		}
		@Override
		public void focusLost(FocusEvent fe)
		{
			setHasUnsavedChanges(true);
		}
	};

	/**
	 * Set unsaved changes hierarchy listener
	 */
	private final HierarchyListener setUnsavedChangesHierarchyListener = (HierarchyEvent he) ->
	{
		// Only parent changes count; other hierarchy flags, such as showing or displayability
		// changes, are ignored.
		if((he.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) > 0)
		{
			setHasUnsavedChanges(true);
		}
	};

	/**
	 * Get selected tree node, or null if no tree node is selected
	 *
	 * @return
	 */
	private ENodeTreeNode getSelectedTreeNode()
	{
		TreePath treePath = jTree.getSelectionPath();
		return treePath == null ? null : (ENodeTreeNode) treePath.getLastPathComponent();
	}

	/**
	 * Set the jscrollpane to show the selected module panel
	 */
	private void setModulePanel()
	{
		// Picks the panel for the selected node: a module's own panel, a port's default panel, a
		// new project settings panel for the root, or the group's information panel. With nothing
		// selected, the panel is cleared.
		ENodeTreeNode treeNode = getSelectedTreeNode();

		JPanel panelToShow;
		if(treeNode == null)
		{
			panelToShow = null;
		}
		else
		{
			switch(treeNode.getENodeTreeNodeType())
			{
			case TREENODE_ADH_APPLICATION:
			case TREENODE_DEVICE:
				//Module panel
				IENodeModule module = treeNode.getENodeModule();
				panelToShow = module.getPanel();
				break;
			case TREENODE_COMMUNICATION_PORT:
				//Comm port panel
				panelToShow = treeNode.getENodeCommunicationPort().getDefaultPanel();
				break;
			case TREENODE_ROOT:
				//Project settings
				panelToShow = getProjectSettingsMainPanel();
				break;
			case TREENODE_GROUP:
				panelToShow = eNodeTreeGroupManager.getTreeNodeInformationPanel(treeNode);
				break;
			default:
				panelToShow = null;
			}
		}

		Component lastPanel = null;
		if(mainScreen.jScrollPaneRight.getComponentCount() > 0)
		{
			lastPanel = mainScreen.jScrollPaneRight.getComponent(0);
		}

		// The panel and its listeners are swapped, and the menu rebuilt, only when the panel
		// differs from the one shown or there is none.
		if(panelToShow != lastPanel || panelToShow == null)
		{
			//Remove all components
			removeListenersForHasUnsavedChanges(lastPanel);
			mainScreen.jScrollPaneRight.removeAll();
			// rebuildMenu reads the current selection, so the menus follow the panel being shown.
			rebuildMenu();
			if(panelToShow != null)
			{
				//Show the JPanel to use for the module
				addListenersForHasUnsavedChanges(panelToShow);
				mainScreen.jScrollPaneRight.add(panelToShow);
			}
		}

		mainScreen.jScrollPaneRight.revalidate();
		mainScreen.jScrollPaneRight.repaint();
		mainScreen.jMenuBar.revalidate();
		mainScreen.jMenuBar.repaint();
	}

	/**
	 * Recursive add jpanel listeners panel listeners for has unsaved changes
	 *
	 * @param component
	 */
	private void addListenersForHasUnsavedChanges(Component component)
	{
		//Remove listener then re-add
		removeListenersForHasUnsavedChanges(component);
		// Listeners were removed just before, so a panel shown again is never registered twice.
		component.addFocusListener(setUnsavedChangesFocusListener);
		component.addHierarchyListener(setUnsavedChangesHierarchyListener);
		// Recurses into every nested component, so focus changes anywhere in the panel are caught.
		if(component instanceof Container)
		{
			Container container = (Container) component;
			for(int childIndex = 0;childIndex < container.getComponentCount();childIndex++)
			{
				Component child = container.getComponent(childIndex);
				addListenersForHasUnsavedChanges(child);
			}
		}
	}

	/**
	 * Remove jpanel listeners for has unsaved changes
	 *
	 * @param component
	 */
	private void removeListenersForHasUnsavedChanges(Component component)
	{
		// Removes from the given component only, not from its children.
		if(component != null)
		{
			component.removeFocusListener(setUnsavedChangesFocusListener);
			component.removeHierarchyListener(setUnsavedChangesHierarchyListener);
		}
	}

	/**
	 * Is tree node renamable
	 *
	 * @param treeNode
	 * @return
	 */
	private boolean isTreeNodeRenamable(ENodeTreeNode treeNode)
	{
		// A node's own rename flag decides when it is set. When the flag is null, modules, the
		// root and groups default to renamable and ports default to not.
		boolean canBeRenamed = false;
		if(treeNode != null)
		{
			switch(treeNode.getENodeTreeNodeType())
			{
			case TREENODE_ADH_APPLICATION:
			case TREENODE_DEVICE:
			case TREENODE_ROOT:
			case TREENODE_GROUP:
				canBeRenamed = treeNode.isHasRenameMenu() == null ? true : treeNode.isHasRenameMenu();
				break;
			case TREENODE_COMMUNICATION_PORT:
				canBeRenamed = treeNode.isHasRenameMenu() == null ? false : treeNode.isHasRenameMenu();
				break;
			default:
				canBeRenamed = false;
			}
		}
		return canBeRenamed;
	}

	/**
	 * Is tree node deletable
	 *
	 * @param treeNode
	 * @return
	 */
	private boolean isTreeNodeDeletable(ENodeTreeNode treeNode)
	{
		// Works as for renaming, except that the root is never deletable and ports only when their
		// flag allows it.
		boolean canBeDeleted = false;
		if(treeNode != null)
		{
			switch(treeNode.getENodeTreeNodeType())
			{
			case TREENODE_ADH_APPLICATION:
			case TREENODE_DEVICE:
			case TREENODE_GROUP:
				canBeDeleted = treeNode.isHasDeleteMenu() == null ? true : treeNode.isHasDeleteMenu();
				break;
			case TREENODE_COMMUNICATION_PORT:
				canBeDeleted = treeNode.isHasDeleteMenu() == null ? false : treeNode.isHasDeleteMenu();
				break;
			default:
				canBeDeleted = false;
			}
		}
		return canBeDeleted;
	}

	/**
	 * Request delete tree node
	 *
	 * @param deletionRootTreeNode
	 * @param askConfirm
	 */
	private void requestDeleteTreeNode(ENodeTreeNode deletionRootTreeNode, boolean askConfirm)
	{
		// Deletes a node and its subtree if the node is deletable and the user may modify the
		// tree. With askConfirm the user must agree, and the delete is refused outright if a
		// mapping uses any point in the subtree. Without askConfirm, as in duplicate removal,
		// neither check is made.
		if(isTreeNodeDeletable(deletionRootTreeNode))
		{
			if(loggedInRestrictions().isCanModifyProjectTree())
			{
				ArrayList<AENodeDataPoint> dataPointsOfDescendants = ENodeHelper.getDataPointsOfDescendants(deletionRootTreeNode, true);
				ArrayList<AENodeDataPoint> affectedPoints = eNodeDataPointsDatabase.getAffectedPointsByDeleting(dataPointsOfDescendants);
				ArrayList<AENodeDataPoint> affectPoints = eNodeDataPointsDatabase.getAffectPointsByDeleting(dataPointsOfDescendants);

				boolean doDelete;
				if(askConfirm)
				{
					if(affectedPoints.isEmpty())
					{
						String message = bundle.getString("deleteTreeNode") + "\n" + deletionRootTreeNode.getText();
						// showConfirmDialog returns 0, YES_OPTION, only for Yes; No or closing the
						// dialog keeps the node.
						doDelete = 0 == JOptionPane.showConfirmDialog(mainScreen, message, bundle.getString("deleteTreeNodeTitle"), JOptionPane.YES_NO_OPTION);
					}
					else
					{
						JOptionPane.showMessageDialog(mainScreen,
								bundle.getString("cannotDeleteDataPointAffectsMapping") + "\n" + bundle.getString("cannotDeleteDataPointSelectList") + "\n" + ENodeHelper.listToLines(affectPoints, 10) + "\n\n" + bundle.getString("cannotDeleteDataPointMappedToModules") + "\n" + ENodeHelper.listToLines(affectedPoints, 10),
								bundle.getString("cannotDeleteDataPointTitle"),
								JOptionPane.ERROR_MESSAGE);
						doDelete = false;
					}
				}
				else
				{
					doDelete = true;
				}

				if(doDelete)
				{
					try
					{
						LOGGER.info(MessageFormat.format(bundle.getString("DELETED TREE NODE: {0}"), deletionRootTreeNode.toString()));

						//Inform device ancestors outside the deleted subtree of removed top-level ADH applications
						for(ENodeTreeNode child : deletionRootTreeNode.getDescendants(t -> t.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION
								&& t.getAncestor(ancestor -> ancestor.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION, false) == null, true))
						{
							try
							{
								IENodeDeviceModule deviceAncestor = ENodeHelper.getDeviceAncestor(child);
								// A device inside the deleted subtree is not told, since it is
								// being deleted too.
								if(!deletionRootTreeNode.isNodeDescendant(deviceAncestor.getTreeNode()))
								{
									deviceAncestor.informModuleAddedOrRemoved(child.getENodeModule(), child.getParent(), false);
								}
							}
							catch(Throwable thrown)
							{
								// A failed notice is logged at FINER and does not stop the delete.
								LOGGER.log(Level.FINER, "Inform delete failed " + thrown.toString(), thrown);
							}
						}

						//Delete datapoints and notify of delete
						eNodeDataPointsDatabase.removeDataPoints(dataPointsOfDescendants);
						// The copy/paste reference and the group manager are told of the delete
						// before the nodes are torn down.
						eNodeCopyPasteReference.notifyDelete(deletionRootTreeNode);
						eNodeTreeGroupManager.notifyDelete(deletionRootTreeNode);

						//Select the parent if the selection is in the deleted subtree, otherwise the root node
						if(deletionRootTreeNode.getParent() != null && new TreePath(deletionRootTreeNode.getPath()).isDescendant(jTree.getSelectionPath()))
						{
							// Selection moves before removal: to the parent if it was inside the
							// deleted subtree, otherwise to the root.
							jTree.setSelectionPath(new TreePath(deletionRootTreeNode.getParent().getPath()));
						}
						else
						{
							jTree.setSelectionPath(new TreePath(rootTreeNode.getPath()));
						}

						//Notify deletion
						Exception thrown = null;
						// Depth-first order handles children before their parents. Each module
						// leaves the ADH group and module settings managers, and every node fires
						// its delete trigger.
						Enumeration enumeration = deletionRootTreeNode.depthFirstEnumeration();
						while(enumeration.hasMoreElements())
						{
							ENodeTreeNode child = (ENodeTreeNode) enumeration.nextElement();
							try
							{
								if(child.isModule())
								{
									IENodeModule module = child.getENodeModule();
									//Remove modules
									eNodeADHGroupManager.removeModule(module);
									eNodeModuleSettingsManager.removeModule(module, module.getTreeNode().getParent());
								}
								child.triggerNodeDelete();
							}
							catch(Exception ex)
							{
								// Only the first exception is kept and thrown after the loop, so
								// one failing node does not stop the others.
								if(thrown == null)
								{
									thrown = ex;
								}
							}
						}

						if(thrown != null)
						{
							throw thrown;
						}
					}
					catch(Throwable thrown)
					{
						// The failure is reported, yet the finally block still removes the node,
						// so even a failed delete takes it out of the tree.
						generateErrorMessageAndLog(MessageFormat.format(bundle.getString("FAILED TO DELETE TREE NODE {0}"), deletionRootTreeNode), Level.SEVERE, thrown);
					}
					finally
					{
						//Delete from tree
						deletionRootTreeNode.removeFromParent();

						//Reload and repaint tree
						reloadTree();

						//Update main panel
						setModulePanel();
					}
				}
			}
			else
			{
				//Access denied
				generateErrorMessage(bundle.getString("priverrModifyProjectTree"));
			}
		}
	}

	/**
	 * Get ENode module configurer for saving or loading
	 *
	 * @param eNodeMain
	 * @param isLoadingProject
	 * @return
	 */
	private ENodeModuleConfigurer getNewENodeModuleConfigurer(ENodeMain eNodeMain, boolean isLoadingProject)
	{
		// Returns a configurer whose save and load callbacks run on eNodeMain, which is the
		// secondary instance during a project load. Modules use it to save and load nested nodes
		// and data points. isLoadingProject decides whether points keep their saved IDs or get
		// object numbers later in finaliseLoading.
		return new ENodeModuleConfigurer(isLoadingProject)
		{
			public Element saveDataPoint(AENodeDataPoint dataPoint, Document document, Element element)
			{
				return eNodeMain.saveDataPoint(dataPoint, document, element);
			}

			public AENodeDataPoint loadDataPointSkeleton(Element element, IENodeModule ownerModule)
			{
				return eNodeMain.loadDataPointNoMapping(element, ownerModule, this);
			}

			@Override
			public Element saveTreeNode(ENodeTreeNode treeNode, Document document)
			{
				return eNodeMain.saveTreeNode(treeNode, document, this);
			}

			@Override
			public ENodeTreeNode loadTreeNode(Element element, ENodeTreeNode destination, Class<? extends IENodeCommunicationPort>... possiblePortClasses)
			{
				return eNodeMain.loadProjectTreeElementInto(element, destination, this, possiblePortClasses);
			}

			@Override
			public Element saveChildren(ENodeTreeNode treeNode, Document document, Element element)
			{
				//Save children to element
				Enumeration enumerationChildren = treeNode.children();
				// Each child becomes its own TreeNode element through this configurer, so the
				// calls stay routed to eNodeMain.
				while(enumerationChildren.hasMoreElements())
				{
					ENodeTreeNode child = (ENodeTreeNode) enumerationChildren.nextElement();
					element.appendChild(this.saveTreeNode(child, document));
				}
				return element;
			}

			@Override
			public ArrayList<ENodeTreeNode> loadChildren(Element element, ENodeTreeNode destination, Class<? extends IENodeCommunicationPort>... possiblePortClasses)
			{
				ArrayList<ENodeTreeNode> childrenTreeNodes = new ArrayList<ENodeTreeNode>();
				for(Element eChild : XMLHelper.getElementChildren(element))
				{
					childrenTreeNodes.add(this.loadTreeNode(eChild, destination, possiblePortClasses));
				}
				return childrenTreeNodes;
			}
		};
	}

	/**
	 * Request load project after asking save
	 */
	private void requestLoadProjectAskSave()
	{
		// The chooser opens only if the user saved successfully or chose not to save; cancel or a
		// failed save stops here.
		ENodeSavedState didSave = askAndDoSaveIfUnsavedChanges();
		switch(didSave)
		{		
		case SAVE_SUCCESS:
		case SAVE_REJECTED:
			requestLoadProject();
			break;
		}
	}

	/**
	 * Request load project
	 */
	private void requestLoadProject()
	{
		String description = bundle.getString("projectFileDescription");
		// Opens in the project directory and is filtered to .EDP files; null means the chooser was
		// cancelled.
		File file = selectFile(mainScreen, false, rentaNixSettings.getProjectDirectory(), null, false, description, "EDP");
		if(file != null)
		{
			doLoadProject(file);
		}
	}

	/**
	 * Request load project from the given file after asking save
	 */
	public void requestLoadProjectAskSave(File file)
	{
		ENodeSavedState didSave = askAndDoSaveIfUnsavedChanges();
		switch(didSave)
		{
		case SAVE_SUCCESS:
		case SAVE_REJECTED:
			doLoadProject(file);
			break;
		}
	}

	/**
	 * Save project as
	 */
	private boolean saveProjectAs()
	{
		// The active file is set before saving, so saveProject writes to it. A cancelled chooser
		// returns false and leaves the active file unchanged.
		File newSaveFile = selectSaveProjectLocation();
		if(newSaveFile != null)
		{
			//Set save file
			rentaNixSettings.setActiveProjectFile(newSaveFile);

			//Save the project
			return saveProject();
		}
		return false;
	}

	/**
	 * Select save project location
	 *
	 */
	private File selectSaveProjectLocation()
	{
		String extension = "EDP";
		String description = bundle.getString("projectFileDescription");
		// The true argument makes the chooser confirm before overwriting an existing file.
		File newSaveFile = selectFile(mainScreen, true, rentaNixSettings.getProjectDirectory(), null, true, description, extension);
		if(newSaveFile != null)
		{
			//File chosen, create directory
			newSaveFile.getParentFile().mkdirs();
			return newSaveFile;
		}
		return null;
	}

	/**
	 * Save project
	 */
	private boolean saveProject()
	{
		// IS_SAVING makes saveTreeNode collect each module's current settings. With no active file
		// this becomes Save As, which chooses a file and calls back here.
		IS_SAVING = true;

		if(rentaNixSettings.getActiveProjectFile() == null)
		{
			return saveProjectAs();
		}
		else
		{
			try
			{
				// The user's last project is updated first; a failure there is reported but does
				// not stop the project save.
				eNodeUserManager.getUserLoggedIn().setLastProject(rentaNixSettings.getActiveProjectFilename());
				eNodeUserManager.saveToFile();
			}
			catch(Throwable ex)
			{
				generateErrorMessageAndLog(bundle.getString("errmsgFailedSaveEDP") + "\n" + ex.toString(), Level.SEVERE, ex);
			}
			boolean saveSuccess = saveProjectCopy(rentaNixSettings.getActiveProjectFile());
			if(saveSuccess)
			{
				LOGGER.info(MessageFormat.format(bundle.getString("SAVED PROJECT TO {0}"), rentaNixSettings.getActiveProjectFile().getAbsolutePath()));
				// Only a successful save is added to the recent files.
				eNodeComputerUserSettings.addRecentFile(rentaNixSettings.getActiveProjectFile());
			}
			return saveSuccess;
		}
	}

	/**
	 * Save copy of project
	 *
	 * @return True if saved successfully, otherwise false
	 */
	private boolean saveProjectCopy(File saveProjectLocation)
	{
		// Writes the whole project as XML to the given file without changing the active project
		// file. The EDPProject root holds ProjectSettings, DBHash, TreeGroupStyleSheets, ADHGroups
		// and ProjectTree, in that order, and doLoadProject reads the same tags back. A null file
		// returns false, and any Throwable is reported and returns false.
		if(saveProjectLocation == null) return false;
		try
		{
			// Init XML document
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			//Create root tag, which defines the project file
			Element elementProject = document.createElement("EDPProject");
			document.appendChild(elementProject);

			ENodeModuleConfigurer eNodeModuleConfigurer = getNewENodeModuleConfigurer(this, true);

			//Project settings
			Element eProjectSettings = eNodeProjectSettings.saveToXMLElement(document, document.createElement("ProjectSettings"));
			elementProject.appendChild(eProjectSettings);

			//DB hash
			XMLHelper.addTextElement(document, elementProject, "DBHash", eNodeDataPointsDatabase.generateHash());

			//Tree styles
			elementProject.appendChild(eNodeTreeGroupManager.saveStyleSheets(document, document.createElement("TreeGroupStyleSheets"), eNodeModuleConfigurer));

			//ADH Groups
			Element elementADHGroups = document.createElement("ADHGroups");
			elementProject.appendChild(elementADHGroups);
			eNodeADHGroupManager.getSaveData(document, elementADHGroups);

			//Now the tree
			Element elementProjectTree = document.createElement("ProjectTree");
			elementProject.appendChild(elementProjectTree);

			// The tree is saved from rootTreeNode downwards, so ProjectTree always holds exactly
			// one root TreeNode.
			elementProjectTree.appendChild(this.saveTreeNode(rootTreeNode, document, eNodeModuleConfigurer));

			//Write to file and return
			XMLHelper.writeToFile(document, saveProjectLocation);

			//Set has unsaved changes
			setHasUnsavedChanges(false);

			// hasUnsavedChanges was cleared just before this, also for copies written to some
			// other file.
			return true;
		}
		catch(Throwable ex)
		{
			generateErrorMessageAndLog(bundle.getString("errmsgFailedSaveProject") + "\n" + ex.toString(), Level.SEVERE, ex);
			LOGGER.log(Level.FINER, bundle.getString("FAILED TO SAVE PROJECT COPY"), ex);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Finalise loading project, restoring mappings
	 *
	 * @param eNodeModuleConfigurer
	 * @return error messages
	 */
	private ArrayList<ENodeErrorMessage> finaliseLoading(ENodeModuleConfigurer eNodeModuleConfigurer)
	{
		//Return arraylist of errors
		ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<ENodeErrorMessage>();

		//Add all data point skeletons
		Map<AENodeDataPoint, Integer> delayedLoadPointAndObjectNumbers = eNodeModuleConfigurer.getDelayedLoadPointAndObjectNumbers();
		// Used after pasting clones. Every delayed point is added with its kept object number, or
		// with none, and a failure is recorded with the owner's full location instead of stopping.
		// Then each mapping is restored by pairing mappedReferences[i] with the point whose ID is
		// mappedWithIDs[i], so the two lists must stay in step.
		for(Map.Entry<AENodeDataPoint, Integer> pointWithObjectNumber : delayedLoadPointAndObjectNumbers.entrySet())
		{
			AENodeDataPoint dataPoint = pointWithObjectNumber.getKey();
			Integer objectNumber = pointWithObjectNumber.getValue();
			try
			{
				eNodeDataPointsDatabase.addDataPoint(dataPoint, objectNumber);
			}
			catch(Throwable thrown)
			{
				String message;
				if(objectNumber == null)
				{
					message = MessageFormat.format(bundle.getString("FAILED TO ADD DATA POINT {0}"), dataPoint);
				}
				else
				{
					message = MessageFormat.format(bundle.getString("FAILED TO ADD DATA POINT {0} WITH OBJECT NUMBER {1}"), dataPoint, objectNumber);
				}
				errorMessages.add(new ENodeErrorMessage(dataPoint.getOwnerModule().getTreeNode().getTreeLocationStringFull() + message, thrown));
			}
		}

		//Handle mapped data points once all data points are defined and loaded
		ArrayList<ENodeDataPointReference> mappedReferences = eNodeModuleConfigurer.getMappedReferences();
		ArrayList<String> mappedWithIDs = eNodeModuleConfigurer.getMappedWithIDs();

		for(int i = 0;i < mappedReferences.size();i++)
		{
			ENodeDataPointReference point1 = mappedReferences.get(i);
			ENodeDataPoint point2 = eNodeDataPointsDatabase.getDataPointById(mappedWithIDs.get(i));
			// An unknown ID only adds an error; the other mappings still go ahead.
			if(point2 != null)
			{
				eNodeDataPointsDatabase.addMapping_loading(point1, point2);
			}
			else
			{
				errorMessages.add(new ENodeErrorMessage(MessageFormat.format(bundle.getString("CAN NOT FIND DATA POINT WITH ID {0}"), mappedWithIDs.get(i))));
			}
		}

		return errorMessages;
	}
    
    /**
     * Finalise loading for open configuration.
     *
     * @param eNodeModuleConfigurer
     * @return the array list<E node error message>
     */
    private ArrayList<ENodeErrorMessage> finaliseLoadingForOpenConfig(
            ENodeModuleConfigurer eNodeModuleConfigurer) {

        // Runs the same two passes as finaliseLoading, on a project load, but adds mappings
        // through addMapping_loadingForOpenConfig.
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

                // For example, with 3 mappings the calls pass false, false, false, and then true
                // once more for the third mapping.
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

        // REAL points bring their saved ID string. REFERENCE points bring only the ID of the point
        // they map to, so pointID stays null for them.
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
            // Any other type attribute, including an empty one, stops this point's load with a
            // RuntimeException.
            throw new RuntimeException(
                    "Invalid save file for data point - neither REAL nor REFERENCE."
            );
        }

        // A project load keeps the saved ID and registers the point at once. A mapping is only
        // noted here and made later in finaliseLoadingForOpenConfig, once all points exist.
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

            // A paste keeps only the object number from the saved ID; for example, 42 is kept
            // while 150 becomes null. The point is added later by finaliseLoading.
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

            // Every element gets customName, expanded (read from this instance's jTree) and type
            // attributes, and the rest depends on the type. Root and group nodes recurse over
            // their children directly, while ports and modules go through the configurer, so their
            // own saving can nest further nodes.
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

            // Groups also store their style information under UserInformation, which the loader
            // reads back.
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

            // Ports store portID, the canonical name of the port class, which the loader matches
            // against the classes a module offers.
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
                    // Only a real save (IS_SAVING true) asks the module to capture its current
                    // settings first; copies written during configuration generation skip this.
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

                    // Devices also store their ADH group name. The loader looks the group up by
                    // name, so ADH groups are loaded before the tree.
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

                    // An empty configuration element is still written when the module returns
                    // null.
                    elementConfiguration.appendChild(configuration);

                }

                element.appendChild(elementConfiguration);

                break;

            default:

                // An unknown type still returns an element with just the common attributes, after
                // a warning.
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
        // For every device TreeNode, the deviceID text must equal the first character of each ID
        // element anywhere beneath it. For example, deviceID 3 passes with ID texts 3A and 31 and
        // fails at 4A. getElementsByTagName searches all descendants, so IDs under nested devices
        // are checked against the outer device as well.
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

        // Loads a project file into a secondary instance on a worker and installs it only if
        // everything went well or the user accepts the errors. reSaveProject is reset on this
        // instance; the secondary instance starts with its own false value.
        reSaveProject = false;
        
        //add the file being opened to the recent files list
        eNodeComputerUserSettings.addRecentFile(file);

        // output log information
        LOGGER.info(MessageFormat.format(
                bundle.getString("STARTING TO LOAD PROJECT: {0}"),
                file.getAbsolutePath()
        ));

        // the error messages
        ArrayList<String> errorMessages = new ArrayList<>();

        // Marker exception. It is thrown to turn collected non-fatal errors into an
        // ExecutionException and recognised later by identity, so it is never shown as the cause.
        RuntimeException dummyException = new RuntimeException("Dummy Exception");

        // Everything loaded goes into this instance, so the current project stays intact until the
        // swap.
        ENodeMain dummyENodeMain = new ENodeMain(this);

        // The configurer routes its save and load callbacks to the secondary instance.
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

                // For NAME.EDP.ZIP the archive is unpacked next to it as NAME.EDP, with the last 4
                // characters (.ZIP) removed, and that file is read.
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

                // A settings failure is collected and the load continues; the project is assigned
                // to the user doing the load.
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
                // A device ID mismatch is only collected as an error, so the user can still choose
                // to load anyway.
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

                    // Style sheet failures only produce a warning and do not count in the final
                    // error check.
                    generateErrorMessageAndLog(
                            bundle.getString("FAILED TO LOAD STYLE SHEETS"),
                            Level.WARNING,
                            thrown
                    );

                }

                // load ADH group manager
                try {

                    // ADH groups are loaded before the tree because devices look up their group by
                    // name.
                    Element elementADHGroups = (Element) XMLHelper.getChildByTagName(rootElement, "ADHGroups");
                    dummyENodeMain.eNodeADHGroupManager.loadSaveData(elementADHGroups);

                } catch (Throwable thrown) {

                    errorMessages.add(bundle.getString("FAILED TO LOAD ADH GROUP SETTINGS"));

                }

                // load project tree
                publish(bundle.getString("progressProjectTree"));

                // The first element under ProjectTree is the root TreeNode. Loading it with a null
                // parent makes the secondary instance build its own root and JTree.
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

                    // A fatal tree error is added to the configurer's messages, so hasErrors below
                    // is then true.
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

                // Any collected error ends the worker with the marker exception, so get in the
                // caller sees an ExecutionException.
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

        // get waits for the worker's result. An interrupt or a cancel leaves
        // completeLoadingProcess false, and nothing is installed.
        try {

            // wait for the result
            projectLoader.get();

            completeLoadingProcess = true;

        } catch (InterruptedException | CancellationException ex) {

            System.out.println("ex = " + ex);
            // Cancels with interruption; loadProjectTreeElementInto checks the interrupt flag at
            // each element and stops.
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
                // The real cause is shown only when it is not the marker exception.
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
                // Up to 30 error lines are shown in the dialog.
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
            // Yes installs the partly loaded project despite the errors.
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

            // For a zip, the active file becomes the unpacked .EDP path, so later saves write the
            // plain file.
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
            // The static flag was set while loading ports; clearing it here limits the notice to
            // one per affected load.
            if(ENodeMain.serialBaudRateDefaultFlag){
                JOptionPane.showMessageDialog(mainScreen, "The baud rate setting in this .EDP is not supported anymore, will configure it to 9600 automatically.");
                ENodeMain.serialBaudRateDefaultFlag = false;
            }
            
            // if the re-save flag is set, ask the user whether to re-save this project
            if (dummyENodeMain.reSaveProject) {
                String title = bundle.getString("ENodeMain.reSavePorject.title");
                String messageTip = bundle.getString("ENodeMain.reSavePorject.message.tip") + "\n";//tip
                String messageWork = bundle.getString("ENodeMain.reSavePorject.message.work") + "\n";//work

                int choseIndex = JOptionPane.showConfirmDialog(
                        mainScreen, messageTip + messageWork,
                        title, JOptionPane.OK_CANCEL_OPTION);

                // showConfirmDialog returns 0 for OK; Cancel or closing the dialog skips the
                // re-save.
                doReSave = (0 == choseIndex);//OK or Cancel
            }
            
            if (doReSave) {
                // After re-saving, the saved file is loaded again, which runs the whole load once
                // more from that file.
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
        // The project listener is added to the adopted settings so renames keep the root label in
        // step. fullRefresh in doLoadProject runs afterwards and replaces any panel built during
        // setProjectTree with the previous managers.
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
        // The loading manager is shared with the secondary instance; this points it at the adopted
        // project settings.
        eNodeModuleLoadingManager.
                setENodeProjectSettings(eNodeProjectSettings);

        // update last known project in user settings
        eNodeUserManager.
                getUserLoggedIn().
                setLastProject(rentaNixSettings.getActiveProjectFilename());

        // Cleared last, since installing the tree fires model events that set the flag.
        setHasUnsavedChanges(false);

    }

    /**
     * Gets the port save id.
     *
     * @param portClass
     * @return the port save id
     */
    private String getPortSaveID(Class portClass) {
        // The canonical class name is the port ID written to files; for a serial port it is
        // enode.common.comport.ENodeSerial.
        return portClass.getCanonicalName();
    }

    /**
     * Reloads the tree, then the right panel, then the menus, and repaints the frame. Used after a
     * new project, a load, a locale change and a failed paste.
     */
    private void fullRefresh() {
        reloadTree();
        setModulePanel();
        rebuildMenu();
        mainScreen.revalidate();
        mainScreen.repaint();
    }

    private ENodeTreeNode loadProjectTreeElementInto(Element element, ENodeTreeNode parentTreeNode,
            ENodeModuleConfigurer eNodeModuleConfigurer,
            @SuppressWarnings("unchecked") Class<? extends IENodeCommunicationPort>... possiblePortClasses) {

        // An interrupt of the loading thread, such as from projectLoader.cancel(true), is seen
        // here at the next element. Thread.interrupted also clears the flag before the load aborts
        // with an INTERRUPTED error.
        if (Thread.interrupted()) {
            throw new ENodeRuntimeException(new ENodeErrorMessage(ENodeErrorMessageType.INTERRUPTED));
        }

        String typeValue = element.getAttribute("type");
        boolean expanded = Boolean.valueOf(element.getAttribute("expanded"));
        String customName = element.getAttribute("customName");
        if (customName == null) {
            customName = "???";
        }

        // valueOf throws for an unknown type name, which ends this element's load with an
        // exception.
        ENodeTreeNodeType eNodeTreeNodeType = ENodeTreeNodeType.valueOf(typeValue);
        switch (eNodeTreeNodeType) {

            case TREENODE_ADH_APPLICATION:
            case TREENODE_DEVICE: {
                String moduleIDSaveID = XMLHelper.getChildByTagName(element, "moduleID").getTextContent();
                Integer moduleVersion = Integer.valueOf(XMLHelper.getChildByTagName(element, "version").getTextContent());
                Element
                        elementModuleConfiguration
                        = XMLHelper.getFirstElementChild(XMLHelper.getChildElementByTagName(element, "configuration"));
                Element elementModuleSettingsManager = XMLHelper.getChildElementByTagName(element, "ModuleSettings");

                ENodeADHGroup eNodeADHGroup;
                if (eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_DEVICE) {
                    // Only devices carry an ADH group, and the name must match a group loaded
                    // earlier.
                    String szADHGroup = XMLHelper.getTextElement(element, "ADHGroup");
                    eNodeADHGroup = eNodeADHGroupManager.getADHGroupByName(szADHGroup);
                } else {
                    eNodeADHGroup = null;
                }
                IENodeModule
                        module;
                // The supplier gives one candidate module instance per get for this ID and saved
                // version, and null when none are left. Candidates are tried until one
                // initialises.
                Supplier<IENodeModule> moduleSupplier = eNodeModuleLoadingManager.getModules(moduleIDSaveID, moduleVersion);

                int moduleSupplierCount = 0;
                while ((module = moduleSupplier.get()) != null) {
                    // A saved version below 260 marks the project for the re-save offer; for
                    // example, 250 sets the flag and 260 does not.
                    if (moduleVersion < 260) {
                        reSaveProject = true;
                    }

                    moduleSupplierCount++;
                    try {
                        initialiseModule(parentTreeNode, module, eNodeADHGroup, eNodeModuleConfigurer.getIsLoadingProject(),
                                elementModuleConfiguration, elementModuleSettingsManager, eNodeModuleConfigurer);
                        // initialiseModule has already run, so addModuleToProject is told not to
                        // initialise again. It attaches listeners, runs postModuleInitialise and
                        // informs the device of an ADH application.
                        addModuleToProject(parentTreeNode, module, eNodeADHGroup, eNodeModuleConfigurer.getIsLoadingProject(), false, null);
                        // The saved custom name is applied afterwards and overrides any name
                        // autoName gave during a paste; placeTreeNodeClone then renames the clone
                        // again.
                        module.getTreeNode().setCustomName(customName);
                        if (expanded) {
                            jTree.expandPath(new TreePath(module.getTreeNode().getPath()));
                        }
                        return module.getTreeNode();
                    } catch (RuntimeException ex) {
                        // A failure with a saved version other than 260 asks the user to update,
                        // while at 260 the module's failure is recorded with its exception. In
                        // either case the next candidate is tried.
                        boolean update = !moduleVersion.equals(260);
                        if (update) {
                            String message = MessageFormat.format(bundle.getString("PLEASE UPDATE ENODE {0}"), ENodeHelper.stringForLog(module.getENodeModuleInformation()));
                            eNodeModuleConfigurer.addErrorMessage(message);
                        } else {
                            String message = MessageFormat.format(bundle.getString("FAILED TO LOAD MODULE {0}"), ENodeHelper.stringForLog(module.getENodeModuleInformation()));
                            eNodeModuleConfigurer.addErrorMessage(message, ex);
                        }
                        module = null;
                    } finally {
                        // Logged only when an earlier candidate failed and a later one succeeded;
                        // on a failure, module was set to null.
                        if (module != null && moduleSupplierCount > 1) {
                            LOGGER.log(Level.INFO, MessageFormat.format(bundle.getString("SUCCEEDED LOADING MODULE WITH VERSION={0}"),
                                    module.getENodeModuleInformation().getModuleVersion()));
                        }
                    }
                }
                // No candidate at all means the ID is unknown. It is recorded and reported after
                // loading.
                if (moduleSupplierCount == 0) {
                    eNodeModuleConfigurer.addUnknownModuleID(moduleIDSaveID, moduleVersion);
                }
                return null;
            }
            case TREENODE_COMMUNICATION_PORT: {
                String portID = XMLHelper.getTextElement(element, "portID");
                // Port IDs beginning with eNodeCommunicationPort. are rewritten before matching;
                // for example, eNodeCommunicationPort.ENodeSerial becomes
                // enode.common.comport.ENodeSerial.
                portID = portID.replaceFirst("^eNodeCommunicationPort.", "enode.common.comport.");
                @SuppressWarnings("unchecked")
                Class<? extends IENodeCommunicationPort> communicationPortClass = null;
                // Only classes passed by the caller qualify. A call with none, as from the root
                // and group case below, cannot load a port.
                for (Class possiblePortClass : possiblePortClasses) {
                    if (Objects.equals(portID, getPortSaveID(possiblePortClass))) {
                        communicationPortClass = possiblePortClass;
                        break;
                    }
                }
                if (communicationPortClass == null) {
                    eNodeModuleConfigurer.addErrorMessage(
                            MessageFormat.format(bundle.getString("DID NOT FIND PORT WITH ID={0} IN {1}"), portID, Arrays.toString(possiblePortClasses)));
                    return null;
                } else {
                    Element ePortSave = XMLHelper.getChildElementByTagName(element, "PortSave");

                    try {
                        // The port is created through its public no-argument constructor and then
                        // loads its own saved data.
                        IENodeCommunicationPort communicationPort = communicationPortClass.newInstance();

                        communicationPort.loadFromXMLElement(ePortSave, eNodeModuleConfigurer);
                        // The first serial port with a default baud rate sets the static flag, and
                        // doLoadProject then shows a one-time notice.
                        if (communicationPort.getClass() == ENodeSerial.class && !serialBaudRateDefaultFlag) {
                            ENodeSerial eNodeSerial = (ENodeSerial) communicationPort;
                            if (eNodeSerial.getisBaudRateDefault()) {
                                serialBaudRateDefaultFlag = true;
                            }
                        }

                        communicationPort.getTreeNode().setCustomName(customName);
                        parentTreeNode.add(communicationPort.getTreeNode());
                        Element eChild = XMLHelper.getChildElementByTagName(element, "Children");
                        eNodeModuleConfigurer.loadChildren(eChild, communicationPort.getTreeNode(), possiblePortClasses);

                        if (expanded) {
                            // Port expansion is recorded in the configurer and applied later by
                            // expandJTree, whereas module and group expansion is applied directly.
                            eNodeModuleConfigurer.addTreeExpansion(communicationPort.getTreeNode());
                        }
                        return communicationPort.getTreeNode();
                    } catch (Throwable thrown) {
                        eNodeModuleConfigurer.addErrorMessage(
                                MessageFormat.format(bundle.getString("FAILED TO LOAD PORT {0} AT {1}"), portID, parentTreeNode.getTreeLocationStringConcise()), thrown);
                        return null;
                    }
                }
            }
            case TREENODE_ROOT:
            case TREENODE_GROUP: {
                ENodeTreeNode
                        treeNode
                        = new ENodeTreeNode(customName, null, eNodeTreeNodeType);

                // A root element gives this instance a new root and JTree; this is how the
                // secondary instance gets the tree that is later swapped in.
                if (eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_ROOT) {
                    this.rootTreeNode = treeNode;
                    this.jTree = new JTree(new DefaultTreeModel(treeNode));
                } else {
                    eNodeTreeGroupManager
                            .loadTreeNode(XMLHelper.getChildElementByTagName(element, "UserInformation"), treeNode);
                    parentTreeNode.add(treeNode);
                }

                for (Element childElement : XMLHelper.getElementChildren(element)) {
                    // Only TreeNode children are nodes; a group's UserInformation element is
                    // skipped here.
                    if (childElement.getTagName().equals("TreeNode")) {
                        loadProjectTreeElementInto(childElement, treeNode, eNodeModuleConfigurer);
                    }
                }

                if (expanded) {
                    jTree.expandPath(new TreePath(treeNode.getPath()));
                }
                return treeNode;
            }
            default:
                // Any other node type is recorded as an error and skipped.
                eNodeModuleConfigurer.addErrorMessage(MessageFormat.format(bundle.getString("CANNOT LOAD {0} AT {1}"), eNodeTreeNodeType, parentTreeNode));
                return null;
        }

    }

    /**
     * Groups may only go under a group or the root and need the modify-tree right. The style sheet
     * dialog supplies the name and style, and an empty name is refused.
     */
    private void requestAddGroup(ENodeTreeNode parentTreeNode) {
        boolean
                isGroup = parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_GROUP;
        boolean isRoot = parentTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ROOT;
        if (!isGroup && !isRoot) {
            generateErrorMessage(MessageFormat.format(bundle.getString("CANNOT ADD GROUP TO THIS TREE NODE: {0}"), parentTreeNode));
            return;
        }

        if (!loggedInRestrictions().isCanModifyProjectTree()) {
            generateMessageInsufficientPrivileges();
            return;
        }
        ENodeGUITreeGroupSelectStyleSheet window = new ENodeGUITreeGroupSelectStyleSheet(mainScreen, eNodeTreeGroupManager, null);
        window.setVisible(true);
        if (window.wasAccepted()) {

            String groupName = window.getGroupName();
            if (groupName.length() > 0) {
                ENodeTreeNode
                        newTreeNode = createAndAddNewGroup(parentTreeNode, groupName);
                // The chosen style sheet replaces the default information set by
                // createAndAddNewGroup.
                eNodeTreeGroupManager
                        .setTreeNodeInformation(newTreeNode, window.getSelectedStyleSheet().newInstance());
                jTree
                        .setSelectionPath(new TreePath(newTreeNode.getPath()));
                LOGGER.info(MessageFormat.format(bundle.getString("ADDED GROUP TO TREE. NAME=\"{0}\"  PARENT={1}"), groupName, parentTreeNode));
                reloadTree();
            } else {
                generateErrorMessage(bundle.getString("nameTooShort"));
            }
        }
    }

    /**
     * Renames a node through an input dialog prefilled with its custom name, where a null result
     * means cancel. The root is renamed through the project settings, whose name event relabels
     * the root.
     */
    private void requestRename(ENodeTreeNode treeNode) {
        if (!isTreeNodeRenamable(treeNode)) {
            return;
        }
        if (!loggedInRestrictions().isCanModifyProjectTree()) {
            generateMessageInsufficientPrivileges();
            return;
        }
        String newName = JOptionPane.showInputDialog(mainScreen, bundle.getString("askNewName"), treeNode.getCustomName());

        if (newName != null) {
            if (newName.length() > 0) {
                // checkNewName decides which names are accepted.
                if (checkNewName(newName)) {
                    String previousName = treeNode.getText();
                    if (treeNode == rootTreeNode) {
                        eNodeProjectSettings.setName(newName);
                    } else {
                        treeNode.setCustomName(newName);
                    }
                    reloadTree();
                    LOGGER.info(MessageFormat.format(bundle.getString("RENAMED {0} FROM {1} TO {2}"), treeNode.toString(), previousName, treeNode.getText()));
                } else {
                    generateErrorMessage(bundle.getString("formatError"));
                }
            } else {
                generateErrorMessage(bundle.getString("nameTooShort"));
            }
        }
    }

    /**
     * Accepts only text wrapped in parentheses whose inside parses as an int: (12) and (-3) pass,
     * while (ab), () and Pump fail.
     */
    private boolean checkNewName(String name) {
        if (name.startsWith("(") && name.endsWith(")")) {
            String tempStr = name.substring(1, name.length() - 1);
            try {
                Integer.parseInt(tempStr);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts a fresh project only after a successful save or a declined one.
     */
    public void requestNewProject() {
        ENodeSavedState didSave = askAndDoSaveIfUnsavedChanges();
        switch (didSave) {
            case SAVE_SUCCESS:
            case SAVE_REJECTED:
                doNewProject();
                break;
        }
    }

    /**
     * Asks whether to save unsaved changes and saves if the user agrees.
     *
     * @return how the user answered and whether the save succeeded;
     * {@code SAVE_REJECTED} if there were no unsaved changes
     */
    private ENodeSavedState askAndDoSaveIfUnsavedChanges() {
        // Closing the dialog gives CLOSED_OPTION, which falls to default and cancels the operation
        // just like Cancel.
        if (hasUnsavedChanges) {
            int saveCurrentProject = JOptionPane.showConfirmDialog(mainScreen, bundle.getString("askSaveProject"), bundle.getString("askSaveProjectTitle"),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch (saveCurrentProject) {
                case JOptionPane.YES_OPTION:
                    // A failed save is reported here as a warning and returns SAVE_ERROR, so
                    // callers keep the current state.
                    boolean successfulSave = saveProject();
                    if (successfulSave) {
                        return ENodeSavedState.SAVE_SUCCESS;
                    } else {
                        generateErrorMessageAndLog(bundle.getString("errmsgFailedSaveProject"), Level.WARNING);
                        return ENodeSavedState.SAVE_ERROR;
                    }
                case JOptionPane.NO_OPTION:
                    return ENodeSavedState.SAVE_REJECTED;
                default:
                    return ENodeSavedState.CANCEL_OPERATION;
            }
        } else {
            return ENodeSavedState.SAVE_REJECTED;
        }
    }

    /**
     * Unlike the other items, the G accelerator has no modifier, whatever the node.
     */
    private JMenuItem
            getMenuAddGroup(ENodeTreeNode treeNode) {
        JMenuItem menuitem;
        menuitem = new JMenuItem(bundle.getString("addGroup"));
        menuitem.setMnemonic(KeyEvent.VK_G);
        menuitem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_G, 0));
        menuitem.addActionListener(l -> requestAddGroup(treeNode));
        return menuitem;
    }

    /**
     * The label is the module's menu name for the node, then four spaces, then v and its version,
     * for example "<name>    v3".
     */
    private String getMenuItemString(
            ENodeModuleInformation moduleInformation, ENodeTreeNode treeNode) {
        return moduleInformation.getMenuName(treeNode)
                + "    v" + moduleInformation.getModuleVersion();
    }

    /**
     * A disabled label showing the node's text, used as a title at the top of a popup.
     */
    private JLabel getMenuInformationLabel(IENodeModule module) {
        JLabel label = new JLabel(module.getTreeNode().getText());
        label.setEnabled(false);
        return label;
    }

    /**
     * Creates a fresh uninitialised instance from the JAR reference and adds it with the default
     * ADH group, logging success or refusal. Without the modify-tree right, only an error is
     * shown.
     */
    public void tryAddModuleToProjectAndLog(ENodeTreeNode parentTreeNode,
            ENodeModuleJARReference jarReference) {
        if (loggedInRestrictions().isCanModifyProjectTree()) {
            try {
                IENodeModule module = jarReference.newUninitialisedInstance();
                if (addModuleToProject(parentTreeNode,
                        module, eNodeADHGroupManager.getDefaultADHGroup(),
                        false, true, null)) {
                    LOGGER.info(MessageFormat.format(bundle.getString("ADDED MODULE TO PROJECT UNDER {0}: {1}"), parentTreeNode, module.getENodeModuleInformation().toString()));
                } else {
                    LOGGER.info(MessageFormat.format(bundle.getString("FAILED TO ADD MODULE TO PROJECT UNDER {0}: {1}"), parentTreeNode, module.getENodeModuleInformation().toString()));
                }
            } catch (AbstractMethodError ex) {
                // AbstractMethodError arises when the module class has no implementation of an
                // interface method it is called through; it is reported apart from other failures.
                generateErrorMessageAndLog(bundle.getString("errmsgInvalidModuleDoesNotMeetInterface") + "\n" + ex.toString(),
                        Level.SEVERE, ex);
            } catch (Throwable ex) {
                generateErrorMessageAndLog(bundle.getString("errmsgInvalidModule") + "\n" + ex.toString(),
                        Level.SEVERE, ex);
            }
        } else {
            this.generateMessageInsufficientPrivileges();
        }
    }

    // Menu-bar items (no tree node) need Ctrl; popup items use the plain key.
    private int getMenuModifiersMask(ENodeTreeNode treeNode) {
        // For example, Copy shows Ctrl+C in the Edit menu and plain C in a popup.
        return (treeNode
                == null)
                ? InputEvent.CTRL_DOWN_MASK
                : 0;
    }

    private JMenuItem
            getMenuAddDevice(ENodeTreeNode treeNode) {

        // Lists every enabled device without any pre-check; the add itself applies
        // canAddModuleToProject.
        JMenu submenuAddDevice = new JMenu(bundle.getString("addDevice"));
        for (ENodeModuleJARReference jarReference : eNodeModuleLoadingManager.getEnabledDeviceReferences()) {
            String menuitemString = getMenuItemString(jarReference.getENodeModuleInformation(), treeNode);
            JMenuItem menuitemDevice = new JMenuItem(menuitemString);
            submenuAddDevice.add(menuitemDevice);

            menuitemDevice.addActionListener(e -> tryAddModuleToProjectAndLog(treeNode, jarReference));
        }
        // An empty submenu gets one disabled "no items" entry, so it is never blank.
        if (submenuAddDevice.getMenuComponentCount() == 0) {
            JMenuItem menuitemNoneAvailable = new JMenuItem(bundle.getString("noItemsAvailable"));
            menuitemNoneAvailable.setEnabled(false);
            submenuAddDevice.add(menuitemNoneAvailable);
        }
        return submenuAddDevice;

    }

    private JMenuItem getMenuAddADHApplication(ENodeTreeNode treeNode) {
        JMenu submenuAddADHApplication = new JMenu(bundle.getString("addADHApplication"));

        ArrayList<ENodeModuleJARReference> jarReferences = eNodeModuleLoadingManager.getEnabledADHApplicationReferences();
        for (ENodeModuleJARReference jarReference : jarReferences) {
            // Only ADH applications that pass canModuleBeConsidered for this node are listed,
            // judged by each reference's information instance.
            if (canModuleBeConsidered(treeNode, jarReference.getInformationInstance())) {
                String menuitemString = getMenuItemString(jarReference.getENodeModuleInformation(), treeNode);
                JMenuItem menuitemADHApplication = new JMenuItem(menuitemString);
                submenuAddADHApplication.add(menuitemADHApplication);

                menuitemADHApplication.addActionListener(e -> tryAddModuleToProjectAndLog(treeNode, jarReference));
            }
        }

        if (submenuAddADHApplication.getMenuComponentCount() == 0) {
            JMenuItem menuitemNoneAvailable = new JMenuItem(bundle.getString("noItemsAvailable"));
            menuitemNoneAvailable.setEnabled(false);
            submenuAddADHApplication.add(menuitemNoneAvailable);
        }
        return submenuAddADHApplication;

    }

    private JMenuItem
            getMenuCopy(ENodeTreeNode treeNode) {
        JMenuItem menuitemCopy;
        menuitemCopy = new JMenuItem(bundle.getString("Copy"));
        menuitemCopy
                .setMnemonic(KeyEvent.VK_C);
        menuitemCopy
                .setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_C, getMenuModifiersMask(treeNode)));
        // With a null node, the selection is read when the item is clicked, not when the menu is
        // built.
        menuitemCopy
                .addActionListener(e -> copyTreeNode(treeNode == null ? getSelectedTreeNode() : treeNode));
        return menuitemCopy;
    }

    private JMenuItem
            getMenuCut(ENodeTreeNode treeNode) {
        JMenuItem menuitemCut;
        menuitemCut = new JMenuItem(bundle.getString("Cut"));
        menuitemCut.setMnemonic(KeyEvent.VK_X);
        menuitemCut.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_X, getMenuModifiersMask(treeNode)));
        menuitemCut.addActionListener(e -> cutTreeNode(treeNode == null ? getSelectedTreeNode() : treeNode));
        return menuitemCut;
    }

    private JMenuItem getMenuPaste(ENodeTreeNode treeNode) {
        JMenuItem menuitemPaste;
        menuitemPaste = new JMenuItem(bundle.getString("Paste"));
        // Disabled until something has been copied or cut.
        if (!eNodeCopyPasteReference.hasPastable()) {
            menuitemPaste.setEnabled(false);
        }
        menuitemPaste
                .setMnemonic(KeyEvent.VK_V);
        menuitemPaste.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_V, getMenuModifiersMask(treeNode)));
        menuitemPaste.addActionListener(e -> pasteTreeNodeAt(treeNode == null ? getSelectedTreeNode() : treeNode));
        return menuitemPaste;
    }

    private JMenuItem
            getMenuRename(ENodeTreeNode treeNode) {
        JMenuItem menuitemRename;
        menuitemRename = new JMenuItem(bundle.getString("Rename"));

        menuitemRename.setMnemonic(KeyEvent.VK_R);

        menuitemRename.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_R, getMenuModifiersMask(treeNode)));

        menuitemRename
                .addActionListener(e -> requestRename(treeNode
                        == null
                        ? getSelectedTreeNode()
                        : treeNode));
        return menuitemRename;
    }

    private JMenuItem
            getMenuDelete(ENodeTreeNode treeNode) {
        JMenuItem menuitem;

        menuitem
                = new JMenuItem(bundle.getString("Delete"));
        menuitem.setMnemonic(KeyEvent.VK_D);
        menuitem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_D, getMenuModifiersMask(treeNode)));
        // The enabled state is fixed when the item is built; for a null node it follows the
        // selection at that moment.
        menuitem
                .setEnabled(isTreeNodeDeletable(treeNode
                        == null
                        ? getSelectedTreeNode()
                        : treeNode));
        menuitem
                .addActionListener(e -> requestDeleteTreeNode(treeNode == null ? getSelectedTreeNode() : treeNode, true));
        return menuitem;
    }

    private JMenuItem getMenuDeviceSettings(ENodeTreeNode treeNode) {
        JMenuItem menuitem = new JMenuItem(bundle.getString("deviceSettings"));
        menuitem.setMnemonic(KeyEvent.VK_T);
        menuitem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_T, getMenuModifiersMask(treeNode)));
        menuitem.addActionListener(e -> {
            new ENodeGUIDeviceSettings(mainScreen, eNodeModuleSettingsManager.getDeviceSettings(treeNode.getENodeModule()), eNodeUserManager, treeNode)
                    .setVisible(true);
        });
        return menuitem;
    }

	private JMenuItem getMenuDiagnosticApplicationInformation(ENodeTreeNode treeNode) {
		JMenuItem menuitem = new JMenuItem(bundle.getString("diagnosticsSettings"));
		menuitem.setMnemonic('Y');
		menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, this.getMenuModifiersMask(treeNode)));
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
			// Shows the information of the device's diagnostics application rather than of the
			// device itself.
			new ENodeGUIApplicationInformation(mainScreen, eNodeModuleSettingsManager, eNodeModuleSettingsManager.getDiagnosticsApplication((IENodeDeviceModule) treeNode.getENodeModule()), treeNode).setVisible(true);
		});
		return menuitem;
	}

	private JMenuItem getMenuApplicationInformation(ENodeTreeNode treeNode) {
		JMenuItem menuitem = new JMenuItem(bundle.getString("applicationInformation"));
		menuitem.setMnemonic('T');
		menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, this.getMenuModifiersMask(treeNode)));
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
			new ENodeGUIApplicationInformation(mainScreen, eNodeModuleSettingsManager, treeNode.getENodeModule(), treeNode).setVisible(true);
		});
		return menuitem;
	}

	private JMenuItem getMenuBrowseProjectHistory(ENodeTreeNode treeNode) {
		JMenuItem menuitem = new JMenuItem(bundle.getString("browseProjectHistory"));
		menuitem.setMnemonic('B');
		menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, this.getMenuModifiersMask(treeNode)));
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
			// Opens the history browser over the main window for this device's settings.
			openProjectHistoryBrowser(mainScreen, eNodeModuleSettingsManager.getDeviceSettings(treeNode.getENodeModule()), null);
		});
		return menuitem;
	}

	private JMenuItem getMenuGenerateDataPointReport(ENodeTreeNode treeNode, boolean displayMapping) {
		JMenuItem menuitem = new JMenuItem();
		if (displayMapping) {
			menuitem.setText(bundle.getString("menuGenerateReportWithMapping"));
		}
		else {
			menuitem.setText(bundle.getString("menuGenerateReportWithoutMapping"));
		}
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
			try {
				// The report covers the given node, or for menu-bar items the selection at click
				// time, and the result is opened with the system viewer. IO and spreadsheet
				// library errors are shown and logged.
				ENodeDataPointReporter reporter = new ENodeDataPointReporter(rentaNixSettings, displayMapping);
				reporter.report(treeNode == null ? this.getSelectedTreeNode() : treeNode);
				this.openExternalFile(reporter.getOutputFile());
			}
			catch (IOException | JXLException ex) {
				this.generateErrorMessageAndLog(MessageFormat.format(bundle.getString("REPORTING ERROR - {0}"), ex.toString()), Level.SEVERE, ex);
			}
		});
		return menuitem;
	}

	private JMenuItem getMenuGenerateMapReport() {
		JMenuItem menuitem = new JMenuItem();

		menuitem.setText("Generate Detail Data Point Report");
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
			// Reports the whole tree, whatever is selected.
			ENodeTreeMap reporter = new ENodeTreeMap(rootTreeNode);
			reporter.genFileName(rentaNixSettings.getDataPointReportsDirectory());
			try {
				reporter.getMap();
				if (reporter.points.size() == 0) {
					this.generateErrorMessage("Generate Report Failed: No Data Point to Generate.");
				}
				reporter.reportExcl();
				this.openExternalFile(reporter.outputFile);
			}
			catch (NullPointerException n) {
				this.generateErrorMessage("Generate Report Failed: Null Data Exist.");
			}
			catch (IndexOutOfBoundsException io) {
				// an empty report has already been reported above
				if (reporter.points.size() != 0) this.generateErrorMessage("Generate Report Failed: Data Point Reference Miss.");

			}
		});
		return menuitem;
	}

	private void generateErrorMessage(String errorMessage) {
		ENodeLogger.generateErrorMessage(mainScreen, errorMessage);
	}

	private void generateMessageInsufficientPrivileges() {
		this.generateErrorMessage(bundle.getString("priverrModifyProjectTree"));
	}

	private void generateErrorMessageAndLog(String errorMessage, Level level, Throwable... thrownList) {
		ENodeLogger.generateErrorMessageAndLog(mainScreen, errorMessage, level, thrownList);
	}

	private void generateErrorMessageAndLog(String title, ArrayList<?> errorMessages, Level level) {
		// At most 20 lines go into the dialog. Messages that carry a Throwable are logged again at
		// FINER with their stack trace.
		String errorMessage = title + "\n\n" + ENodeHelper.listToLines(errorMessages, 20);
		this.generateErrorMessageAndLog(errorMessage, level);
		for (Object message : errorMessages) {
			if (message instanceof ENodeErrorMessage) {
				ENodeErrorMessage msg = (ENodeErrorMessage) message;
				if (msg.getThrown() != null) {
					ENodeLogger.log(Level.FINER, msg.toString(), msg.getThrown());
				}
			}
		}
	}

	/**
	 * Single entry point for events from tree nodes and modules; the source may be either, and the
	 * other is derived from it. The main instance handles every type. The secondary instance used
	 * for loading handles only data point add and remove and log events, so points created during
	 * a load go into its own database. Failures are logged and never thrown back to the source.
	 */
	private void processEvent(ENodeModuleEvent event) {
		event.setCaught(true);
		IENodeModule module = event.getSource() instanceof IENodeModule ? (IENodeModule) event.getSource() : null;
		ENodeTreeNode treeNode = event.getSource() instanceof ENodeTreeNode ? (ENodeTreeNode) event.getSource() : null;

		if (module == null && (treeNode != null)) {
			module = treeNode.getENodeModule();
		}
		if (treeNode == null && (module != null)) {
			treeNode = module.getTreeNode();
		}
		try {
			if (!IS_DUMMY) {
				switch (event.getEventType()) {
					case LOGIN: {
						// An optional first object is a message shown in the login confirmation,
						// and the event is accepted only if the user confirms.
						String message = (event.getAdditionalObjects().length > 0 ? ENodeHelper.stringOrNull(event.getAdditionalObjects()[0]) : null);
						ENodeGUIConfirmLogin window = new ENodeGUIConfirmLogin(mainScreen, eNodeUserManager, message);
						window.setVisible(true);
						event.setAccepted(window.isAccepted());
						break;
					}
					case FOCUS_REQUEST:
						jTree.setSelectionPath(new TreePath(treeNode.getPath()));
						setModulePanel();
						break;
					case TREE_UPDATE:
						// Listeners are re-attached below the node, since an update may have added
						// children.
						addListenersToDescendants(treeNode);
						reloadTree();
						break;
					case TREE_AUTO_NAME:
						autoName(treeNode, null);
						break;
					case TREE_REPAINT_ICONS:
						jTree.invalidate();
						jTree.validate();
						jTree.repaint();
						break;
					case EXPAND_TREE_NODE: {
						// No extra object means expand; otherwise only Boolean.TRUE expands, and
						// any other value collapses.
						boolean expand = (event.getAdditionalObjects().length == 0 ? true : Boolean.TRUE.equals(event.getAdditionalObjects()[0]));
						if (expand) {
							jTree.expandPath(new TreePath(treeNode.getPath()));
						}
						else {
							int treeRow = jTree.getRowForPath(new TreePath(treeNode.getPath()));
							jTree.collapseRow(treeRow);
						}
						break;
					}
					case TREE_NODE_SELECTED:
						break;
					case TREE_NODE_UNSELECTED:
						break;
					case TREE_NODE_DELETED:
						break;
					case TREE_NODE_PARENT_CHANGED:
						break;
					case TREE_NODE_LOCATION_CHANGED:
						break;
					case TREE_NODE_LOCATION_TEXT_CHANGED:
						break;
					case PANEL_UPDATE:
						setModulePanel();
						break;
					case DATA_POINT_ADD:
						moduleDataPointAdd(module, event);
						break;
					case DATA_POINT_REMOVE:
						moduleDataPointRemove(module, event);
						break;
					case TREE_NODE_POPUP_MENU_REQUEST:
						processPopupMenuEvent(event);
						break;
					case DELETE_REQUEST: {
						// Without an extra object the user is asked to confirm.
						boolean askConfirmation = (event.getAdditionalObjects().length == 0 ? true : (Boolean) event.getAdditionalObjects()[0]);
						this.requestDeleteTreeNode(treeNode, askConfirmation);
						break;
					}
					case LOG_EVENT:
						processLogEvent(event);
						break;
					case ADD_DATA_POINT_MAPPING_REQUEST:
						processAddDataPointReferencesRequest(event);
						break;
					default:
						// The node notification types above are accepted and ignored; any other
						// type is printed to standard output.
						System.out.println("Unhandled event " + event.getEventType());
						break;
				}
			}
			else {
				switch (event.getEventType()) {
					case DATA_POINT_ADD:
						moduleDataPointAdd(module, event);
						break;
					case DATA_POINT_REMOVE:
						moduleDataPointRemove(module, event);
						break;
					case LOG_EVENT:
						processLogEvent(event);
						break;
				}
			}
		}
		catch (Throwable thrown) {
			LOGGER.log(Level.SEVERE, MessageFormat.format(bundle.getString("FAILED TO PROCESS EVENT: {0}"), event), thrown);
		}
	}

	private void processAddDataPointReferencesRequest(ENodeModuleEvent in_event) {
		ENodeModuleDataPointAddMappingEvent event = (ENodeModuleDataPointAddMappingEvent) in_event;
		IENodeModule source = (IENodeModule) event.getSource();

		// With no input point, new references are generated from points that pass the event's
		// acceptance function; otherwise the window edits the mapping of that one point.
		boolean generateNewReferences = (event.getInDataPoint() == null);

		ENodeGUIDataPointAddReferences window;
		if (generateNewReferences) {
			Function<AENodeDataPoint, Boolean> functionAcceptablePoint = event.getFunctionAcceptablePoints();
			window = new ENodeGUIDataPointAddReferences(mainScreen, eNodeADHGroupManager, eNodeDataPointsDatabase, jTree, source, functionAcceptablePoint);
		}
		else {
			window = new ENodeGUIDataPointAddReferences(mainScreen, eNodeADHGroupManager, eNodeDataPointsDatabase, jTree, event.getInDataPoint());
		}
		window.setVisible(true);

		if (generateNewReferences) {
			ArrayList<ENodeDataPointReference> newMappedPoints = window.generateReferences();
			// Accepted only if at least one reference was produced.
			if (newMappedPoints.size() > 0) {
				event.setAccepted(true);
				event.setNewReferences(newMappedPoints);
			}
			else {
				event.setAccepted(false);
			}
		}
		else {
			event.setAccepted(window.isMappingChanged());
		}

		// The source module always hears the outcome.
		source.informDataPointChange(event.wasAccepted(), event);
	}

	private void processLogEvent(ENodeModuleEvent event) {
		Object[] additionalObjects = event.getAdditionalObjects();
		String sourceString = ENodeHelper.stringForLog(event.getSource());
		// Expects the log level at index 0, optional text at index 1 (added on a new line) and an
		// optional Throwable at index 2. Without a level this throws, and processEvent logs the
		// failure.
		java.util.logging.Level level = (java.util.logging.Level) additionalObjects[0];
		String message = MessageFormat.format(bundle.getString("LogEvent"), eNodeUserManager.getUserLoggedIn().getUsername(), sourceString);
		if (additionalObjects.length > 1) {
			message += "\n" + additionalObjects[1];
		}
		Throwable thrown = (additionalObjects.length > 2 ? (Throwable) additionalObjects[2] : null);
		LOGGER.log(level, message, thrown);
	}

	/**
	 * Builds and shows the right-click menu for a node, based on its type, the modify-tree right
	 * and the permission flags. The triggering MouseEvent is the event's first extra object.
	 */
	private void processPopupMenuEvent(ENodeModuleEvent evt) {
		ENodeTreeNode treeNode;
		if (evt.getSource() instanceof ENodeTreeNode) {
			treeNode = (ENodeTreeNode) evt.getSource();
		}
		else {
			treeNode = ((IENodeModule) evt.getSource()).getTreeNode();
		}
		final boolean hasModifyTreePrivileges = loggedInRestrictions().isCanModifyProjectTree();
		final boolean isDevice = treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE;
		final boolean isADHApp = treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION;
		// ADH applications are split by whether their text contains IED; only the non-IED ones
		// offer Copy and Cut.
		final boolean isADHAppIED = (isADHApp && treeNode.getText().contains("IED"));
		final boolean isADHAppProtocol = (isADHApp && !treeNode.getText().contains("IED"));
		final boolean isCommPort = treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT;
		final boolean isGroup = treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_GROUP;
		final boolean isRoot = treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ROOT;

		MouseEvent mouseEvent = (MouseEvent) evt.getAdditionalObjects()[0];

		JPopupMenu popupMenu = new JPopupMenu();

		if (isDevice || isADHApp) {
			popupMenu.add(this.getMenuInformationLabel(treeNode.getENodeModule()));
		}

		if (hasModifyTreePrivileges) {

			if ((isRoot || isGroup) && this.userPermissionATOP) {
				popupMenu.add(this.getMenuAddGroup(treeNode));
			}
			if (isGroup || isRoot) {
				popupMenu.add(this.getMenuAddDevice(treeNode));
			}
			if (isCommPort) {
				popupMenu.add(this.getMenuAddADHApplication(treeNode));
			}
		}

		// Devices offer adding ADH applications and browsing project history only to ATOP users.
		if (isDevice && this.userPermissionATOP) {
			popupMenu.add(this.getMenuAddADHApplication(treeNode));
			popupMenu.add(this.getMenuBrowseProjectHistory(treeNode));
		}

		if (hasModifyTreePrivileges) {
			popupMenu.addSeparator();
			if (isGroup || isDevice || isADHAppProtocol) {
				popupMenu.add(this.getMenuCopy(treeNode));
				popupMenu.add(this.getMenuCut(treeNode));
			}
			// Paste is offered only on the root and on ports.
			if (isRoot || isCommPort) {
				popupMenu.add(this.getMenuPaste(treeNode));
			}
			if (isTreeNodeRenamable(treeNode)) {
				popupMenu.add(this.getMenuRename(treeNode));
			}
			if (isTreeNodeDeletable(treeNode)) {
				popupMenu.addSeparator();
				popupMenu.add(this.getMenuDelete(treeNode));
			}
		}

		if (isDevice) {
			popupMenu.add(this.getMenuDeviceSettings(treeNode));
			if (this.loggedInRestrictions().isCanViewConfigurationInformation()) {
				popupMenu.add(this.getMenuDiagnosticApplicationInformation(treeNode));
			}
		}

		if (isADHApp && this.loggedInRestrictions().isCanViewConfigurationInformation()) {
			popupMenu.add(this.getMenuApplicationInformation(treeNode));
		}

		// Custom items from the node are cloned in after a separator, and each clone marks the
		// project unsaved when used.
		ArrayList<Component> customMenuItems = treeNode.getPopupMenuItems().getMenus(true);
		if (customMenuItems.size() > 0) {
			if (popupMenu.getComponentCount() > 0) {
				popupMenu.addSeparator();
			}
			for (Component menuItem : customMenuItems) {
				this.addMenuItemCloneAndSetUnsavedChanges(menuItem, popupMenu);
			}
		}

		// Shown at the click position inside the tree.
		popupMenu.show(jTree, mouseEvent.getX(), mouseEvent.getY());
	}

	private Component addMenuItemCloneAndSetUnsavedChanges(Component in_menuComponent, JComponent destinationMenu) {
		// Only JMenuItem clones get the unsaved-changes listener; other components are added as
		// cloned.
		Component newMenuComponent = ENodeHelper.addMenuItemCloneTo(in_menuComponent, destinationMenu);
		if (newMenuComponent instanceof JMenuItem) {
			((JMenuItem) newMenuComponent).addActionListener((ae) -> setHasUnsavedChanges(true));
		}
		return newMenuComponent;
	}

	private ENodeTreeNode createAndAddNewGroup(ENodeTreeNode parentTreeNode, String groupName) {
		// Listeners are attached before the node joins the parent, and the group has the default
		// style until a caller sets another.
		ENodeTreeNode newTreeNode = new ENodeTreeNode(groupName, null, ENodeTreeNodeType.TREENODE_GROUP);
		this.addListenersToDescendants(newTreeNode);
		parentTreeNode.add(newTreeNode);
		eNodeTreeGroupManager.setTreeNodeInformation(newTreeNode, eNodeTreeGroupManager.newDefault());
		return newTreeNode;
	}

	/**
	 * Copies a subtree under destination. A top-level call passes a null configurer, so one is
	 * created in paste mode, and once the whole subtree is placed its points and mappings are
	 * finalised. Recursive calls share that configurer. Modules are cloned by saving to XML and
	 * loading back, while groups are rebuilt node by node.
	 */
	private void placeTreeNodeClone(ENodeTreeNode toBeCloned, ENodeTreeNode destination, boolean addCopyStringToGroups, ENodeModuleConfigurer eNodeModuleConfigurer) {
		ENodeModuleConfigurer originalENodeModuleConfigurer = eNodeModuleConfigurer;
		if (originalENodeModuleConfigurer == null) {
			eNodeModuleConfigurer = getNewENodeModuleConfigurer(this, false);
		}

		if (toBeCloned.isModule()) {
			try {
				// An empty port class array is passed here; a module's own loading supplies the
				// port classes for its children.
				ENodeTreeNode cloneTreeNode = eNodeModuleConfigurer.loadTreeNode(eNodeModuleConfigurer.saveTreeNode(toBeCloned, XMLHelper.getNewDefaultDocument()), destination, new Class[0]);
				if (cloneTreeNode != null) {
					this.autoName(cloneTreeNode, null);
				}
			}
			catch (Throwable ex) {
				String message = bundle.getString("ENODE MODULE ERROR.");
				generateErrorMessageAndLog(message + "\n" + ex.toString(), Level.SEVERE, ex);
			}
		}
		else if (toBeCloned.isGroup()) {
			// Only the top-level group gets the " copy" suffix; nested groups keep their names.
			ENodeTreeNode newGroup = this.createAndAddNewGroup(destination, toBeCloned.getText() + (addCopyStringToGroups ? " copy" : ""));
			Enumeration childrenEnumeration = toBeCloned.children();
			while (childrenEnumeration.hasMoreElements()) {
				ENodeTreeNode child = (ENodeTreeNode) childrenEnumeration.nextElement();
				placeTreeNodeClone(child, newGroup, false, eNodeModuleConfigurer);
			}
			// The new group gets the same expansion as the source group.
			boolean expanded = jTree.isExpanded(new TreePath(toBeCloned.getPath()));
			if (expanded) {
				jTree.expandPath(new TreePath(newGroup.getPath()));
			}
		}
		else {
			generateErrorMessage(MessageFormat.format(bundle.getString("DON'T KNOW HOW TO PASTE {0}  @{1}"), toBeCloned.getENodeTreeNodeType(), destination));
		}
		if (originalENodeModuleConfigurer == null) {
			ArrayList<ENodeErrorMessage> errorMessages = eNodeModuleConfigurer.getENodeErrorMessages();
			// Points are finalised only if the loading raised no errors. Then either the deferred
			// expansions are applied or all errors are shown.
			if (errorMessages.isEmpty()) {
				errorMessages = finaliseLoading(eNodeModuleConfigurer);
			}
			if (errorMessages.isEmpty()) {
				eNodeModuleConfigurer.expandJTree(jTree);
			}
			else {
				this.generateErrorMessageAndLog(bundle.getString("PASTE ERRORS"), errorMessages, Level.SEVERE);
			}
		}
	}

	private void copyTreeNode(ENodeTreeNode treeNode) {
		eNodeCopyPasteReference.setup(treeNode, ENodeCopyPasteReference.COPY);
	}

	private void cutTreeNode(ENodeTreeNode treeNode) {
		eNodeCopyPasteReference.setup(treeNode, ENodeCopyPasteReference.CUT);
	}

	/**
	 * Records expansion for the node and each descendant in preorder. setExpansionState replays
	 * the list in the same order, so the subtree must keep its shape between the two calls.
	 */
	private ArrayList<Boolean> getExpansionState(ENodeTreeNode treeNode) {
		ArrayList<Boolean> wasExpandedList = new ArrayList<>();
		Enumeration enumeration = treeNode.preorderEnumeration();
		while (enumeration.hasMoreElements()) {
			ENodeTreeNode enumerationTreeNode = (ENodeTreeNode) enumeration.nextElement();
			wasExpandedList.add(jTree.isExpanded(new TreePath(enumerationTreeNode.getPath())));
		}
		return wasExpandedList;
	}

	private void setExpansionState(ENodeTreeNode treeNode, ArrayList<Boolean> wasExpandedList) {

		int enumerationIndex = 0;
		Enumeration enumeration = treeNode.preorderEnumeration();
		while (enumeration.hasMoreElements()) {
			ENodeTreeNode enumerationTreeNode = (ENodeTreeNode) enumeration.nextElement();
			TreePath newPath = new TreePath(enumerationTreeNode.getPath());
			if (wasExpandedList.get(enumerationIndex)) {
				jTree.expandPath(newPath);
			}
			else {
				jTree.collapseRow(jTree.getRowForPath(newPath));
			}
			enumerationIndex++;
		}
	}
    
    /**
     * Pastes the copied or cut node at the given node. The project is saved first, and the paste
     * is refused if it still has no file. Afterwards it is saved again and reloaded from that
     * file, so the whole project is rebuilt from disk after each paste.
     */
    private void pasteTreeNodeAt(ENodeTreeNode treeNode) {
        ENodeTreeNode treeNodeCut = eNodeCopyPasteReference.getTreeNode();
        IENodeDeviceModule originalDeviceAncestor = null;
        IENodeDeviceModule newDeviceAncestor = null;
        originalDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNodeCut);
        newDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNode);

        //Defined Destination CommandOffset
        if(treeNode != null && isPasteViable(treeNode) && treeNode.getENodeCommunicationPort() != null) {
            // Compares the first three characters of the source port's name with those of the
            // target port's name; whether they match picks the command port value stored on the
            // moved module (see getModulePortEnumFromString).
            String treeNodeCutCommunicationPort = treeNodeCut.getParent().getENodeCommunicationPort().getName().substring(0, 3);
            String treeNodeCommunicationPort = treeNode.getENodeCommunicationPort().getName().substring(0, 3);
            boolean sameCommunicationPort = treeNodeCutCommunicationPort.equals(treeNodeCommunicationPort);
            int commandCheck = getModulePortEnumFromString(treeNodeCut.getBaseName(), sameCommunicationPort)
                    .toBinary();
            treeNodeCut.getENodeModule().getENodeModuleInformation().setCommandPort(commandCheck);
        }

        if(treeNode == null)//quick and dirty check that they have clicked something and not nothing - should be disabled in every situation where this is the case
            return;
        try {
            if(isPasteViable(treeNode)) {

                //Set up extra functional rules to disable/enable specific features based on specified user
                if(userPermissionATOP || eNodeUserManager.getUserLoggedIn().getUsername().equals("QA_admin"))
                {
                    // ATOP users and the QA username lift the cross-device paste limit for the
                    // rest of the session.
                    disableCut = false;
                }
            
                // The project must have a file, since the paste ends by saving and reloading it;
                // cancelling Save As ends the paste with an error.
                saveProject();
                if(rentaNixSettings.getActiveProjectFile() == null) {
                    generateErrorMessage(bundle.getString("errmsgPleaseSaveProject"));
                    return;
                }
                if(eNodeCopyPasteReference.isCut()) {
                    switch(treeNodeCut.getENodeTreeNodeType()) {
                        case TREENODE_GROUP:
                        case TREENODE_DEVICE:
                        case TREENODE_ADH_APPLICATION:
                            // The ancestors stay null for groups and devices, so the cross-device
                            // limit and the device notices concern only ADH applications.
                            originalDeviceAncestor = newDeviceAncestor = null;
                            IENodeModule adhApplicationModule = null;
                            if(treeNodeCut.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION) {
                                originalDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNodeCut);
                                newDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNode);
                                adhApplicationModule = treeNodeCut.getENodeModule();
                            }

                            //Additional User restrictions
                            if(disableCut && originalDeviceAncestor != newDeviceAncestor) {
                            	String message = "  Limit rules for cut & paste : " + reportCrossDevicePaste(originalDeviceAncestor, newDeviceAncestor);
            					LOGGER.info(message);
                            	break;
                            }
                            
                            ENodeTreeNode originalTreeNodeParent = treeNodeCut.getParent();
                            String treeNodeCutOriginalLocation = treeNodeCut.getTreeLocationStringFull();
                            ArrayList<Boolean> expansionState = getExpansionState(treeNodeCut);
                            try {
                                //throw any possible errors first (before any irreversible changes)
                                //then do the cut and paste only if there will be no errors
                                treeNode.add(treeNodeCut); //just to see if it throws an error
                                // DefaultMutableTreeNode.add moves a node from its old parent.
                                // Adding it to the target and back surfaces errors before any
                                // device is told, and leaves the node as the last child of its old
                                // parent before the real move.
                                originalTreeNodeParent.add(treeNodeCut);
                                if(originalDeviceAncestor != newDeviceAncestor) {
                                    //too late to back out without breaking havoc
                                    originalDeviceAncestor.informModuleAddedOrRemoved(adhApplicationModule, originalTreeNodeParent, false);
                                }
                                treeNode.add(treeNodeCut);
                            } catch(Throwable ex) {
                                originalTreeNodeParent.add(treeNodeCut);
                                if(ex instanceof ENodeRuntimeException) {
                                    throw new ENodeCheckedException(((ENodeRuntimeException)ex).getErrorMessages());
                                } else {
                                    throw new ENodeCheckedException(new ENodeErrorMessage("", ex));
                                }
                            }
                            // After a move between devices, the data point database and module
                            // settings re-check the module, and the new device is told.
                            if(originalDeviceAncestor != newDeviceAncestor) {
                                eNodeDataPointsDatabase.revalidateModule(adhApplicationModule);
                                eNodeModuleSettingsManager.revalidateModule(adhApplicationModule);
                                newDeviceAncestor.informModuleAddedOrRemoved(adhApplicationModule, treeNode, true);
                            }
                            // The target is expanded when the moved node is its only child.
                            if(treeNode.getChildCount() == 1)
                                jTree.expandPath(new TreePath(treeNode.getPath()));
                            setExpansionState(treeNodeCut, expansionState); //retain expansion setting for all nodes in this tree
                            if(treeNodeCut.isModule()) {
                                autoName(treeNodeCut, null);
                            }
                            String message = MessageFormat.format(bundle.getString("MOVED TREE NODE FROM {0} TO {1}"), treeNodeCutOriginalLocation, treeNodeCut.getTreeLocationStringFull());
                            LOGGER.info(message);
                            break;
                    }
                } else if(eNodeCopyPasteReference.isCopy()) {
                    originalDeviceAncestor = newDeviceAncestor = null;
                    originalDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNodeCut);
                    newDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNode);
                                        
                    //Additional User restrictions
                    boolean cannotActCopyPaste = treeNodeCut.getBaseName().contains("(S)") && disableCut && originalDeviceAncestor != newDeviceAncestor;
                    if(!cannotActCopyPaste) {
                        String originalLocation = treeNodeCut.getTreeLocationStringFull();
                        placeTreeNodeClone(treeNodeCut, treeNode, true, null);
                        String message = MessageFormat.format(bundle.getString("COPIED {0} TO {1}"), originalLocation, treeNodeCut.getTreeLocationStringFull());
                        LOGGER.info(message);
                    } else {
                        String message = "  Limit rules for cut & paste : " + reportCrossDevicePaste(originalDeviceAncestor, newDeviceAncestor);
                        LOGGER.info(message);
                    }
                } else {
                    generateErrorMessageAndLog("No copy or cut operation specified.", Level.WARNING);
                }
                // The reference is told of the paste whichever branch ran.
                eNodeCopyPasteReference.pasted();
                reloadTree();
                saveProject();
                // Reloads from the file just saved, which also replaces the tree and its managers.
                doLoadProject(getEDPInformation().getProjectSaveFile());
            } else {
                generateErrorMessage(bundle.getString("errmsgCouldNotPaste") + "\n" + isPasteViableMessage(treeNode));
            }
        } catch(ENodeCheckedException ex) {
            // Errors from a failed move are shown, their details logged at FINE, and the screen
            // refreshed.
            generateErrorMessageAndLog(bundle.getString("errmsgCouldNotPaste"), ex.getErrorMessages(), Level.FINE);
            fullRefresh();
        }
    }      
       
    private String reportCrossDevicePaste(IENodeDeviceModule originalDeviceAncestor, IENodeDeviceModule newDeviceAncestor) 
    {
        AddModuleInfo addinfo = new AddModuleInfo();
        addinfo.canAddModule = false;
        addinfo.ErrorMessage = bundle.getString("errmsgPasteCrossDevice");
        generateErrorMessage(addinfo.ErrorMessage);
        return addinfo.ErrorMessage;
    }
    
    private boolean isPasteViable(ENodeTreeNode parentTreeNode) {
        return isPasteViableMessage(parentTreeNode).isEmpty();
    }
    
    /**
     * Returns an empty string when the paste is allowed and the reason otherwise. Something must
     * have been copied, and the target must be neither the copied node nor inside it. Groups and
     * devices go under the root or a group, and ADH applications under a device or a port.
     * Finally, a module must pass canAddModuleToProject.
     */
    private String isPasteViableMessage(ENodeTreeNode pasteLocationTreeNode) {
        if(!eNodeCopyPasteReference.hasPastable())
            return bundle.getString("errmsgNothingCopied");

        ENodeTreeNode treeNode = eNodeCopyPasteReference.getTreeNode();
        // isNodeAncestor is also true for the node itself, so pasting onto the copied node is
        // refused too.
        if(pasteLocationTreeNode.isNodeAncestor(treeNode))
            return(bundle.getString("errmsgPasteIntoDescendant"));
        boolean compatibleNodeTypes;
        ENodeTreeNodeType childType = treeNode.getENodeTreeNodeType();
        ENodeTreeNodeType locationType = pasteLocationTreeNode.getENodeTreeNodeType();
        switch(locationType) {
            case TREENODE_ROOT:
            case TREENODE_GROUP:
                compatibleNodeTypes = (ENodeTreeNodeType.TREENODE_GROUP == childType ||
                                        ENodeTreeNodeType.TREENODE_DEVICE == childType);
                break;
                
            case TREENODE_DEVICE:
                compatibleNodeTypes = ENodeTreeNodeType.TREENODE_ADH_APPLICATION == childType;
                break;
                
            case TREENODE_COMMUNICATION_PORT:                
                compatibleNodeTypes = ENodeTreeNodeType.TREENODE_ADH_APPLICATION == childType;
                                
                break;
                
            case TREENODE_ADH_APPLICATION:
            default:
                compatibleNodeTypes = false;
        }
        if(!compatibleNodeTypes)
            return(bundle.getString("errmsgPasteIncompatibleTypes") + "\n" +
                        bundle.getString("pasteTreeNodeItem") + treeNode.getTreeLocationStringFull() + "\n" +
                        bundle.getString("pasteTreeNodeLocation") + pasteLocationTreeNode.getTreeLocationStringFull());
        if(treeNode.isModule()) { //verify that we can add the module to the new location
            IENodeModule module = treeNode.getENodeModule();
            AddModuleInfo addinfo = canAddModuleToProject(pasteLocationTreeNode, module, false, true);
            if(!addinfo.canAddModule) {
                // The check is repeated only to obtain its message, since the first call showed
                // nothing.
                addinfo = messageCanAddModuleToProject(pasteLocationTreeNode, module, true);
                return addinfo.ErrorMessage;
            }
        }
        return("");
    }
    
    private void openUserManual(InputStream fileInputStream, String fileName) {
        // Copies the document into the user manuals directory, replacing any earlier copy, and
        // opens it; try-with-resources closes the stream in every case.
        try (fileInputStream) {
            File outFile = new File(ENode.getUserManualsDirectory(), fileName);
            Files.copy(fileInputStream, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            openExternalFile(outFile);
        } catch (IOException ex) {
            generateErrorMessage(ex.getLocalizedMessage());
        } catch (RuntimeException ex) {
            generateErrorMessageAndLog("Failed to open user manual\n" + fileName, Level.SEVERE, ex);
        }
    }
    
    /**
     * Open a file, using the native operating system's program to open the file
     * type of the specified file.  For example, if the file extension is ".txt"
     * and the operating system supports opening files with this type (most
     * can), then the file will be opened in the editor or viewer that is
     * used for ".txt" files on the operating system.
     * @param file the file or directory to open
     */
    public void openExternalFile(File file) {
        if(file == null) {
            generateErrorMessageAndLog("Cannot open a file which is null.", Level.SEVERE, new NullPointerException());
        } else {
            // The callback runs only if opening fails, and chooses the directory or file message.
            ENodeHelper.openExternalFile(file, ex -> {
                String message;
                if(file.isDirectory()) {
                    message = bundle.getString("errmsgCouldNotOpenDirectory");
                    message += "\n" + file.getAbsolutePath();
                } else {
                    message = bundle.getString("errmsgCouldNotOpenFile");
                    message += "\n" + file.getAbsolutePath();
                }
                generateErrorMessageAndLog(message + "\n" + ex.toString(), Level.WARNING, ex);
            });
        }
    }
    
    /**
     * Static helper that adds the localised overwrite prompt and title to ENodeHelper.selectFile.
     */
    public static File selectFile(Component componentToShowOver, boolean save, File directory, Integer fileSelectionMode, boolean confirmOverwrite, String fileDescription, String... extensions) {
        ResourceBundle bundle = getResourceBundle();
        String overwriteMessage = bundle.getString("msgOverwriteFile");
        String overwriteTitle = bundle.getString("titleConfirmOverwrite");                
        return ENodeHelper.selectFile(componentToShowOver, save, directory, fileSelectionMode, confirmOverwrite, overwriteMessage, overwriteTitle, fileDescription, extensions);
    }
    
    /**
     * Holds one instance of each tree listener so the same objects can be removed from an old tree
     * and added to a new one. They read this instance's jTree field at event time.
     */
    private class JTreeListeners {
        private final TreeSelectionListener treeSelectionListener;
        private final MouseListener mouseListener;
        private final KeyListener keyListener;
        private final TreeModelListener treeModelListener;
        
        private void addListeners(JTree jTree) {
            jTree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
            jTree.addMouseListener(mouseListener);
            jTree.addKeyListener(keyListener);
            jTree.getModel().addTreeModelListener(treeModelListener);
        }
        
        private void removeListeners(JTree jTree) {
            if(jTree != null) {
                jTree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
                jTree.removeMouseListener(mouseListener);
                jTree.removeKeyListener(keyListener);
                jTree.getModel().removeTreeModelListener(treeModelListener);
            }
        }
        
        private JTreeListeners() {
            treeSelectionListener = new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    TreePath[] paths = e.getPaths();
                    
                    if (null != paths) {
                        for (TreePath treePath : paths) {
                            
                            // Added paths fire the node's selected trigger and refresh the right
                            // panel; removed paths fire its unselected trigger.
                            if (e.isAddedPath(treePath)) {
                                ENodeTreeNode selectedTreeNode = (ENodeTreeNode)treePath.getLastPathComponent();
                                selectedTreeNode.triggerNodeSelected();
                                setModulePanel();
                            } else {
                                ((ENodeTreeNode)treePath.getLastPathComponent()).triggerNodeUnselected();
                            }
                        }
                    }
                }
            };
            
            mouseListener = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // A double-click on an ADH application opens the ADH configuration window;
                    // getClosestPathForLocation picks the nearest row even below the last one.
                    TreePath treePath = jTree.getClosestPathForLocation(e.getX(), e.getY());
                    if(treePath != null && e.getClickCount() == 2) {
                        ENodeTreeNode treeNode = (ENodeTreeNode) treePath.getLastPathComponent();
                        if(treeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION) {
                            new ENodeGUIADHConfigurationWindow(mainScreen, eNodeADHGroupManager,
                                        eNodeDataPointsDatabase, jTree, eNodeModuleSettingsManager).setVisible(true);
                        }
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if(e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                        try {
                            // The popup appears only if the release point lies inside the row's
                            // bounds, so a click in empty space gives no menu; errors are logged
                            // at FINER.
                            if(jTree.getUI().getPathBounds(jTree, jTree.getClosestPathForLocation(e.getX(), e.getY())).contains(e.getX(), e.getY())) {
                                ENodeTreeNode treeNode = (ENodeTreeNode) jTree.getClosestPathForLocation(e.getX(), e.getY()).getLastPathComponent();
                                // The node raises an event that comes back through processEvent to
                                // processPopupMenuEvent.
                                treeNode.triggerPopupMenuRequestEvent(e);
                            }
                        } catch(Exception ex) {
                            LOGGER.log(Level.FINER, "JTree popup error", ex);
                        }
                    }
                }
            };
            
            keyListener = new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                                                          
                    if(jTree.getSelectionPath() != null) {
                        ENodeTreeNode selectedTreeNode = (ENodeTreeNode) jTree.getSelectionPath().getLastPathComponent();
                        // Delete acts on any selected node except the root.
                        if(e.getKeyCode() == KeyEvent.VK_DELETE && selectedTreeNode != rootTreeNode) {
                            requestDeleteTreeNode(selectedTreeNode, true);
                        }
                        if(e.isControlDown()) {
                            // Ctrl shortcuts mirror the menu items; Ctrl+T acts only on devices.
                            switch(e.getKeyCode()) {
                                case KeyEvent.VK_C:
                                    copyTreeNode(selectedTreeNode);
                                    break;
                                case KeyEvent.VK_V:
                                    pasteTreeNodeAt(selectedTreeNode);
                                    break;
                                case KeyEvent.VK_X:
                                    cutTreeNode(selectedTreeNode);
                                    break;
                                case KeyEvent.VK_T:
                                    if(selectedTreeNode.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE) {
                                        getMenuDeviceSettings(selectedTreeNode).doClick();
                                    }
                                    break;
                                case KeyEvent.VK_G:
                                    requestAddGroup(selectedTreeNode);
                                    break;
                                case KeyEvent.VK_R:
                                    requestRename(selectedTreeNode);
                                    break;
                            }
                        }
                    }
                }
            };
            
            treeModelListener = new TreeModelListener() {
                @Override
                public void treeNodesChanged(TreeModelEvent tme) {
                    // Every model change counts, including the structure change fired by reload,
                    // which is why callers clear the flag after reloading.
                    setHasUnsavedChanges(true);
                }

                @Override
                public void treeNodesInserted(TreeModelEvent tme) {
                    setHasUnsavedChanges(true);
                }

                @Override
                public void treeNodesRemoved(TreeModelEvent tme) {
                    setHasUnsavedChanges(true);
                }

                @Override
                public void treeStructureChanged(TreeModelEvent tme) {
                    setHasUnsavedChanges(true);
                }
            };
        }
    }
//--------------------------------------------------------------------------------------------------------- 
	public boolean checkSupportProtocol(long supportProtocol, IENodeModule workingModule, String errMsg) {
		// Returns false if any module whose concise location starts with the working module's text
		// uses a protocol bit not set in supportProtocol. For example, modules with bit offsets 0
		// and 3 give check 9 (binary 1001); supportProtocol 1 leaves bit 3 uncovered, so the
		// result is false.
		Enumeration treeWalker = rootTreeNode.preorderEnumeration();

		ArrayList<IENodeModule> moduleList = new ArrayList<IENodeModule>();
		while (treeWalker.hasMoreElements()) {
			ENodeTreeNode child = (ENodeTreeNode) treeWalker.nextElement();
			if (child.isModule()) {
				IENodeModule module = child.getENodeModule();
				
					if(child.getTreeLocationStringConcise().startsWith(workingModule.getTreeNode().getText()))
						moduleList.add(module);
				}				
		}

		int check = 0;
		// collect one bit per protocol used by the modules below the working module
		for (int moduleListIndex = 0; moduleListIndex < moduleList.size(); moduleListIndex++	) {
			IENodeModule module = moduleList.get(moduleListIndex);
			ENodeModuleInformation moduleInformation = module.getENodeModuleInformation();
			// BIT_MAX marks a module that has no protocol bit.
			if(moduleInformation.moduleBitOffset != ModuleBitEnum.BIT_MAX) {
				check |= (1 << moduleInformation.moduleBitOffset.bit_offset);
			}
		}
		
		// ~supportProtocol keeps only the unsupported bits, and any overlap with check fails.
		if ((~supportProtocol & check) != 0)
			return false;

		return true;
	}
// get & set ----------------------------------------------------------------------------------------------------------------------------------------------------
    public RentaNixSettings geteNodeDesignerPlatformSettings() {
        return rentaNixSettings;
    }
//---------------------------------------------------------------------------------------------------------
	public ModulePortEnum getModulePortEnumFromString(String moduleName, boolean sameCommunicationPort) {
		// Maps a module base name to its command port value. Names must match exactly, including
		// the double space in the 101 and 104 names. When the ports differ, 101 and 104 swap: "IEC
		// 60870-5-101  (C)" on another port gives the 104 client value. Unknown names give
		// MODULE_PORT_COMMAND_TEMP.
		switch (moduleName) {
		case "Modbus (C)":
			return ModulePortEnum.MODULE_PORT_COMMAND_MODBUS_C;
		case "Modbus (S)":
			return ModulePortEnum.MODULE_PORT_COMMAND_MODBUS_S;
		case "IEC 60870-5-101  (C)":
			if (sameCommunicationPort)
				return ModulePortEnum.MODULE_PORT_COMMAND_101_C;
			else
				return ModulePortEnum.MODULE_PORT_COMMAND_104_C;
		case "IEC 60870-5-101  (S)":
			if (sameCommunicationPort)
				return ModulePortEnum.MODULE_PORT_COMMAND_101_S;
			else
				return ModulePortEnum.MODULE_PORT_COMMAND_104_S;
		case "IEC 60870-5-103 (C)":
			return ModulePortEnum.MODULE_PORT_COMMAND_103_C;
		case "IEC 60870-5-103 (S)":
			return ModulePortEnum.MODULE_PORT_COMMAND_103_S;
		case "IEC 60870-5-104  (C)":
			if (sameCommunicationPort)
				return ModulePortEnum.MODULE_PORT_COMMAND_104_C;
			else
				return ModulePortEnum.MODULE_PORT_COMMAND_101_C;
		case "IEC 60870-5-104  (S)":
			if (sameCommunicationPort)
				return ModulePortEnum.MODULE_PORT_COMMAND_104_S;
			else
				return ModulePortEnum.MODULE_PORT_COMMAND_101_S;
		case "IEC 61850 (C)":
			return ModulePortEnum.MODULE_PORT_COMMAND_61850_C;
		case "IEC 61850 (S)":
			return ModulePortEnum.MODULE_PORT_COMMAND_61850_S;
		case "DNP3 (C)":
			return ModulePortEnum.MODULE_PORT_COMMAND_DNP3_C;
		case "DNP3 (S)":
			return ModulePortEnum.MODULE_PORT_COMMAND_DNP3_S;
		case "Profibus (C)":
			return ModulePortEnum.MODULE_PORT_COMMAND_PROFIBUS_C;
		case "Profibus (S)":
			return ModulePortEnum.MODULE_PORT_COMMAND_PROFIBUS_S;
		default:
			return ModulePortEnum.MODULE_PORT_COMMAND_TEMP;
		}
	}
}
