package rentaNix.main;

import HelpAbout.M_HelpAbout;

import rentaNix.GUI.ENodeGUIADHConfigurationWindow;
import rentaNix.GUI.ENodeGUIADHConfigurationWindowDiagnostic;
import rentaNix.GUI.ENodeGUICommunicationOverview;
import rentaNix.GUI.ENodeGUIDeviceSettings;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeGUIManufacturerSettings;
import rentaNix.GUI.ENodeGUIModuleManagementWindow;
import rentaNix.GUI.ENodeGUIProjectHistoryBrowser;
import rentaNix.GUI.ENodeGUIProjectHistoryBrowserSelector;
import rentaNix.GUI.ENodeGUISocketConfig;
import rentaNix.GUI.ENodeGUIUserManagement;
import rentaNix.GUI.ENodeGUIUserSettings;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupEditStyleSheets;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUserManager;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeLocaliser;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import tope.Device;

/*
 * ENodeMain.java
 * This executes the main window
 */
public class ENodeMain {
  private ResourceBundle bundle;

  
  // main gui screen
  private ENodeGUIFrame mainScreen;
  
  public ENodeTreeNode rootTreeNode;

  private JTree jTree;
  public ENodeModuleLoadingManager eNodeModuleLoadingManager;
  
  public  RentaNixSettings rentaNixSettings;
  public  ENodeUserManager              eNodeUserManager;
  private ENodeComputerUserSettings     eNodeComputerUserSettings;
  private ENodeDataPointsDatabase       eNodeDataPointsDatabase;
  private ENodeProjectSettings eNodeProjectSettings;
  private ENodeADHGroupManager          eNodeADHGroupManager;
  private ENodeModuleSettingsManager eNodeModuleSettingsManager;
  private ENodeTreeGroupManager         eNodeTreeGroupManager;
  
    boolean userPermissionFAE         =false;
    boolean userPermissionATOP        =false;
  
  private final boolean IS_DUMMY;
  
  /*************************************************************************
   * Purpose:        This enum is used to indicate what the result of saving
   *                 is upon exit.
   ************************************************************************/ 
  private enum ENodeSavedState {SAVE_SUCCESS, SAVE_REJECTED, CANCEL_OPERATION, SAVE_ERROR};
  
  
  /*************************************************************************
   * Purpose:        This rebuilds the menu to match what the user has 
   *                 permissioned to use.
   ************************************************************************/ 
  private void rebuildMenu()
  {
      mainScreen.jMenuBar.removeAll();
      if ((eNodeModuleLoadingManager==null) || IS_DUMMY)
      {
          // Do nothing
          return;
      }
      
      // Set up permission.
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
          JMenuItem menuItem = MenuFile.add(new JMenuItem(bundle.getString("menuSaveProjectCopy")));
          menuItem.addActionListener((event) ->
              {
                  File fileProjectCopy = selectSaveProjectLocation();
                  if(saveProjectCopy(fileProjectCopy))
                  {
                      eNodeComputerUserSettings.addRecentFile(fileProjectCopy);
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
      if (eNodeComputerUserSettings.getRecentFiles().isEmpty())
      {
          MenuOpenRecent.setEnabled(false);
      }
      else
      {
          for (File recentFile:eNodeComputerUserSettings.getRecentFiles())
          {
              JMenuItem menuItem = MenuOpenRecent.add(new JMenuItem(recentFile.toString()));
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
          ENodeMain dummyENodeMain = new ENodeMain(this);
          
          ENodeGUIProjectHistoryBrowserSelector eNodeGUIProjectHistoryBrowserSelector  = 
              new ENodeGUIProjectHistoryBrowserSelector(mainScreen, dummyENodeMain, 
                  eNodeModuleLoadingManager, null);
          
          eNodeGUIProjectHistoryBrowserSelector.setVisible(true);
          if(eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse() != null)
          {
            if(eNodeGUIProjectHistoryBrowserSelector.getAcceptType() == 1)
            {
              openProjectHistoryBrowser(mainScreen, eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse(), null);
            }
          }
      });
      }
      
      if(userPermissionATOP)
      {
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
            File file = ENode.getLocalBaseConfigurationDirectory();
            // Make sure the local directory exists.
            if (!file.exists())
                file.mkdirs();
            
            openExternalFile(file);
            });
      }
      
      if(userPermissionATOP)
      {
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
          modulesReplaced(window.getModifiedModulesInformation());
      });
      
      menuItem = menu.add(new JMenuItem(bundle.getString("menuEditStyleSheets")));
      menuItem.addActionListener((ae) ->
      {
          ENodeGUITreeGroupEditStyleSheets window = new ENodeGUITreeGroupEditStyleSheets(mainScreen, eNodeTreeGroupManager);
          window.setSelectedStyleSheet(selectedTreeNode);
          window.setVisible(true);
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
              rebuildMenu();
              resendModuleRestrictions( (ArrayList) window.getModifiedRestrictionsMap().get(eNodeUserManager.getUserLoggedIn().getUserGroup()));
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
          for(JMenu moduleMenuBarItem : moduleMenus.getMenus())
          {
              JMenu destinationMenu = getMenu(mainScreen.jMenuBar, moduleMenuBarItem.getText());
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
          eNodeUserManager.getUserLoggedIn().setLastProject(rentaNixSettings.getActiveProjectFilename());
          eNodeUserManager.saveToFile();
          ENodeSavedState savedState = askAndDoSaveIfUnsavedChanges();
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
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menuItem.addActionListener((event) -> 
        {
            // Start the manual.
            openUserManual(getClass().getResourceAsStream("/userdocs/eNode Designer User Manual.pdf"), "eNode Designer User Manual.pdf");
        });
        
        // All references.
        ArrayList<ENodeModuleJARReference> eNodeModuleJARReferences = new ArrayList<>();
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
            if (jMenuModule.getMenuComponentCount()>0)
            {
                menu.add(jMenuModule);
            }
        }
        
      }
      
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
        
        if(!loggedInRestrictions().isCanAccessDeviceProjects())
        {
            String message = bundle.getString("priverrCanAccessDeviceProjects");
            ENodeLogger.generateErrorMessage(null, message);
            return;
        }
        
        if(frameToPlaceOver == null)
            frameToPlaceOver = mainScreen;
                    
        ENodeGUIProjectHistoryBrowser eNodeGUIProjectHistoryBrowser = new ENodeGUIProjectHistoryBrowser(frameToPlaceOver,this,eNodeDeviceSettings,rentaNixSettings,tmpDevice);
        eNodeGUIProjectHistoryBrowser.setVisible(true);
        
        File projectToLoad = eNodeGUIProjectHistoryBrowser.getProjectToLoad();
        if(projectToLoad != null)
        {
            // user has selected a project to load
            this.requestLoadProjectAskSave(projectToLoad);
        }
        
        if (eNodeGUIProjectHistoryBrowser.getCreateflag())
        {
            requestNewProject();
            String ipAddress=eNodeGUIProjectHistoryBrowser.ipAddress;
            IENodeModule eNodeModule=eNodeGUIProjectHistoryBrowser.getMedule();
            addModuleToProject(null, eNodeModule, eNodeADHGroupManager.getDefaultADHGroup(), false, true, ipAddress);
            addProtocol(eNodeGUIProjectHistoryBrowser.getSupportProtocolList(),eNodeModule);
        }
  }
  
  public void addProtocol(ArrayList<String> SupportProtocolList,IENodeModule eNodeModule){
            for (String supportProtocol : SupportProtocolList) {
              boolean findRef = false;
              for (ENodeModuleJARReference jarReference:eNodeModuleLoadingManager.getEnabledADHApplicationReferences())
              {
                  findRef = Compare(supportProtocol,jarReference);
                  if(findRef)
                  {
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
}
