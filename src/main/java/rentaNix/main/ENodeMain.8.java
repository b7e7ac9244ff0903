package rentaNix.main;
import rentaNix.GUI.ENodeGUIApplicationInformation;
import rentaNix.GUI.ENodeGUIConfirmLogin;
import rentaNix.GUI.ENodeGUIDataPointAddReferences;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.configuration.ENodeModuleConfigurer;
import rentaNix.treegroup.ENodeTreeGroupManager;
import rentaNix.user.ENodeUserManager;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.error.ENodeErrorMessage;
import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeMap;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import jxl.JXLException;

public class ENodeMain {

	public static final Logger LOGGER = ENodeLogger.getLogger();

	private ResourceBundle bundle;
	private ENodeGUIFrame mainScreen;
	public ENodeTreeNode rootTreeNode;

	private JTree jTree;
	public RentaNixSettings rentaNixSettings;
	public ENodeUserManager eNodeUserManager;
	private ENodeDataPointsDatabase eNodeDataPointsDatabase;
	private ENodeCopyPasteReference eNodeCopyPasteReference;
	private ENodeADHGroupManager eNodeADHGroupManager;
	private ENodeModuleSettingsManager eNodeModuleSettingsManager;
	private ENodeTreeGroupManager eNodeTreeGroupManager;
	boolean userPermissionATOP = false;

	private final boolean IS_DUMMY;

	private JMenuItem getMenuDiagnosticApplicationInformation(ENodeTreeNode treeNode) {
		JMenuItem menuitem = new JMenuItem(bundle.getString("diagnosticsSettings"));
		menuitem.setMnemonic('Y');
		menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, this.getMenuModifiersMask(treeNode)));
		menuitem.addActionListener((java.awt.event.ActionEvent e) -> {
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

		source.informDataPointChange(event.wasAccepted(), event);
	}

	private void processLogEvent(ENodeModuleEvent event) {
		Object[] additionalObjects = event.getAdditionalObjects();
		String sourceString = ENodeHelper.stringForLog(event.getSource());
		java.util.logging.Level level = (java.util.logging.Level) additionalObjects[0];
		String message = MessageFormat.format(bundle.getString("LogEvent"), eNodeUserManager.getUserLoggedIn().getUsername(), sourceString);
		if (additionalObjects.length > 1) {
			message += "\n" + additionalObjects[1];
		}
		Throwable thrown = (additionalObjects.length > 2 ? (Throwable) additionalObjects[2] : null);
		LOGGER.log(level, message, thrown);
	}

	private final ENodeModuleEventListener eNodeEventListener = new ENodeModuleEventListener() {
		@Override
		public void ENodeModuleEventOccured(ENodeModuleEvent evt) {
			ENodeMain.this.processEvent(evt);
		}
	};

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

		ArrayList<Component> customMenuItems = treeNode.getPopupMenuItems().getMenus(true);
		if (customMenuItems.size() > 0) {
			if (popupMenu.getComponentCount() > 0) {
				popupMenu.addSeparator();
			}
			for (Component menuItem : customMenuItems) {
				this.addMenuItemCloneAndSetUnsavedChanges(menuItem, popupMenu);
			}
		}

		popupMenu.show(jTree, mouseEvent.getX(), mouseEvent.getY());
	}

	private Component addMenuItemCloneAndSetUnsavedChanges(Component in_menuComponent, JComponent destinationMenu) {
		Component newMenuComponent = ENodeHelper.addMenuItemCloneTo(in_menuComponent, destinationMenu);
		if (newMenuComponent instanceof JMenuItem) {
			((JMenuItem) newMenuComponent).addActionListener((ae) -> setHasUnsavedChanges(true));
		}
		return newMenuComponent;
	}

	private ENodeTreeNode createAndAddNewGroup(ENodeTreeNode parentTreeNode, String groupName) {
		ENodeTreeNode newTreeNode = new ENodeTreeNode(groupName, null, ENodeTreeNodeType.TREENODE_GROUP);
		this.addListenersToDescendants(newTreeNode);
		parentTreeNode.add(newTreeNode);
		eNodeTreeGroupManager.setTreeNodeInformation(newTreeNode, eNodeTreeGroupManager.newDefault());
		return newTreeNode;
	}

	private void placeTreeNodeClone(ENodeTreeNode toBeCloned, ENodeTreeNode destination, boolean addCopyStringToGroups, ENodeModuleConfigurer eNodeModuleConfigurer) {
		ENodeModuleConfigurer originalENodeModuleConfigurer = eNodeModuleConfigurer;
		if (originalENodeModuleConfigurer == null) {
			eNodeModuleConfigurer = getNewENodeModuleConfigurer(this, false);
		}

		if (toBeCloned.isModule()) {
			try {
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
			ENodeTreeNode newGroup = this.createAndAddNewGroup(destination, toBeCloned.getText() + (addCopyStringToGroups ? " copy" : ""));
			Enumeration childrenEnumeration = toBeCloned.children();
			while (childrenEnumeration.hasMoreElements()) {
				ENodeTreeNode child = (ENodeTreeNode) childrenEnumeration.nextElement();
				placeTreeNodeClone(child, newGroup, false, eNodeModuleConfigurer);
			}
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
		// mode 0: copy
		eNodeCopyPasteReference.setup(treeNode, 0);
	}

	private void cutTreeNode(ENodeTreeNode treeNode) {
		// mode 1: cut
		eNodeCopyPasteReference.setup(treeNode, 1);
	}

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

}
