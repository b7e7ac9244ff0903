/*
 * Dialog for choosing a .dld firmware file, ticking devices taken from the Tope device list, and
 * upgrading the ticked ones one after another. The constructor builds the components, fills the
 * table with the starting row ticked, and wires listeners so the Upgrade button is enabled only
 * while the path contains ".dld" and at least one row is ticked. Pressing Upgrade locks the
 * controls and starts checkDevice's worker thread, which calls Upgrade for each ticked row and
 * then polls upgradeFlag until that device's own thread clears it. Upgrade's thread runs the
 * FWUpgrade steps connect, login, transfer and end, and reports each step in jLabelMessage. While
 * upgradeFlag is true, both the close button and Cancel refuse to dispose the dialog.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import tope.FWUpgrade;
import tope.Tope;

public class ENodeGUIFWUpgrade extends javax.swing.JDialog {

	/**
	 * Set on the chooser each time it is opened, so only files with the dld extension are listed.
	 */
	public javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(
			"dld", "dld");
	/**
	 * Volatile because Upgrade's thread writes it while checkDevice's polling thread and the close
	 * and Cancel handlers on the event thread read it. It stays true from the call to Upgrade
	 * until that thread's finally block.
	 */
	public volatile boolean upgradeFlag = false;
	public Tope tope;
	public ArrayList deviceList;
	/**
	 * Session for the device currently being upgraded; Upgrade's thread sets it and resets it to
	 * null when it ends.
	 */
	FWUpgrade fWUpgrade;
	/**
	 * Row ticked when the table is first filled; it must be a valid row of tope.getDevice(), or
	 * setValueAt in updateTable throws.
	 */
	public int selectIndex;
	private final ENodeMain eNodeMain;
	private Frame parentWindow = null;
	/**
	 * Indexed by Upgrade's textIndex when a step throws: 0 connect, 1 login, 2 transfer, 3 end.
	 */
	public String[] failText;

	/** Creates the firmware upgrade dialog. */
	public ENodeGUIFWUpgrade(final Frame parent, final boolean modal, final Tope tope, final int selectIndex,
			final ENodeMain eNodeMain) {
		super(parent, modal);
		// Must run first, because every listener added below refers to components created here.
		initComponents();

		// initialize class variable 
		initFailText();
		this.tope = tope;
		this.eNodeMain = eNodeMain;
		this.selectIndex = selectIndex;
		parentWindow = parent;

		// enable the upgrade button once a .dld file is chosen and a device is checked
		jTextFieldFirmwareLocation.addCaretListener(new CaretListener() {

			// fileCheck is recomputed on every caret move, and the test only looks for ".dld"
			// anywhere in the text. This listener can only turn the button on; the table listener
			// below is where it is turned off again.
			@Override
			public void caretUpdate(final CaretEvent e) {
				// Default setting is false
				fileCheck = false;

				// Path must name a .dld file
				if (jTextFieldFirmwareLocation.getText().indexOf(".dld") != -1) {
					fileCheck = true;
					if (!checkIsNoSelect()) {
						jButtonUpgrade.setEnabled(true);
					}
				}
			}

		});

		// Replaces the DISPOSE_ON_CLOSE set in initComponents, so closing goes through the window
		// listener below; this only works because it comes after initComponents.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(final java.awt.event.WindowEvent evt) {
				if (upgradeFlag) {
					javax.swing.JOptionPane.showMessageDialog(null, "Firmware is upgrading, can't be canceled!",
							"Alarm", javax.swing.JOptionPane.WARNING_MESSAGE);
				} else {
					dispose();
				}
			}
		});

		jButtonLoadFromFile.addActionListener(loadFromFileListener);

		// Locking the table, path button and both action buttons keeps the ticked rows and the
		// file fixed while checkDevice walks them. When the run ends, only Cancel is enabled
		// again.
		jButtonUpgrade.addActionListener((final java.awt.event.ActionEvent e) -> {
			jTableDevice.setEnabled(false);
			jButtonCancel.setEnabled(false);
			jButtonUpgrade.setEnabled(false);
			jButtonLoadFromFile.setEnabled(false);
			checkDevice();
		});

		jButtonCancel.addActionListener(cancelListener);
		// Rows are added before the model listener is registered below, so filling the table does
		// not enable Upgrade; a file still has to be chosen.
		updateTable();

		// set progress bar animation cycle time
		javax.swing.UIManager.put("ProgressBar.cycleTime", new Integer(6000));

		// if table changed, button enable
		jTableDevice.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(final TableModelEvent e) {
				// Upgrade is enabled only when some row is ticked and fileCheck is true, whichever
				// of the two changed.
				if (!checkIsNoSelect() && fileCheck) {
					jButtonUpgrade.setEnabled(true);
				} else {
					jButtonUpgrade.setEnabled(false);
				}
			}
		});

		// Rows are read by column index 0, 1 and 2 through JTable.getValueAt, which uses view
		// order, so moving columns would make those reads return the wrong values.
		jTableDevice.getTableHeader().setReorderingAllowed(false);
	}

	// Returns true when no device row is checked
	private boolean checkIsNoSelect() {
		// An empty table returns true. A cell counts as ticked only when its text is "true",
		// ignoring case.
		for (int i = 0; i < jTableDevice.getRowCount(); i++) {
			if (Boolean.valueOf(jTableDevice.getValueAt(i, 0).toString())) {
				return false;
			}
		}
		return true;
	}

	private void initFailText() {
		failText = new String[] { "Connect fail.", "Login fail.", "Transfer fail.", "Upgrade fail." };
	}

	/**
	 * Each device becomes the row {false, model name, IP}, and then the selectIndex row is ticked.
	 * For example, with three devices and selectIndex 1, only the second row starts ticked.
	 */
	private void updateTable() {
		final DefaultTableModel model = (DefaultTableModel) jTableDevice.getModel();
		tope.getDevice()
				.forEach(devices -> model
						.addRow(new Object[] { false, devices.getModelName(), devices.getIP() }));
		model.setValueAt(true, selectIndex, 0);
	}

	/**
	 * Only an approved, non-empty choice replaces the path; cancelling the chooser keeps the
	 * previous text.
	 */
	private final ActionListener loadFromFileListener = (final java.awt.event.ActionEvent e) -> {
		this.jFileChooser.setFileFilter(filter);
		final int returnVal = this.jFileChooser.showDialog(this.jTextFieldFirmwareLocation, null);
		if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
			File filePath = null;
			filePath = this.jFileChooser.getSelectedFile();
			if (filePath != null && !filePath.getPath().equals("")) {
				this.jTextFieldFirmwareLocation.setText(filePath.getPath());
			}
		}
	};

	/**
	 * Runs on its own thread so the event thread stays free to repaint. Upgrades are sequential:
	 * with rows 0 and 2 ticked, it upgrades row 0, waits in one-second steps until upgradeFlag is
	 * false, then upgrades row 2. An interrupt is ignored and polling continues.
	 */
	private void checkDevice() {
		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < jTableDevice.getRowCount(); i++) {
					if (Boolean.valueOf(jTableDevice.getValueAt(i, 0).toString())) {
						Upgrade(jTableDevice.getValueAt(i, 1).toString(), jTableDevice.getValueAt(i, 2).toString());
						while (upgradeFlag) {
							try {
								sleep(1000);
							} catch (final InterruptedException e) {
							}
						}
					}
				}
				jButtonCancel.setEnabled(true);
			}
		}.start();
	}

	/**
	 * upgradeFlag is set before the thread starts, so checkDevice's wait loop sees it true at once
	 * and does not move on to the next row before this thread has run.
	 */
	private void Upgrade(final String modelName, final String IP) {
		upgradeFlag = true;
		new Thread() {

			// Counts the steps that have succeeded and selects the failText entry if one throws.
			// For example, an exception inside upgradeTransfer leaves it at 2, so "Transfer fail."
			// is shown; an exception from tope.FWUpgrade leaves it at 0, so "Connect fail." is
			// shown.
			int textIndex = 0;

			@Override
			public void run() {
				try {
					fWUpgrade = tope.FWUpgrade(jTextFieldFirmwareLocation.getText(), IP);
					jLabelDevice.setText(modelName + "(" + IP + ") ");
					jProgressBarUpgrade.setIndeterminate(true);
					jLabelMessage.setText("Connect device...");
					// Each step runs only if the one before it returned true; the first false sets
					// the matching failure text and skips the rest.
					if (fWUpgrade.upgradeConnect(55950)) {
						sleep(500);
						jLabelMessage.setText("Login device...");
						textIndex++;
						if (fWUpgrade.upgradeLogin()) {
							sleep(500);
							jLabelMessage.setText("Transfering firmware data...");
							textIndex++;
							if (fWUpgrade.upgradeTransfer()) {
								jLabelMessage.setText("Erasing and upgrading device. This may take several minutes.");
								textIndex++;
								if (fWUpgrade.upgradeEnd()) {
									jLabelMessage.setText("Device firmware upgrade finish.");
								} else {
									jLabelMessage.setText("Upgrade fail.");
								}
							} else {
								jLabelMessage.setText("Transfer fail.");
							}
						} else {
							jLabelMessage.setText("Login fail.");
						}
					} else {
						jLabelMessage.setText("Connect fail.");
					}
					// Keeps the final message visible for two seconds before the flag clears and
					// the next device's thread overwrites the labels.
					sleep(2000);
				} catch (final Throwable throwable) {
					ENodeLogger.generateErrorMessageAndLog(parentWindow, throwable.toString(), Level.SEVERE, throwable);
					jLabelMessage.setText(failText[textIndex]);
				} finally {
					fWUpgrade = null;
					upgradeFlag = false;
					jProgressBarUpgrade.setIndeterminate(false);
					jProgressBarUpgrade.setValue(100);
				}
			}
		}.start();
	}

	/**
	 * Same guard as closing the window: while a device is upgrading the dialog stays open and a
	 * warning is shown.
	 */
	private final ActionListener cancelListener = (final java.awt.event.ActionEvent e) -> {
		if (upgradeFlag) {
			javax.swing.JOptionPane.showMessageDialog(null, "Firmware is upgrading, can't be canceled!", "Alarm",
					javax.swing.JOptionPane.WARNING_MESSAGE);
		} else {
			dispose();
		}
	};

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {

		jFileChooser = new JFileChooser();
		jSeparator1 = new JSeparator();
		jLabelMessage = new JLabel();
		jTextFieldFirmwareLocation = new JTextField();
		jButtonLoadFromFile = new JButton();
		jProgressBarUpgrade = new JProgressBar();
		jButtonCancel = new JButton();
		jButtonUpgrade = new JButton();
		jScrollPane1 = new JScrollPane();
		jTableDevice = new JTable();
		jLabelTips = new JLabel();
		jLabelDevice = new JLabel();

		jFileChooser.setAcceptAllFileFilterUsed(false);
		jFileChooser.setName("jFileChooser"); // NOI18N

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Firmware Upgrade");
		setLocationByPlatform(true);
		setResizable(false);

		jSeparator1.setName("jSeparator1"); // NOI18N

		jLabelMessage.setText("Select device to upgrade.");
		jLabelMessage.setName("jLabelMessage"); // NOI18N

		jTextFieldFirmwareLocation.setEnabled(false);
		jTextFieldFirmwareLocation.setName("jTextFieldFirmwareLocation"); // NOI18N

		jButtonLoadFromFile.setText("...");
		jButtonLoadFromFile.setName("jButtonLoadFromFile"); // NOI18N

		jProgressBarUpgrade.setName("jProgressBarUpgrade"); // NOI18N

		jButtonCancel.setText("Cancel");
		jButtonCancel.setName("jButtonCancel"); // NOI18N

		jButtonUpgrade.setText("Upgrade");
		jButtonUpgrade.setEnabled(false);
		jButtonUpgrade.setName("jButtonUpgrade"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// Column 0 holds Booleans, so it is drawn and edited as a check box; name and IP cells
		// cannot be edited.
		jTableDevice.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "", "Device name", "IP" }) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class[] types = new Class[] { Boolean.class, Object.class, Object.class };
			boolean[] canEdit = new boolean[] { true, false, false };

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public Class getColumnClass(final int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(final int rowIndex, final int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableDevice.setName(""); // NOI18N
		// Row selection only affects highlighting; the check boxes in column 0 decide which
		// devices are upgraded.
		jTableDevice.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane1.setViewportView(jTableDevice);
		if (jTableDevice.getColumnModel().getColumnCount() > 0) {
			jTableDevice.getColumnModel().getColumn(0).setPreferredWidth(30);
			jTableDevice.getColumnModel().getColumn(1).setPreferredWidth(200);
		}

		jLabelTips.setText("Firmware file:");
		jLabelTips.setName("jLabelTips"); // NOI18N

		jLabelDevice.setText("Device information ...");
		jLabelDevice.setName("jLabelDevice"); // NOI18N

		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jSeparator1)
						.addComponent(jProgressBarUpgrade, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup().addComponent(jTextFieldFirmwareLocation)
								.addGap(15, 15, 15).addComponent(jButtonLoadFromFile))
						.addComponent(jScrollPane1)
						.addGroup(layout
								.createSequentialGroup()
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(jLabelTips).addComponent(jLabelMessage)
												.addComponent(jLabelDevice))
								.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(jButtonUpgrade)
										.addGap(12, 12, 12).addComponent(jButtonCancel)))
						.addContainerGap()));
		// From top to bottom: device label, message, table, separator, file label, path row,
		// progress bar, buttons.
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup()
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jLabelDevice)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelMessage)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 115,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelTips)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jTextFieldFirmwareLocation, javax.swing.GroupLayout.PREFERRED_SIZE,
												27,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonLoadFromFile))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jProgressBarUpgrade, javax.swing.GroupLayout.PREFERRED_SIZE, 20,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonUpgrade).addComponent(jButtonCancel))
								.addContainerGap()));

		pack();
	}

	// Variables declaration - do not modify
	public javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonLoadFromFile;
	public javax.swing.JButton jButtonUpgrade;
	private javax.swing.JFileChooser jFileChooser;
	private javax.swing.JLabel jLabelDevice;
	public javax.swing.JLabel jLabelMessage;
	private javax.swing.JLabel jLabelTips;
	public javax.swing.JProgressBar jProgressBarUpgrade;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTable jTableDevice;
	public javax.swing.JTextField jTextFieldFirmwareLocation;
	/**
	 * Written by the caret listener and read by the table listener; it is true only while the path
	 * text contains ".dld".
	 */
	public boolean fileCheck = false;
	// End of variables declaration
}
