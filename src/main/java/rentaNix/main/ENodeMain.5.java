package rentaNix.main;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeProjectSettingsMainPanel;
import rentaNix.configuration.ENodeModuleConfigurer;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUserManager;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.error.ENodeErrorMessage;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ENodeMain
{
	/**
	 * logger
	 */
	public static final Logger LOGGER = ENodeLogger.getLogger();

	/**
	 * bundle
	 */
	private ResourceBundle bundle;

	/**
	 * main screen
	 */
	private ENodeGUIFrame mainScreen;

	/**
	 * root tree node
	 */
	public ENodeTreeNode rootTreeNode;

	/**
	 * jTree
	 */
	private JTree jTree;

	/**
	 * eNode designer platform settings
	 */
	public RentaNixSettings rentaNixSettings;

	/**
	 * eNode designer platform user settings for current user
	 */
	public ENodeUserManager eNodeUserManager;

	/**
	 * eNode computer user settings for current user
	 */
	private ENodeComputerUserSettings eNodeComputerUserSettings;

	/**
	 * eNode datapoints database for current project
	 */
	private ENodeDataPointsDatabase eNodeDataPointsDatabase;

	/**
	 * eNode copy paste reference object
	 */
	private ENodeCopyPasteReference eNodeCopyPasteReference;

	/**
	 * Project settings for current project
	 */
	private ENodeProjectSettings eNodeProjectSettings;

	/**
	 * eNode ADH group manager for current project
	 */
	private ENodeADHGroupManager eNodeADHGroupManager;

	/**
	 * eNode module settings manager
	 */
	private ENodeModuleSettingsManager eNodeModuleSettingsManager;

	/**
	 * eNode tree group manager
	 */
	private ENodeTreeGroupManager eNodeTreeGroupManager;

	/**
	 * Has unsaved changes
	 */
	private boolean hasUnsavedChanges;

	/**
	 * Is currently saving
	 */
	private boolean IS_SAVING = false;

	/**
	 * Saved state
	 */
	private enum ENodeSavedState
	{
		//Save was successful
		SAVE_SUCCESS,
		//Save rejected
		SAVE_REJECTED,
		//Save canceled
		CANCEL_OPERATION,
		//Error prevented save
		SAVE_ERROR
	}

	/**
	 * Listeners for jtree
	 */
	private final JTreeListeners jTreeListeners = new JTreeListeners();

	/**
	 * Reload tree without the tree listeners attached
	 */
	private void reloadTreeNoRefresh()
	{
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
		long changeFlags = ((he.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) > 0 )? 1 : 0;
		if(changeFlags > 0)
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
		ENodeTreeNode treeNode = treePath == null ? null : (ENodeTreeNode) treePath.getLastPathComponent();
		return treeNode;
	}

	/**
	 * Set the jscrollpane to show the selected module panel
	 */
	private void setModulePanel()
	{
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

		if(panelToShow != lastPanel || panelToShow == null)
		{
			//Remove all components
			removeListenersForHasUnsavedChanges(lastPanel);
			mainScreen.jScrollPaneRight.removeAll();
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
		component.addFocusListener(setUnsavedChangesFocusListener);
		component.addHierarchyListener(setUnsavedChangesHierarchyListener);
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
								if(!deletionRootTreeNode.isNodeDescendant(deviceAncestor.getTreeNode()))
								{
									deviceAncestor.informModuleAddedOrRemoved(child.getENodeModule(), child.getParent(), false);
								}
							}
							catch(Throwable thrown)
							{
								LOGGER.log(Level.FINER, "Inform delete failed " + thrown.toString(), thrown);
							}
						}

						//Delete datapoints and notify of delete
						eNodeDataPointsDatabase.removeDataPoints(dataPointsOfDescendants);
						eNodeCopyPasteReference.notifyDelete(deletionRootTreeNode);
						eNodeTreeGroupManager.notifyDelete(deletionRootTreeNode);

						//Select the parent if the selection is in the deleted subtree, otherwise the root node
						if(deletionRootTreeNode.getParent() != null && new TreePath(deletionRootTreeNode.getPath()).isDescendant(jTree.getSelectionPath()))
						{
							jTree.setSelectionPath(new TreePath(deletionRootTreeNode.getParent().getPath()));
						}
						else
						{
							jTree.setSelectionPath(new TreePath(rootTreeNode.getPath()));
						}

						//Notify deletion
						Exception thrown = null;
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
		IS_SAVING = true;

		if(rentaNixSettings.getActiveProjectFile() == null)
		{
			return saveProjectAs();
		}
		else
		{
			try
			{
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
		if(saveProjectLocation == null) return false;
		try
		{
			// Init XML document
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			//Create root tag, which defines the project file
			Element a_elmProject = document.createElement("EDPProject");
			document.appendChild(a_elmProject);

			ENodeModuleConfigurer eNodeModuleConfigurer = getNewENodeModuleConfigurer(this, true);

			//Project settings
			Element eProjectSettings = eNodeProjectSettings.saveToXMLElement(document, document.createElement("ProjectSettings"));
			a_elmProject.appendChild(eProjectSettings);

			//DB hash
			XMLHelper.addTextElement(document, a_elmProject, "DBHash", eNodeDataPointsDatabase.generateHash());

			//Tree styles
			a_elmProject.appendChild(eNodeTreeGroupManager.saveStyleSheets(document, document.createElement("TreeGroupStyleSheets"), eNodeModuleConfigurer));

			//ADH Groups
			Element elementADHGroups = document.createElement("ADHGroups");
			a_elmProject.appendChild(elementADHGroups);
			eNodeADHGroupManager.getSaveData(document, elementADHGroups);

			//Now the tree
			Element elementProjectTree = document.createElement("ProjectTree");
			a_elmProject.appendChild(elementProjectTree);

			elementProjectTree.appendChild(this.saveTreeNode(rootTreeNode, document, eNodeModuleConfigurer));

			//Write to file and return
			XMLHelper.writeToFile(document, saveProjectLocation);

			//Set has unsaved changes
			setHasUnsavedChanges(false);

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

}
