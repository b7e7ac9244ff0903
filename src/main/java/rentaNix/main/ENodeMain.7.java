package rentaNix.main;
import rentaNix.GUI.ENodeGUIDeviceSettings;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.treegroup.ENodeGUITreeGroupSelectStyleSheet;
import rentaNix.configuration.ENodeModuleConfigurer;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUserManager;
import enode.common.comport.ENodeSerial;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeErrorMessageType;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.w3c.dom.Element;

public class ENodeMain {

    public static final Logger LOGGER = ENodeLogger.getLogger();

    private ResourceBundle bundle;
    private ENodeGUIFrame mainScreen;
    public ENodeTreeNode rootTreeNode;
    private JTree jTree;

    public ENodeModuleLoadingManager eNodeModuleLoadingManager;
    public ENodeUserManager eNodeUserManager;
    private ENodeCopyPasteReference eNodeCopyPasteReference;
    private ENodeProjectSettings eNodeProjectSettings;
    private ENodeADHGroupManager eNodeADHGroupManager;
    private ENodeModuleSettingsManager eNodeModuleSettingsManager;
    private ENodeTreeGroupManager eNodeTreeGroupManager;
    private boolean hasUnsavedChanges;

    boolean reSavePorject = false;
    private static boolean serialBaudRateDefaultFlag = false;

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

        if (Thread.interrupted()) {
            throw new ENodeRuntimeException(new ENodeErrorMessage(ENodeErrorMessageType.INTERRUPTED));
        }

        String typeValue = element.getAttribute("type");
        boolean expanded = Boolean.valueOf(element.getAttribute("expanded"));
        String customName = element.getAttribute("customName");
        if (customName == null) {
            customName = "???";
        }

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
                    String szADHGroup = XMLHelper.getTextElement(element, "ADHGroup");
                    eNodeADHGroup = eNodeADHGroupManager.getADHGroupByName(szADHGroup);
                } else {
                    eNodeADHGroup = null;
                }
                IENodeModule
                        module;
                Supplier<IENodeModule> moduleSupplier = eNodeModuleLoadingManager.getModules(moduleIDSaveID, moduleVersion);

                int moduleSupplierCount = 0;
                while ((module = moduleSupplier.get()) != null) {
                    if (moduleVersion < 260) {
                        reSavePorject = true;
                    }

                    moduleSupplierCount++;
                    try {
                        initialiseModule(parentTreeNode, module, eNodeADHGroup, eNodeModuleConfigurer.getIsLoadingProject(),
                                elementModuleConfiguration, elementModuleSettingsManager, eNodeModuleConfigurer);
                        addModuleToProject(parentTreeNode, module, eNodeADHGroup, eNodeModuleConfigurer.getIsLoadingProject(), false, null);
                        module.getTreeNode().setCustomName(customName);
                        if (expanded) {
                            jTree.expandPath(new TreePath(module.getTreeNode().getPath()));
                        }
                        return module.getTreeNode();
                    } catch (RuntimeException ex) {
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
                        if (module != null && moduleSupplierCount > 1) {
                            LOGGER.log(Level.INFO, MessageFormat.format(bundle.getString("SUCCEEDED LOADING MODULE WITH VERSION={0}"),
                                    module.getENodeModuleInformation().getModuleVersion()));
                        }
                    }
                }
                if (moduleSupplierCount == 0) {
                    eNodeModuleConfigurer.addUnknownModuleID(moduleIDSaveID, moduleVersion);
                }
                return null;
            }
            case TREENODE_COMMUNICATION_PORT: {
                String portID = XMLHelper.getTextElement(element, "portID");
                portID = portID.replaceFirst("^eNodeCommunicationPort.", "enode.common.comport.");
                @SuppressWarnings("unchecked")
                Class<? extends IENodeCommunicationPort> communicationPortClass = null;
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
                        IENodeCommunicationPort communicationPort = communicationPortClass.newInstance();

                        communicationPort.loadFromXMLElement(ePortSave, eNodeModuleConfigurer);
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

                if (eNodeTreeNodeType == ENodeTreeNodeType.TREENODE_ROOT) {
                    this.rootTreeNode = treeNode;
                    this.jTree = new JTree(new DefaultTreeModel(treeNode));
                } else {
                    eNodeTreeGroupManager
                            .loadTreeNode(XMLHelper.getChildElementByTagName(element, "UserInformation"), treeNode);
                    parentTreeNode.add(treeNode);
                }

                for (Element childElement : XMLHelper.getElementChildren(element)) {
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
                eNodeModuleConfigurer.addErrorMessage(MessageFormat.format(bundle.getString("CANNOT LOAD {0} AT {1}"), eNodeTreeNodeType, parentTreeNode));
                return null;
        }

    }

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

    public void requestNewProject() {
        ENodeSavedState didSave = askAndDoSaveIfUnsavedChanges();
        switch (didSave) {
            case SAVE_SUCCESS:
            case SAVE_REJECTED:
                doNewProject();
                break;
        }
    }

    private enum ENodeSavedState {
        SAVE_SUCCESS, SAVE_REJECTED, CANCEL_OPERATION, SAVE_ERROR
        ;
    }

    /**
     * Asks whether to save unsaved changes and saves if the user agrees.
     *
     * @return how the user answered and whether the save succeeded;
     * {@code SAVE_REJECTED} if there were no unsaved changes
     */
    private ENodeSavedState askAndDoSaveIfUnsavedChanges() {
        if (hasUnsavedChanges) {
            int saveCurrentProject = JOptionPane.showConfirmDialog(mainScreen, bundle.getString("askSaveProject"), bundle.getString("askSaveProjectTitle"),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch (saveCurrentProject) {
                case JOptionPane.YES_OPTION:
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

    private String getMenuItemString(
            ENodeModuleInformation moduleInformation, ENodeTreeNode treeNode) {
        return moduleInformation.getMenuName(treeNode)
                + "    v" + moduleInformation.getModuleVersion();
    }

    private JLabel getMenuInformationLabel(IENodeModule module) {
        JLabel label = new JLabel(module.getTreeNode().getText());
        label.setEnabled(false);
        return label;
    }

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
        return (treeNode
                == null)
                ? InputEvent.CTRL_DOWN_MASK
                : 0;
    }

    private JMenuItem
            getMenuAddDevice(ENodeTreeNode treeNode) {

        JMenu submenuAddDevice = new JMenu(bundle.getString("addDevice"));
        for (ENodeModuleJARReference jarReference : eNodeModuleLoadingManager.getEnabledDeviceReferences()) {
            String menuitemString = getMenuItemString(jarReference.getENodeModuleInformation(), treeNode);
            JMenuItem menuitemDevice = new JMenuItem(menuitemString);
            submenuAddDevice.add(menuitemDevice);

            menuitemDevice.addActionListener(e -> tryAddModuleToProjectAndLog(treeNode, jarReference));
        }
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
}
