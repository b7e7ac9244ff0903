/*
 * Builds a tabbed Swing panel that finds devices on the network, acts on the device chosen in a
 * table, edits the project's name, description and authors through bindings, keeps version
 * records, and lists the project's devices and applications with their data point counts. The
 * constructor works in a fixed order. It sets the fields, then calls initComponents, which creates
 * four tabs and binds the text fields to the settings object. After that it fills the summaries,
 * adds the listeners, builds the NIC list and starts the discovery server. Device actions share
 * the static ENodeMain.tope object: its device list fills the device table, and currentSelectNo
 * maps the selected row back to an index in that list. The chosen network interface's IPv4 address
 * is passed to tope, and its combo index is kept in ENodeMain.NICIndexHistory so that a new panel
 * can restore it.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeADHGroupManager;
import rentaNix.main.ENodeDataPointsDatabase;
import rentaNix.main.RentaNixSettings;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleJARReference;
import rentaNix.main.ENodeProjectSettings;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.VersionRecords;
import enode.common.icons.IconHandler;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.table.DefaultTableModel;

import tope.Device;
import tope.DeviceListChangeListener;
import tope.Tope;

/**
 * Form for project details/parameters/settings. 
 * Presently the catch all panel for project related GUI stuff. 
 * Deals with project parameters/settings, version history records, device summary, ADH summary. 
 * 
 */
public class ENodeProjectSettingsMainPanel extends javax.swing.JPanel {
	/*
	 * Resources
	 */

	private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();

	/**
	 * Supplies the default ADH group that AddDeviceToProject puts a new module into.
	 */
	private final ENodeADHGroupManager eNodeADHGroupManager;

	/**
	 * Kept for this panel's lifetime; no method shown here reads it.
	 */
	private final ENodeDataPointsDatabase eNodeDataPoinstDatabase;

	/**
	 * Owner passed to every dialog opened from here, and to the error logger so that error
	 * messages have a parent window.
	 */
	private Frame parentWindow = null;

	/**
	 * Its root is cast to ENodeTreeNode and walked by both summary builders, so the tree model
	 * must have an ENodeTreeNode root.
	 */
	private final javax.swing.JTree projectTree;
	
	/**
	 * Assigned only after initComponents and the summaries have run. It is used by the firmware
	 * upgrade, project loading and add-device actions, which can only run once the constructor has
	 * finished.
	 */
	private ENodeMain eNodeMain = null;

	/**
	 * True only while getNIC rebuilds the combo box. Removing and adding items fires item events,
	 * and the combo listener ignores them while this flag is set.
	 */
	boolean isgettingNIC = false;

	/**
	 * IPv4 addresses kept parallel to the combo items: entry i is the address for combo item i.
	 * The listeners index into it with the combo's selected index.
	 */
	private ArrayList<String> NICList;

	/**
	 * Rebuilds the device table. It is registered with the UDP server at start-up, on every
	 * restart and on every discovery.
	 */
	DeviceListChangeListener changeListener;
	
	/**
	 * Creates a new ENodeProjectSettingsMainPanel.
	 * 
	 * @param parentWindow
	 *            Parent frame that instantiated this object.
	 * @param eNodeProjectSettings
	 *            Project settings object.
	 * @param eNodeADHGroupManager
	 *            ADH groups object for this project.
	 * @param eNodeDataPoinstDatabase
	 *            Data points database for this project.
	 * @param rentaNixSettings
	 *            Platform settings holding the active project file.
	 * @param projectTree
	 *            Project tree used to populate the summaries.
	 * @param eNodeMain
	 *            Main application object.
	 */
	public ENodeProjectSettingsMainPanel(Frame parentWindow,
			ENodeProjectSettings eNodeProjectSettings, ENodeADHGroupManager eNodeADHGroupManager,
			ENodeDataPointsDatabase eNodeDataPoinstDatabase,
			RentaNixSettings rentaNixSettings, javax.swing.JTree projectTree, ENodeMain eNodeMain) {

		// The settings reference must be set before initComponents runs, because the bindings made
		// there read eNodeProjectSettings.
		this.parentWindow = parentWindow;

		// project tree used to populate the summaries
		this.projectTree = projectTree;

		// Reference to project settings and related objects
		this.eNodeProjectSettings = eNodeProjectSettings;
		this.eNodeADHGroupManager = eNodeADHGroupManager;
		this.eNodeDataPoinstDatabase = eNodeDataPoinstDatabase;

		// Call engine-generated code to create and populate widgets.
		initComponents();

		// Set up tables
		jTableApplicationSummary.setRowHeight(jTableApplicationSummary.getFont().getSize() + 5);
		// Each row is the font size plus 5 pixels, so a 12-point font gives 17-pixel rows in both
		// summary tables.
		jTableDeviceSummary.setRowHeight(jTableDeviceSummary.getFont().getSize() + 5);
		
		// Make text areas use tab key for change of focus.
		ENodeHelper.setTextAreaTabFocusTraversal(jTextAreaDescription);
		
		// Set active project file location.
		jTextFieldProjectFileLocation.setPreferredSize(new java.awt.Dimension(260,
				jTextFieldProjectFileLocation.getPreferredSize().height));
		// Shows an empty field when no project file is active, so getAbsolutePath is never called
		// on null.
		jTextFieldProjectFileLocation.setText(rentaNixSettings.getActiveProjectFile() == null ? "" : rentaNixSettings.getActiveProjectFile().getAbsolutePath());

		// Add and populate version history records.
		final VersionRecords versionRecords = eNodeProjectSettings.getVersionRecords();
		// Clears the placeholder GroupLayout from initComponents and switches to BorderLayout, so
		// the single panel from VersionRecords fills the whole container.
		jPanelVersionHistoryContainer.removeAll();
		jPanelVersionHistoryContainer.setLayout(new BorderLayout());
		jPanelVersionHistoryContainer.add(versionRecords.newPanel());

		// populate tables
		initialiseDeviceSummary();
		// Both summaries read the project tree once, here, so they show the project as it is when
		// the panel is built.
		initialiseApplicationSummary();
		
		// Set-up version history button actions.
		jButtonAddVersion.addActionListener(this.actionListenerAddVersion);
		// The add and remove actions change the same VersionRecords object whose panel was just
		// placed in the container.
		jButtonRemoveVersion.addActionListener(this.actionListenerRemoveVersion);

		// Set button action for viewing project file open location in Explorer.
		jButtonOpenProjectFileLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Opens the project directory, not the project file, in the system's file browser.
				ENodeHelper.openExternalFile(rentaNixSettings.getProjectDirectory(), null);
			}
		});

		boolean userPermissionFAE = false;
		boolean userPermissionATOP = false;

		// Only the two superuser logins keep every tab. Tabs are added in the order discovery (0),
		// project settings (1), device summary (2), application summary (3). Index 2 is removed
		// before index 1 because removing 1 first would shift device summary down to 1, and the
		// second call would then remove application summary instead.
		if (!(eNodeProjectSettings.getUserLoggedIn().equals("FAE_Superuser"))
				&& !(eNodeProjectSettings.getUserLoggedIn().equals("ATOP_Superuser")))
		{
			jTabbedPane1.remove(2);
			jTabbedPane1.remove(1);
		}
		else {
			userPermissionFAE = eNodeProjectSettings.getUserLoggedIn().equals("FAE_Superuser");
			userPermissionATOP = eNodeProjectSettings.getUserLoggedIn().equals("ATOP_Superuser");
		}
		
		// Set here, after initComponents, because nothing earlier in the constructor uses it.
		this.eNodeMain = eNodeMain;
		
		// Fills the device table from tope's current device list. Because tope is static, devices
		// found by an earlier panel show up straight away.
		updateTable();
		// Pressing a row selects it and turns on the device-specific buttons. Every toolbar action
		// depends on that selection through currentSelectNo.
		this.jTableDevice.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				java.awt.Point p = e.getPoint();
				int rowNumber = jTableDevice.rowAtPoint(p);
				jTableDevice.setRowSelectionInterval(rowNumber, rowNumber);

				enableToolbarButton(true);
			}
		});
		// Each toolbar button calls a private method that reads the current selection when it
		// runs.
		jButtonDiscovery.addActionListener(e -> {
            Discovery();
        });
		jButtonLocate.addActionListener(e -> {
			Locate();
		});
		jButtonConfig.addActionListener(e -> {
			Config();
		});
		jButtonOpenWeb.addActionListener(e -> {
			OpenWeb();
		});
		jButtonFUpgrade.addActionListener(e -> {
			FWUpgrade();
		});

		jButtonReboot.addActionListener(e -> {
			Reboot();
		});

		// The popup menu item and the toolbar button both start the same load-from-device flow.
		jMenuItemLoadProject.addActionListener(e -> {
			loadProjectFromDevice();
		});

		jButtonLoadProject.addActionListener(e -> {
			loadProjectFromDevice();
		});
		
		// Refresh rebuilds the NIC list. The combo then selects its first entry, so the stored
		// index is reset to 0 to match. The discovery server is restarted on the new address only
		// when at least one interface was found.
		jButtonRefresh.addActionListener(e -> {
			getNIC();
			ENodeMain.NICIndexHistory = 0;
			if (jComboBoxNIC.getItemCount() > 0){
				ENodeMain.tope.setNICIP(NICList.get(jComboBoxNIC.getSelectedIndex()));
				resetUDPServer();
			}
		});

		// Records the chosen index and passes that interface's IPv4 address to tope. A change
		// fires a DESELECTED event and then a SELECTED one, so the server is restarted only on
		// SELECTED, which gives one restart per change. Events fired while getNIC runs are ignored
		// through the flag.
		jComboBoxNIC.addItemListener(new java.awt.event.ItemListener() {
		    @Override
		    public void itemStateChanged(java.awt.event.ItemEvent e) {
		    	if (jComboBoxNIC.getItemCount() > 0 && !isgettingNIC){
		    		ENodeMain.NICIndexHistory = jComboBoxNIC.getSelectedIndex();
		    		ENodeMain.tope.setNICIP(NICList.get(jComboBoxNIC.getSelectedIndex()));
		    		if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
		    			resetUDPServer();
		        	}
	    		}
		    }
		});
		
		// Adds the selected discovered device to the project as a module.
		jButtonAddDevice.addActionListener(e -> {
			AddDeviceToProject();
		});

		// Created here, after the combo listener was registered. This is fine because getNIC
		// raises the flag before touching the combo, so the listener never reads the list while it
		// is being filled.
		this.NICList = new ArrayList<String>();
		getNIC();
		// Restores the interface chosen in an earlier panel only if that index still exists. For
		// example, a stored index of 2 with only 2 interfaces fails 2 > 2 and keeps the first
		// entry. Setting a different index fires the combo listener, which records it and restarts
		// the server.
		if (jComboBoxNIC.getItemCount() > ENodeMain.NICIndexHistory){
			jComboBoxNIC.setSelectedIndex(ENodeMain.NICIndexHistory);
		}
		
		// With no usable IPv4 interface, tope is given 0.0.0.0. Otherwise the list is non-empty
		// and the combo has a selected item, so the index is valid.
		if (!NICList.isEmpty()){
			ENodeMain.tope.setNICIP(NICList.get(jComboBoxNIC.getSelectedIndex()));
		}
		else{
			ENodeMain.tope.setNICIP("0.0.0.0");
		}

		// Column order stays as designed in all three tables.
		disableTableDrag();
		
		// The UDP server calls this when its device list changes, and the table is rebuilt from
		// tope's list.
		changeListener = () -> {
			updateTable();
		};

		// Starts the discovery server on a background thread only when no receive socket exists
		// yet, so later panels reuse the running server. The error message blames the failure on
		// another running instance holding discovery.
		if (Tope.recevieSocket == null){
			new Thread(() -> {
				try {
					ENodeMain.tope.UDPServerStart();
				} catch (Throwable e) {
					ENodeLogger.generateErrorMessageAndLog(parentWindow, "The discovery function only works in one of the eNode running on this system.",
							java.util.logging.Level.SEVERE, e);
				}
			}).start();
		}

		// Registers this panel's listener with the current server, so table updates go to the
		// newest panel.
		ENodeMain.tope.getUDPServer().setOnDeviceListChangeListener(changeListener);		
	}
	
	/**
	 * Restarts the UDP discovery server on the selected NIC.
	 */
	private void resetUDPServer(){
		// The restart runs off the calling thread. The listener is set again after the start so
		// that the server returned afterwards reports list changes to this panel.
		new Thread(() -> {											
			try {
				ENodeMain.tope.UDPServerStart();
				ENodeMain.tope.getUDPServer().setOnDeviceListChangeListener(changeListener);
			} catch (Throwable ee) {
				ENodeLogger.generateErrorMessageAndLog(parentWindow, "The discovery function only works in one of the eNode running on this system.",
						java.util.logging.Level.SEVERE, ee);
			}
		}).start();
	}
	
	private void disableTableDrag(){
		jTableDevice.getTableHeader().setReorderingAllowed(false);
		jTableApplicationSummary.getTableHeader().setReorderingAllowed(false);
		jTableDeviceSummary.getTableHeader().setReorderingAllowed(false);
	}
	
	/**
	 * Fills the combo box and NICList together. Each interface contributes at most its first
	 * address that is site-local, not loopback and contains no colon, which keeps IPv4 only. The
	 * combo shows "display name-address"; the list holds just the address. If the interfaces
	 * cannot be listed, the combo is left empty, and the finally block always lowers the flag.
	 */
	private void getNIC(){
		try {
			isgettingNIC = true; // flag to avoid event happen while getting NIC list.
			
			NICList.clear();
			jComboBoxNIC.removeAllItems();
			Enumeration<NetworkInterface> nets;
			nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
				List<InetAddress> addresses = Collections.list(inetAddresses);
				// support only ipv4
				for (InetAddress inetAddress : addresses) {
					if (inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress()){
						if (inetAddress.getHostAddress().indexOf(":") == -1){
							jComboBoxNIC.addItem(netint.getDisplayName() + "-" + inetAddress.getHostAddress());
							NICList.add(inetAddress.getHostAddress());
							// The break keeps one entry per interface, so combo index i and
							// NICList index i always describe the same address.
							break;
						}
					}		
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		finally {
			isgettingNIC = false;
		}
		
	}
	
	/**
	 * Maps the selected view row to an index in tope's device list. The table can be sorted, so
	 * the view row is first converted to a model row, and the "No" cell there is read and reduced
	 * by one. For example, the device at list index 2 shows No 3; if a sort places it in view row
	 * 0, the model row is 2, No is 3, and the method returns 2. A row must be selected before this
	 * is called.
	 */
	private int currentSelectNo() {
		int viewRow = jTableDevice.getSelectedRow();
		int mViewRow = jTableDevice.convertRowIndexToModel(viewRow);
		int viewColumn = 0;
		int mViewColumn = jTableDevice.convertColumnIndexToModel(viewColumn);
		int No = Integer.parseInt(jTableDevice.getModel().getValueAt(mViewRow, mViewColumn).toString());
		return No - 1;
	}
	
	/**
	 * Makes sure the server reports to this panel, then sends an invite. The buttons are turned
	 * off because the old selection may no longer match the list. The table is redrawn now, and
	 * further replies arrive through changeListener.
	 */
	private void Discovery(){
		try {
			ENodeMain.tope.getUDPServer().setOnDeviceListChangeListener(changeListener);// Listen to event to update the table
																							
			enableToolbarButton(false);
			ENodeMain.tope.invite();
			updateTable();

		} catch (Throwable t) {
			ENodeLogger.generateErrorMessageAndLog(parentWindow, t.toString(), Level.SEVERE, t);
		}		
	}
	
	/**
	 * Sends a locate request to the selected device, by its list index.
	 */
	private void Locate(){
		try {
			ENodeMain.tope.locate(currentSelectNo());
		} catch (Throwable t) {
			ENodeLogger.generateErrorMessageAndLog(parentWindow, t.toString(), Level.SEVERE, t);
		}		
	}
	
	/**
	 * The dialog's results are read from static fields of its class once setVisible returns.
	 * currentSelectNo is called again for the config and remove calls. Both happen before
	 * updateTable, so the selection still points at the same row. Rebuilding the table first would
	 * clear the selection that currentSelectNo reads.
	 */
	private void Config(){
		try {
			new ENodeGUIConfigSettings(parentWindow,true, ENodeMain.tope,ENodeMain.tope.getDevice().get(currentSelectNo())).setVisible(true);

			if (ENodeGUIConfigSettings.OKflag){
				boolean dhcp = ENodeGUIConfigSettings.dhcp;
				String ip = ENodeGUIConfigSettings.IP;
				String mask = ENodeGUIConfigSettings.subnetMask;
				String gateway = ENodeGUIConfigSettings.gateway;
				String hostname = ENodeGUIConfigSettings.hostname;

				String name = ENodeGUIConfigSettings.name;
				String password = ENodeGUIConfigSettings.password;

				ENodeMain.tope.config(currentSelectNo(), name, password, dhcp, ip, mask, gateway, hostname);
				// The reconfigured device is dropped from the local list and the table is rebuilt.
				// Nothing is selected afterwards, so the buttons are turned off.
				ENodeMain.tope.getDevice().remove(currentSelectNo());
				updateTable();
				enableToolbarButton(false);
			}

		} catch (Throwable t) {
			ENodeLogger.generateErrorMessageAndLog(parentWindow, t.toString(), Level.SEVERE, t);
		}
	}

	/**
	 * Opens the selected device's web page through tope.
	 */
	private void OpenWeb(){
		try {
			ENodeMain.tope.openWeb(currentSelectNo());
		} catch (Throwable t) {
			ENodeLogger.generateErrorMessageAndLog(parentWindow, t.toString(), Level.SEVERE, t);
		}
	}

	/**
	 * Passes the selected index and the main object to the upgrade dialog. Unlike the other
	 * actions, any error thrown here is not caught in this method.
	 */
	private void FWUpgrade(){	
		new ENodeGUIFWUpgrade(parentWindow, true,ENodeMain.tope,currentSelectNo(),eNodeMain).setVisible(true);
	}

	/**
	 * Asks for a name and password in an authorisation dialog for the selected device. Only when
	 * its Okflag is set does the reboot go out. The device is then removed from the list, the
	 * table rebuilt and the buttons turned off, in the same order as in Config.
	 */
	private void Reboot(){
		try {
			Device temp =  ENodeMain.tope.devices.get(currentSelectNo());

			ENodeGUIAuthorize eNodeGUIAuthorize = new ENodeGUIAuthorize(parentWindow,true,temp);
			eNodeGUIAuthorize.setVisible(true);

			if (eNodeGUIAuthorize.Okflag){
				ENodeMain.tope.reboot(currentSelectNo(),eNodeGUIAuthorize.name,eNodeGUIAuthorize.password);
				ENodeMain.tope.getDevice().remove(currentSelectNo());
				updateTable();
				enableToolbarButton(false);
			}
		} catch (Throwable t) {
			ENodeLogger.generateErrorMessageAndLog(parentWindow, t.toString(), Level.SEVERE, t);
		}		
	}
	
	/**
	 * Covers every button that needs a selected device. Discovery and refresh are left alone
	 * because they work with no selection.
	 */
	private void enableToolbarButton(boolean bool){
		jButtonLoadProject.setEnabled(bool);
		jButtonLocate.setEnabled(bool);
		jButtonConfig.setEnabled(bool);
		jButtonReboot.setEnabled(bool);
		jButtonOpenWeb.setEnabled(bool);
		jButtonFUpgrade.setEnabled(bool);
		jButtonAddDevice.setEnabled(bool);		
	}
	
	/**
	 * Clears the model and adds one row per device in list order. The "No" column is numbered from
	 * 1 (list index + 1), which currentSelectNo reverses. An empty device list leaves the table
	 * empty.
	 */
	private void updateTable(){
		DefaultTableModel tableModel = (DefaultTableModel) jTableDevice.getModel();
		tableModel.setRowCount(0);
		int index = 0;
		for (final Device devices : ENodeMain.tope.getDevice()) {
			tableModel.addRow(new Object[] { 
					++index, devices.getModelName(), devices.getIP(), devices.getMAC(),
					devices.getHostName(), devices.getKernel(), devices.getAPInfo() });
		}
	}

	/**
	 * Opens a selector for the selected device, using a new ENodeMain built from the current one.
	 * The history browser is opened only when the selector returns device settings and its accept
	 * type is 1; any other outcome does nothing.
	 */
	private void loadProjectFromDevice(){		
		final ENodeMain dummyENodeMain = new ENodeMain(eNodeMain);
		Device tmpDevice = ENodeMain.tope.getDevice().get(currentSelectNo());

		ENodeGUIProjectHistoryBrowserSelector eNodeGUIProjectHistoryBrowserSelector = new ENodeGUIProjectHistoryBrowserSelector(
				parentWindow, dummyENodeMain, eNodeMain.eNodeModuleLoadingManager, tmpDevice);

		eNodeGUIProjectHistoryBrowserSelector.setVisible(true);

		if (eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse() != null && eNodeGUIProjectHistoryBrowserSelector.getAcceptType() == 1) {
			eNodeMain.openProjectHistoryBrowser(parentWindow, 
					eNodeGUIProjectHistoryBrowserSelector.getDeviceSettingsToBrowse(), tmpDevice);
		}
	}

	/**
	 * Uses the model name up to its first hyphen, or the whole name if there is none. For example,
	 * "M100-2S" becomes "M100". This is matched against enabled device module names, and the first
	 * match is created and added to the default ADH group at the device's IP. If nothing matches,
	 * an error dialog is shown instead.
	 */
	private void AddDeviceToProject(){
		// If it's a module, remove the luggage.
		String deviceName;
		int nIndex = ENodeMain.tope.getDevice().get(currentSelectNo()).getModelName().indexOf("-");
		if (nIndex == -1 ){
			deviceName =  ENodeMain.tope.getDevice().get(currentSelectNo()).getModelName();
		}else{
			deviceName = ENodeMain.tope.getDevice().get(currentSelectNo()).getModelName().substring(0, nIndex);
		}
		
		String ipAddress = ENodeMain.tope.getDevice().get(currentSelectNo()).getIP();
		for (ENodeModuleJARReference jarRef : eNodeMain.eNodeModuleLoadingManager.getEnabledDeviceReferences()) {
			String localModule = jarRef.getENodeModuleInformation().getModuleID().getModuleName();
			if (deviceName.equals(localModule)){
				IENodeModule eNodeModule = jarRef.newUninitialisedInstance();
				eNodeMain.addModuleToProject(null, eNodeModule,
						eNodeADHGroupManager.getDefaultADHGroup(), false, true, ipAddress);
				
				// add protocol from model
				String supportProtocols = ENodeMain.tope.getDevice().get(currentSelectNo()).getAPInfo();
				// The third space-separated token of the AP info lists protocols. Parenthesised
				// runs of digits, dots and hyphens are removed before splitting on hyphens, so
				// that version text does not split a name. For example, "P1AB(1.0)-P2CD(2-1)"
				// becomes "P1AB-P2CD" and then two names.
				String[] ApInfoSplit = supportProtocols.split(" ");
				if (ApInfoSplit.length > 2)
				{
					String[] supportProtocol = ApInfoSplit[2].replaceAll("\\([0-9.-]+\\)", "").split("-");
					ArrayList<String> supportProtocolList = new ArrayList<String>();
					for (String tmp : supportProtocol)
					{
						// Only four-character tokens are kept, and each is looked up in the
						// resource bundle. ResourceBundle.getString throws
						// MissingResourceException for an unknown key.
						if (tmp.length() == 4)
						{
							supportProtocolList.add(eNodeBundle.getString(tmp));
						}
					}
					
					eNodeMain.addProtocol(supportProtocolList, eNodeModule);
				}
				// Returns after the first matching module, so the error dialog below appears only
				// when no enabled module matched.
				return;
			}
		}
		javax.swing.JOptionPane.showMessageDialog(null, "Not allow device type.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Re-lays out and repaints the container after a record is added or removed, so the version
	 * panel shows the change.
	 */
	private void repaintVersionHistory() {
		this.jPanelVersionHistoryContainer.validate();
		this.jPanelVersionHistoryContainer.repaint();
	}

	private final Action actionListenerAddVersion = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			eNodeProjectSettings.getVersionRecords().addRecord();
			repaintVersionHistory();
		}
	};

	/**
	 * Removes only the last record, only when there are at least two and the last holds no data,
	 * so at least one record always remains. For example, with 3 records, the record at index 2 is
	 * removed only if it is empty.
	 */
	private final Action actionListenerRemoveVersion = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			int size = eNodeProjectSettings.getVersionRecords().getRecords().size();
			if (size > 1) {
				final VersionRecords.SingleVersionRecord record = eNodeProjectSettings.getVersionRecords().getRecords()
						.get(size - 1);
				if (!record.hasData()) {
					eNodeProjectSettings.getVersionRecords().removeRecord(record);
				}
			}
			repaintVersionHistory();
		}
	};

	/**
	 * Lists every device node under the project tree's root, one row each. Column 0 holds the
	 * 0-based row number, unlike the 1-based device table. The next columns hold the concise tree
	 * location, the module name, and the counts of real and non-real data points. A zero count is
	 * stored as null, so for example 3 reals and 0 refs shows "3" and an empty cell.
	 */
	private void initialiseDeviceSummary() {
		// center numbers
		final javax.swing.JTable jTable = this.jTableDeviceSummary;
		final ENodeTableCellRenderer tableCellRenderer = new ENodeTableCellRenderer(Integer.class);
		tableCellRenderer.setHorizontalAlignment(javax.swing.JLabel.CENTER);
		// Integer cells are centred because the model reports the number columns as Integer.class.
		jTable.setDefaultRenderer(Integer.class, tableCellRenderer);
		final DefaultTableModel model = (DefaultTableModel) jTable.getModel();
		// Drops the four placeholder rows from initComponents before sizing the model to the node
		// count.
		model.setRowCount(0);

		final ENodeTreeNode rootTreeNode = (ENodeTreeNode) projectTree.getModel().getRoot();
		final ArrayList<ENodeTreeNode> treeNodeList = rootTreeNode.getDescendants(
				t -> t.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE, true);
		
		model.setRowCount(treeNodeList.size());
		
		for (int row = 0; row < treeNodeList.size(); row++) {
			int column = 0;
			final ENodeTreeNode treeNode = treeNodeList.get(row);
			final IENodeModule module = treeNode.getENodeModule();
			
			final Collection<AENodeDataPoint> dataPoints = module.getDataPoints();
			final ArrayList<AENodeDataPoint> dataPointsReals = new ArrayList();
			final ArrayList<AENodeDataPoint> dataPointsRefs = new ArrayList();
			for (AENodeDataPoint point : dataPoints)
			{
				if (point.isRealPoint()) 
				{
					dataPointsReals.add(point);
				}
				else
				{
					dataPointsRefs.add(point);
				}
			}
			final int nReals = dataPointsReals.size();
			final int nRefs = dataPointsRefs.size();
			
			model.setValueAt(row, row, column++);
			model.setValueAt(treeNode.getTreeLocationStringConcise(), row, column++);
			model.setValueAt(module.getENodeModuleInformation().getModuleID().getModuleName(), row, column++);
			model.setValueAt(nReals == 0 ? null : nReals, row, column++);
			model.setValueAt(nRefs == 0 ? null : nRefs, row, column++);
		}
	}
	
	/**
	 * Same layout and counting as the device summary, but built from ADH application nodes instead
	 * of device nodes.
	 */
	private void initialiseApplicationSummary() {
		// center numbers
		final javax.swing.JTable jTable = this.jTableApplicationSummary;
		final ENodeTableCellRenderer tableCellRenderer = new ENodeTableCellRenderer(Integer.class);
		tableCellRenderer.setHorizontalAlignment(javax.swing.JLabel.CENTER);
		jTable.setDefaultRenderer(Integer.class, tableCellRenderer);
		final DefaultTableModel model = (DefaultTableModel) jTable.getModel();
		model.setRowCount(0);
		
		final ENodeTreeNode rootTreeNode = (ENodeTreeNode) projectTree.getModel().getRoot();
		final ArrayList<ENodeTreeNode> treeNodeList = rootTreeNode.getDescendants(
				t -> t.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION, true);
		
		model.setRowCount(treeNodeList.size());
		
		for (int row = 0; row < treeNodeList.size(); row++) {
			int column = 0;
			final ENodeTreeNode treeNode = treeNodeList.get(row);
			final IENodeModule module = treeNode.getENodeModule();
			
			final Collection<AENodeDataPoint> dataPoints = module.getDataPoints();
			final ArrayList<AENodeDataPoint> dataPointsReals = new ArrayList();
			final ArrayList<AENodeDataPoint> dataPointsRefs = new ArrayList();
			for (AENodeDataPoint point : dataPoints)
			{
				if (point.isRealPoint()) 
				{
					dataPointsReals.add(point);
				}
				else
				{
					dataPointsRefs.add(point);
				}
			}
			final int nReals = dataPointsReals.size();
			final int nRefs = dataPointsRefs.size();
			
			model.setValueAt(row, row, column++);
			model.setValueAt(treeNode.getTreeLocationStringConcise(), row, column++);
			model.setValueAt(module.getENodeModuleInformation().getModuleID().getModuleName(), row, column++);
			// Empty cells again stand for zero real or non-real data points.
			model.setValueAt(nReals == 0 ? null : nReals, row, column++);
			model.setValueAt(nRefs == 0 ? null : nRefs, row, column++);
		}
	}
		
	
	// Variables declaration - do not modify
    private ENodeProjectSettings eNodeProjectSettings;
    private javax.swing.JButton jButtonAddDevice;
    private javax.swing.JButton jButtonAddVersion;
    private javax.swing.JButton jButtonConfig;
    private javax.swing.JButton jButtonDiscovery;
    private javax.swing.JButton jButtonFUpgrade;
    private javax.swing.JButton jButtonLoadProject;
    private javax.swing.JButton jButtonLocate;
    private javax.swing.JButton jButtonOpenProjectFileLocation;
    private javax.swing.JButton jButtonOpenWeb;
    private javax.swing.JButton jButtonReboot;
    private javax.swing.JButton jButtonRefresh;
    private javax.swing.JButton jButtonRemoveVersion;
    private javax.swing.JComboBox<String> jComboBoxNIC;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelNIC;
    private javax.swing.JMenuItem jMenuItemLoadProject;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanelVersionHistoryAll;
    private javax.swing.JPanel jPanelVersionHistoryContainer;
    private javax.swing.JPopupMenu jPopupMenuDevice;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTableApplicationSummary;
    private javax.swing.JTable jTableDevice;
    private javax.swing.JTable jTableDeviceSummary;
    private javax.swing.JTextArea jTextAreaDescription;
    private javax.swing.JTextField jTextFieldAuthors;
    private javax.swing.JTextField jTextFieldProjectFileLocation;
    private javax.swing.JTextField jTextFieldProjectName;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

    // End of variables declaration                   
    private void initComponents() {
		eNodeProjectSettings = eNodeProjectSettings;
		// Collects the three text bindings. They take effect only when bind() is called at the end
		// of this method.
		bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

		jPopupMenuDevice = new javax.swing.JPopupMenu();
		jMenuItemLoadProject = new javax.swing.JMenuItem();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel6 = new javax.swing.JPanel();
		jButtonDiscovery = new javax.swing.JButton();
		jScrollPane4 = new javax.swing.JScrollPane();
		jTableDevice = new javax.swing.JTable();
		jButtonLocate = new javax.swing.JButton();
		jButtonConfig = new javax.swing.JButton();
		jButtonReboot = new javax.swing.JButton();
		jButtonOpenWeb = new javax.swing.JButton();
		jButtonFUpgrade = new javax.swing.JButton();
		jButtonLoadProject = new javax.swing.JButton();
		jButtonAddDevice = new javax.swing.JButton();
		jComboBoxNIC = new javax.swing.JComboBox<>();
		jLabelNIC = new javax.swing.JLabel();
		jButtonRefresh = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jTextFieldProjectName = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaDescription = new javax.swing.JTextArea();
		jLabel4 = new javax.swing.JLabel();
		jTextFieldAuthors = new javax.swing.JTextField();
		jLabel5 = new javax.swing.JLabel();
		jTextFieldProjectFileLocation = new javax.swing.JTextField();
		jPanelVersionHistoryAll = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		jButtonAddVersion = new javax.swing.JButton();
		jButtonRemoveVersion = new javax.swing.JButton();
		jPanelVersionHistoryContainer = new javax.swing.JPanel();
		jButtonOpenProjectFileLocation = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTableDeviceSummary = new javax.swing.JTable();
		jPanel3 = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		jTableApplicationSummary = new javax.swing.JTable();

		// Looks up an action named loadProjectFromDevice in the application framework's action map
		// for this class. The text set next replaces whatever text that action supplies.
		javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance().getContext()
				.getActionMap(ENodeProjectSettingsMainPanel.class, this);
		jMenuItemLoadProject.setAction(actionMap.get("loadProjectFromDevice"));
		ResourceBundle bundle = ResourceBundle.getBundle("rentaNix/resources/ENodeBundle");
		jMenuItemLoadProject
				.setText(bundle.getString("ENodeProjectSettingsMainPanel.jMenuItemLoadProject.text"));

		jPopupMenuDevice.add(jMenuItemLoadProject);

		// The panel uses BorderLayout, with the tabbed pane added at CENTER at the end of this
		// method.
		setPreferredSize(new java.awt.Dimension(942, 672));
		setLayout(new java.awt.BorderLayout());

		jButtonDiscovery
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/discovery.gif"))); // NOI18N
		jButtonDiscovery.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonDiscovery.text"));
		jButtonDiscovery.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonDiscovery.toolTipText"));

		// Sorting is on, which is why currentSelectNo converts view rows to model rows.
		jTableDevice.setAutoCreateRowSorter(true);
		jTableDevice.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"No", "Model", "IP Address", "MAC Address", "Host Name", "Kernel", "AP Information"
			}
		) {
			// Every device table cell is read-only; the table is changed only by updateTable.
			boolean[] canEdit = new boolean [] {
				false, false, false, false, false,false,false
			};

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jTableDevice.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane4.setViewportView(jTableDevice);
		if (jTableDevice.getColumnModel().getColumnCount() > 0) {
			jTableDevice.getColumnModel().getColumn(0).setPreferredWidth(30);
			jTableDevice.getColumnModel().getColumn(3).setPreferredWidth(100);
			jTableDevice.getColumnModel().getColumn(5).setPreferredWidth(40);
			jTableDevice.getColumnModel().getColumn(6).setPreferredWidth(400);
		}

		jButtonLocate
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/locate.gif"))); // NOI18N
		jButtonLocate.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonLocate.text"));
		jButtonLocate.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonLocate.toolTipText"));
		// Device buttons start disabled and are enabled when a row is pressed.
		jButtonLocate.setEnabled(false);

		jButtonConfig
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/config.gif"))); // NOI18N
		jButtonConfig.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonConfig.text"));
		jButtonConfig.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonConfig.toolTipText"));
		jButtonConfig.setEnabled(false);

		jButtonReboot
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/reboot.gif"))); // NOI18N
		jButtonReboot.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonReboot.text"));
		jButtonReboot.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonReboot.toolTipText"));
		jButtonReboot.setEnabled(false);

		jButtonOpenWeb
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/internet.gif"))); // NOI18N
		jButtonOpenWeb.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonOpenWeb.text"));
		jButtonOpenWeb.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonOpenWeb.toolTipText"));
		jButtonOpenWeb.setEnabled(false);

		jButtonFUpgrade.setIcon(new javax.swing.ImageIcon(
				getClass().getResource("/rentaNix/resources/groupfirmware.gif"))); // NOI18N
		jButtonFUpgrade.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonFUpgrade.text"));
		jButtonFUpgrade.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonFUpgrade.toolTipText"));
		jButtonFUpgrade.setEnabled(false);

		jButtonLoadProject.setIcon(new javax.swing.ImageIcon(
				getClass().getResource("/rentaNix/resources/downloadEDP.gif"))); // NOI18N
		jButtonLoadProject.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonLoadProject.text"));
		jButtonLoadProject.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonLoadProject.toolTipText"));
		jButtonLoadProject.setEnabled(false);

		jButtonAddDevice.setIcon(new javax.swing.ImageIcon(
				getClass().getResource("/rentaNix/resources/adddevice.png"))); // NOI18N
		jButtonAddDevice.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonAddDevice.text"));
		jButtonAddDevice.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonAddDevice.toolTipText"));
		jButtonAddDevice.setActionCommand(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonAddDevice.actionCommand"));
		jButtonAddDevice.setEnabled(false);

		jLabelNIC.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
		jLabelNIC.setText(bundle.getString("ENodeProjectSettingsMainPanel.jLabelNIC.text"));

		jButtonRefresh
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/rentaNix/resources/refresh.png"))); // NOI18N
		jButtonRefresh.setText(bundle.getString("ENodeProjectSettingsMainPanel.jButtonRefresh.text"));
		jButtonRefresh.setToolTipText(
				bundle.getString("ENodeProjectSettingsMainPanel.jButtonRefresh.toolTipText"));

		// Lays out the discovery tab: the NIC row on top, the button row below it, and the device
		// table filling the rest.
		javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addGap(6, 6, 6)
				.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane4)
					.addGroup(jPanel6Layout.createSequentialGroup()
						.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
							.addGroup(jPanel6Layout.createSequentialGroup()
								.addComponent(jButtonDiscovery)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonLoadProject)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonLocate)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonConfig)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonOpenWeb)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonFUpgrade)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonReboot))
							.addGroup(jPanel6Layout.createSequentialGroup()
								.addComponent(jLabelNIC)
								.addGap(11, 11, 11)
								.addComponent(jComboBoxNIC, 0, 401, Short.MAX_VALUE)))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jButtonRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(jButtonAddDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(432, Short.MAX_VALUE))))
		);
		jPanel6Layout.setVerticalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxNIC, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(jLabelNIC, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(jButtonLocate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonLoadProject, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonDiscovery, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonConfig, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonOpenWeb, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonFUpgrade, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonReboot, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonAddDevice, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE))
		);

		// Tab index 0; the constructor keeps this tab for every login.
		jTabbedPane1.addTab(bundle.getString("ENodeProjectSettingsMainPanel.jPanel6.TabConstraints.tabTitle"),
				jPanel6);

		// <editor-fold defaultstate="collapsed" desc="Project Settings Panel">
		jLabel2.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jLabel2.text"));

		// READ_WRITE binding: editing the field updates the settings' name, and changes to the
		// name update the field.
		org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(
				org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, eNodeProjectSettings,
				org.jdesktop.beansbinding.ELProperty.create("${name}"), jTextFieldProjectName,
				org.jdesktop.beansbinding.BeanProperty.create("text"));
		bindingGroup.addBinding(binding);

		jLabel3.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jLabel3.text"));

		jTextAreaDescription.setColumns(20);
		jTextAreaDescription.setRows(5);
		binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(
				org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, eNodeProjectSettings,
				org.jdesktop.beansbinding.ELProperty.create("${description}"), jTextAreaDescription,
				org.jdesktop.beansbinding.BeanProperty.create("text"));
		bindingGroup.addBinding(binding);
		jScrollPane1.setViewportView(jTextAreaDescription);

		jLabel4.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jLabel4.text"));

		binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(
				org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, eNodeProjectSettings,
				org.jdesktop.beansbinding.ELProperty.create("${authors}"), jTextFieldAuthors,
				org.jdesktop.beansbinding.BeanProperty.create("text"));
		bindingGroup.addBinding(binding);

		jLabel5.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jLabel5.text"));

		// The file location is shown for reading only; it is set from the active project file in
		// the constructor.
		jTextFieldProjectFileLocation.setEditable(false);
		jTextFieldProjectFileLocation.setMaximumSize(new java.awt.Dimension(1500, 2147483647));

		jPanelVersionHistoryAll.setBorder(javax.swing.BorderFactory.createTitledBorder(
				eNodeBundle.getString("ENodeProjectSettingsMainPanel.jPanelVersionHistoryAll.border.title"))); // NOI18N



		jButtonAddVersion.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jButtonAddVersion.text"));

		jButtonRemoveVersion.setText(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jButtonRemoveVersion.text"));

		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(jButtonAddVersion)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonRemoveVersion)
						.addContainerGap(271, Short.MAX_VALUE)));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel4Layout.createSequentialGroup().addContainerGap().addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonAddVersion).addComponent(jButtonRemoveVersion)).addContainerGap(-1, Short.MAX_VALUE)));

		// This colour shows only while the container is empty, because the constructor replaces
		// its contents.
		jPanelVersionHistoryContainer.setBackground(new java.awt.Color(153, 255, 255));

		javax.swing.GroupLayout jPanelVersionHistoryContainerLayout = new javax.swing.GroupLayout(
				jPanelVersionHistoryContainer);
		jPanelVersionHistoryContainer.setLayout(jPanelVersionHistoryContainerLayout);
		jPanelVersionHistoryContainerLayout.setHorizontalGroup(jPanelVersionHistoryContainerLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
		jPanelVersionHistoryContainerLayout.setVerticalGroup(jPanelVersionHistoryContainerLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));

		javax.swing.GroupLayout jPanelVersionHistoryAllLayout = new javax.swing.GroupLayout(jPanelVersionHistoryAll);
		jPanelVersionHistoryAll.setLayout(jPanelVersionHistoryAllLayout);
		jPanelVersionHistoryAllLayout.setHorizontalGroup(jPanelVersionHistoryAllLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanelVersionHistoryContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		jPanelVersionHistoryAllLayout
				.setVerticalGroup(jPanelVersionHistoryAllLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelVersionHistoryAllLayout.createSequentialGroup().addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanelVersionHistoryContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		jButtonOpenProjectFileLocation.setIcon(IconHandler.FolderOpen.newSize(16, 16));
		jButtonOpenProjectFileLocation.setText(
				eNodeBundle.getString("ENodeProjectSettingsMainPanel.jButtonOpenProjectFileLocation.text"));
		jButtonOpenProjectFileLocation
				.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel2).addComponent(jLabel3).addComponent(jLabel4).addComponent(jLabel5))
						.addGap(11, 11, 11)
						.addComponent(jButtonOpenProjectFileLocation, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(jTextFieldProjectName)
								.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE).addComponent(jTextFieldAuthors)
								.addComponent(jTextFieldProjectFileLocation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(18, 18, 18).addComponent(jPanelVersionHistoryAll, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addContainerGap()
						.addGroup(
								jPanel1Layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jPanelVersionHistoryAll, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(jPanel1Layout
												.createSequentialGroup()
												.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(
														jTextFieldProjectName,
														javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabel3)
														.addComponent(jScrollPane1,
																javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jTextFieldAuthors, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel4))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(jPanel1Layout
														.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
														.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(jTextFieldProjectFileLocation,
																		javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
																.addComponent(jLabel5))
														.addComponent(jButtonOpenProjectFileLocation, javax.swing.GroupLayout.PREFERRED_SIZE, 20,
																javax.swing.GroupLayout.PREFERRED_SIZE))
												.addGap(0, 430, Short.MAX_VALUE)))
						.addContainerGap()));

		// Tab index 1, removed by the constructor for logins other than the two superusers.
		jTabbedPane1.addTab(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jPanel1.TabConstraints.tabTitle"),
				jPanel1);
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Device Summary Panel">

		jTableDeviceSummary.setAutoCreateRowSorter(true);
		// The four placeholder rows are dropped when initialiseDeviceSummary resets the row count.
		jTableDeviceSummary.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null, null }, { null, null, null, null, null },
						{ null, null, null, null, null }, { null, null, null, null, null } },
				new String[] { "#", "Location", "Module", "Data Point Reals", "Data Point Refs" }) {
			// Integer columns pick up the centred renderer and sort as numbers rather than as
			// text.
			Class[] types = new Class[] { java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class,
					java.lang.Integer.class, java.lang.Integer.class };
			boolean[] canEdit = new boolean[] { false, false, false, false, false };

			@Override
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jScrollPane2.setViewportView(jTableDeviceSummary);
		if (jTableDeviceSummary.getColumnModel().getColumnCount() > 0) {
			jTableDeviceSummary.getColumnModel().getColumn(0).setPreferredWidth(30);
			jTableDeviceSummary.getColumnModel().getColumn(1).setPreferredWidth(500);
		}

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 918, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
				.addContainerGap())
		);

		// Tab index 2, also removed for logins other than the two superusers.
		jTabbedPane1.addTab(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jPanel2.TabConstraints.tabTitle"),
				jPanel2);
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Application Summary Panel">

		jTableApplicationSummary.setAutoCreateRowSorter(true);
		// Same columns and types as the device summary model, filled by
		// initialiseApplicationSummary.
		jTableApplicationSummary.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null, null }, { null, null, null, null, null },
						{ null, null, null, null, null }, { null, null, null, null, null } },
				new String[] { "#", "Location", "Module", "Data Point Reals", "Data Point Refs" }) {
			Class[] types = new Class[] { java.lang.Integer.class, java.lang.Object.class, java.lang.Object.class,
					java.lang.Integer.class, java.lang.Integer.class };
			boolean[] canEdit = new boolean[] { false, false, false, false, false };

			@Override
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jScrollPane3.setViewportView(jTableApplicationSummary);
		if (jTableApplicationSummary.getColumnModel().getColumnCount() > 0) {
			jTableApplicationSummary.getColumnModel().getColumn(0).setPreferredWidth(30);
			jTableApplicationSummary.getColumnModel().getColumn(1).setPreferredWidth(500);
		}

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 918, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
				.addContainerGap())
		);

		// Tab index 3; after the removals for ordinary logins it becomes index 1.
		jTabbedPane1.addTab(eNodeBundle.getString("ENodeProjectSettingsMainPanel.jPanel3.TabConstraints.tabTitle"),
				jPanel3);
		// </editor-fold>

		add(jTabbedPane1, java.awt.BorderLayout.CENTER);

		// Activates all three bindings at once, copying the settings values into the text fields.
		// This must come after every binding has been added.
		bindingGroup.bind();
	}
}
