package rentaNix.main;

import rentaNix.GUI.ENodeGUIADHConfigurationWindow;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.user.ENodeUserManager;
import enode.common.error.ENodeCheckedException;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ModuleBitEnum;
import enode.common.generic.ModulePortEnum;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class ENodeMain {
    public static final Logger LOGGER = ENodeLogger.getLogger();
        
    //GUI
    private ResourceBundle bundle;
    private ENodeGUIFrame mainScreen;
    public ENodeTreeNode rootTreeNode;
    private JTree jTree;
    public RentaNixSettings rentaNixSettings;
    
    //User Management
    public ENodeUserManager eNodeUserManager;
    private ENodeDataPointsDatabase eNodeDataPointsDatabase;
        
    private ENodeCopyPasteReference eNodeCopyPasteReference;
    private ENodeADHGroupManager eNodeADHGroupManager;
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private boolean disableCut = true;
    boolean userPermissionATOP = false;
    
    private void pasteTreeNodeAt(ENodeTreeNode treeNode) {
        ENodeTreeNode treeNodeCut = eNodeCopyPasteReference.getTreeNode();
        IENodeDeviceModule originalDeviceAncestor = null;
        IENodeDeviceModule newDeviceAncestor = null;
        originalDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNodeCut);
        newDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNode);

        //Defined Destination CommandOffset
        String treeNodeCutCommunicationPort = treeNodeCut.getParent().getENodeCommunicationPort().getName().substring(0, 3);
        String treeNodeCommunicationPort = treeNode.getENodeCommunicationPort().getName().substring(0, 3);
        boolean sameCommunicationPort = treeNodeCutCommunicationPort.equals(treeNodeCommunicationPort);
        int commandCheck = getModulePortEnumFromString(treeNodeCut.getBaseName(), sameCommunicationPort)
                .toBinary();
        treeNodeCut.getENodeModule().getENodeModuleInformation().setCommandPort(commandCheck);

        if(treeNode == null)//quick and dirty check that they have clicked something and not nothing - should be disabled in every situation where this is the case
            return;
        try {
            if(isPasteViable(treeNode)) {

                //Set up extra functional rules to disable/enable specific features based on specified user
                if(userPermissionATOP || eNodeUserManager.getUserLoggedIn().getUsername().equals("QA_admin"))
                {
                    disableCut = false;
                }
            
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
                            originalDeviceAncestor = newDeviceAncestor = null;
                            IENodeModule adhApplicationModule = null;
                            if(treeNodeCut.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION) {
                                originalDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNodeCut);
                                newDeviceAncestor = ENodeHelper.getDeviceAncestor(treeNode);
                                adhApplicationModule = treeNodeCut.getENodeModule();
                            }

                            //Additional User restrictions
                            if(disableCut && originalDeviceAncestor != newDeviceAncestor) {
                            	String message = "  Limit rules for cut & paste : " + isCrossDevice(originalDeviceAncestor, newDeviceAncestor);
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
                            if(originalDeviceAncestor != newDeviceAncestor) {
                                eNodeDataPointsDatabase.revalidateModule(adhApplicationModule);
                                eNodeModuleSettingsManager.revalidateModule(adhApplicationModule);
                                newDeviceAncestor.informModuleAddedOrRemoved(adhApplicationModule, treeNode, true);
                            }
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
                        String message = "  Limit rules for cut & paste : " + isCrossDevice(originalDeviceAncestor, newDeviceAncestor);
                        LOGGER.info(message);
                    }
                } else {
                    generateErrorMessageAndLog("No copy or cut operation specified.", Level.WARNING);
                }
                eNodeCopyPasteReference.pasted();
                reloadTree();
                saveProject();
                doLoadProject(getEDPInformation().getProjectSaveFile());
            } else {
                generateErrorMessage(bundle.getString("errmsgCouldNotPaste") + "\n" + isPasteViableMessage(treeNode));
            }
        } catch(ENodeCheckedException ex) {
            generateErrorMessageAndLog(bundle.getString("errmsgCouldNotPaste"), ex.getErrorMessages(), Level.FINE);
            fullRefresh();
        }
    }      
       
    private String isCrossDevice(IENodeDeviceModule originalDeviceAncestor, IENodeDeviceModule newDeviceAncestor) 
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
    
    private String isPasteViableMessage(ENodeTreeNode pasteLocationTreeNode) {
        if(!eNodeCopyPasteReference.hasPastable())
            return bundle.getString("errmsgNothingCopied");

        ENodeTreeNode treeNode = eNodeCopyPasteReference.getTreeNode();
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
                addinfo = messageCanAddModuleToProject(pasteLocationTreeNode, module, true);
                return addinfo.ErrorMessage;
            }
        }
        return("");
    }
    
    private void openUserManual(InputStream fileInputStream, String fileName) {
        try {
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
    
    public static File selectFile(Component componentToShowOver, boolean save, File directory, Integer fileSelectionMode, boolean confirmOverwrite, String fileDescription, String... extensions) {
        ResourceBundle bundle = getResourceBundle();
        String overwriteMessage = bundle.getString("msgOverwriteFile");
        String overwriteTitle = bundle.getString("titleConfirmOverwrite");                
        return ENodeHelper.selectFile(componentToShowOver, save, directory, fileSelectionMode, confirmOverwrite, overwriteMessage, overwriteTitle, fileDescription, extensions);
    }
    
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
                    if(e.isPopupTrigger()) {
                        try {
                            if(jTree.getUI().getPathBounds(jTree, jTree.getClosestPathForLocation(e.getX(), e.getY())).contains(e.getX(), e.getY())) {
                                ENodeTreeNode treeNode = (ENodeTreeNode) jTree.getClosestPathForLocation(e.getX(), e.getY()).getLastPathComponent();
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
                        if(e.getKeyCode() == KeyEvent.VK_DELETE && selectedTreeNode != rootTreeNode) {
                            requestDeleteTreeNode(selectedTreeNode, true);
                        }
                        if(e.isControlDown()) {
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
    private final JTreeListeners jTreeListeners = new JTreeListeners();
//--------------------------------------------------------------------------------------------------------- 
	public boolean checkSupportProtocol(long supportPtorocol, IENodeModule workingModule, String errMsg) {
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
			ENodeModuleInformation ModuleInformation = module.getENodeModuleInformation();
			if(ModuleInformation.moduleBitOffset != ModuleBitEnum.BIT_MAX) {
				check |= (1 << ModuleInformation.moduleBitOffset.bit_offset);
			}
		}
		
		if ((~supportPtorocol & check) != 0)
			return false;

		return true;
	}
// get & set ----------------------------------------------------------------------------------------------------------------------------------------------------
    public RentaNixSettings geteNodeDesignerPlatformSettings() {
        return rentaNixSettings;
    }
//---------------------------------------------------------------------------------------------------------
	public ModulePortEnum getModulePortEnumFromString(String moduleName, boolean sameCommunicationPort) {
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
