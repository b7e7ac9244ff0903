package rentaNix.main;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.user.ENodeUserManager;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.ENodeSerial;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.error.ENodeRuntimeException;
import enode.common.events.ENodeModuleDataPointAddEvent;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import org.w3c.dom.Element;

public class ENodeMain
{

    public static final Logger LOGGER = ENodeLogger.getLogger();
    
    private ResourceBundle bundle;

    private ENodeGUIFrame mainScreen;

    public ENodeTreeNode rootTreeNode;

    private JTree jTree;

    private ENodeModuleGlobalSettingsManager eNodeModuleGlobalSettingsManager;

    public ENodeUserManager eNodeUserManager;

    private ENodeDataPointsDatabase eNodeDataPointsDatabase;

    private ENodeADHGroupManager eNodeADHGroupManager;

    private ENodeModuleSettingsManager eNodeModuleSettingsManager;

    private final boolean IS_DUMMY;

    //Forwards module and tree node events to processEvent.
    private final ENodeModuleEventListener eNodeEventListener = new ENodeModuleEventListener()
    {
        @Override
        public void ENodeModuleEventOccured(ENodeModuleEvent evt)
        {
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

    private void autoName(ENodeTreeNode treeNode, ENodeTreeNode parentTreeNode)
    {
        //Assign a unique name to the module
        if (parentTreeNode == null)
        {
            parentTreeNode = (ENodeTreeNode) treeNode.getParent();
        }
        boolean nameExists = true;
        int i = 1;
        //Strip the number off the end of the custom name
        String existingCustomName = treeNode.getCustomName();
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
        if (parent.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE)
        {
            return (IENodeDeviceModule) parent.getENodeModule();
        }
        return getDeviceAncestor((ENodeTreeNode) parent.getParent());
    }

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

                    return validParentPortType && validDeviceProcessor && validAskedModule;

                } catch (Throwable thrown)
                {
                    LOGGER.log(Level.WARNING, MessageFormat.format(bundle.getString("ERROR IN {0}"), ENodeLogger.string(module)), thrown);
                    return false;
                }
            }
        } catch (Throwable thrown)
        {
            generateErrorMessageAndLog("Error in canModuleBeConsidered parent=" + parentTreeNode + "   module=" + ENodeHelper.stringForLog(module), Level.SEVERE, thrown);
            return false;
        }
    }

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

            int childCount = 0;
            Enumeration treeChildren = parentTreeNode.children();
            while (treeChildren.hasMoreElements())
            {
                ENodeTreeNode child = (ENodeTreeNode) treeChildren.nextElement();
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
                Enumeration treeChildren = ((ENodeTreeNode) parentTreeNode.childrenList().get(i)).children();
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

    private void initialiseModule(ENodeTreeNode parentTreeNode, IENodeModule module, ENodeADHGroup eNodeADHGroup,
            boolean isLoading, Element moduleSaveElement, Element elementModuleSettingsManager,
            IENodeModuleConfigurer eNodeModuleConfigurer) throws RuntimeException
    {
        try
        {
            //Set ENodeTreeNode info.
            ENodeTreeNode newTreeNode = module.getTreeNode();

            parentTreeNode.add(newTreeNode);

            //Give the treeNode a sensible name
            if (newTreeNode.getBaseName().isEmpty())
            {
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
            module.informENodeDesignerSettingsChanged(edpInformation, true, isLoading);

            try
            {
                //Grab the global settings for this module.
                module.setModuleGlobalSettings(eNodeModuleGlobalSettingsManager.getGlobalSettingsFor(module));
            } catch (ClassCastException ex)
            {
                String message = bundle.getString("GLOBAL MODULE SETTINGS COULD NOT BE LOADED.");
                generateErrorMessageAndLog(message, Level.SEVERE, ex);
                throw new ENodeRuntimeException(message);
            }

            //Give the restrictions to the module.
            IENodeModuleRestrictions rr = eNodeUserManager.getModuleRestrictions(module);
            module.setModuleRestrictions(rr);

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
                eNodeModuleSettingsManager.removeModule(module, parentTreeNode);
                eNodeADHGroupManager.removeModule(module);

                ((ENodeTreeNode) module.getTreeNode()).removeFromParent();
            } catch (Throwable thrownInside)
            {
                thrownInside.printStackTrace();
            }
            throw ex;
        }
    }

    private void isDeleteTreeNode(AddModuleInfo addinfo, ENodeTreeNode newTreeNode)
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

            AddModuleInfo addinfo = canAddModuleToProject(parentTreeNode, module, true, false);
            AddModuleInfo addinfoServerLimit = canAddModuleToProjectServerLimit(parentTreeNode.getParent(), module, true, false);
            
            
            if (!isLoading)
            {
                if (!addinfo.canAddModule)
                {
                    return false;
                }
            }

            ENodeTreeNode newTreeNode = module.getTreeNode();

            if (needsInitialising)
            {
                initialiseModule(parentTreeNode, module, 
                        eNodeADHGroup, isLoading, null, null, null);
                isDeleteTreeNode(addinfo, newTreeNode);
                isDeleteTreeNode(addinfoServerLimit, newTreeNode);
            }
            
            if (!isLoading)
            {
                autoName(newTreeNode, parentTreeNode);
            }
            
            //Called after initialisation so the listeners are attached to the final tree.
            addListenersToDescendants(newTreeNode);
            
            //The module may have been deleted. Do this so that no exceptions are caused if this happens.
            if (newTreeNode.getParent() == parentTreeNode)
            {
                //Tell the ENodeModuleSettingsManager where this module was added.
                eNodeModuleSettingsManager.postModuleInitialise(module, isLoading);

                if (module.getENodeModuleInformation().isADHApplication())
                {
                    ENodeHelper.getDeviceAncestor(module).informModuleAddedOrRemoved(module, parentTreeNode, true);
                }

                if (!isLoading)
                {
                    jTree.expandPath(new TreePath(newTreeNode.getPath()));
                    jTree.setSelectionPath(new TreePath(newTreeNode.getPath()));
                    reloadTree();
                }
            }

            if (ipAddress != null)
            {
                ENodeTreeNode eNodeTreeNode = (ENodeTreeNode) newTreeNode.getFirstChild();
                ENodeEthernet eNodeEthernet = (ENodeEthernet) eNodeTreeNode.getENodeCommunicationPort();
                eNodeEthernet.setIpAddress(ipAddress);
            }

            return newTreeNode.getParent() == parentTreeNode;

        } catch (Throwable thrownOutside)
        {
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
                newTreeNode.removeFromParent();
                reloadTree();
            }
        }
        return false;
    }

    private void moduleDataPointAdd(IENodeModule module, ENodeModuleEvent in_event)
    {
        ENodeModuleDataPointAddEvent event = (ENodeModuleDataPointAddEvent) (Object) in_event;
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
            if (!IS_DUMMY)
            {
                LOGGER.info(MessageFormat.format(bundle.getString("ADDED DATA POINTS TO MODULE {0}  {1}"), logString(module), event.getPointList()));
            }
        } else
        {
            //Reject the event and report the failure
            event.setAccepted(false);
            String message = MessageFormat.format(bundle.getString("FAILED TO ADD DATA POINTS TO MODULE {0}: {1} {2}"), logString(module), thrown.toString(), event.getPointList());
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

    private void moduleDataPointRemove(IENodeModule module, ENodeModuleEvent in_event)
    {
        ENodeModuleDataPointRemoveEvent event = (ENodeModuleDataPointRemoveEvent) (Object) in_event;
        boolean confirmDelete;
        //Is this a point in use by point mapping?
        if (event.getWarnIfMappingAffected())
        {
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
            module.informDataPointChange(true, in_event);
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
}
