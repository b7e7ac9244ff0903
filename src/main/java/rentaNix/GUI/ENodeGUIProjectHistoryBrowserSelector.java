package rentaNix.GUI;

import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleJARReference;
import rentaNix.main.ENodeModuleLoadingManager;

import enode.common.comport.ENodeEthernet;
import enode.common.generic.ENodeHelper;
import enode.common.generic.JIpTextField;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeFtpLoginInformation;
import enode.common.interfac.IENodeModule;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tope.Device;

/**
 * Chooses the device whose stored projects are browsed (File &gt; Load Project From Device, and Load Project of a
 * discovered device): its device type (one of the enabled device modules), its IP address and its FTP login.
 * <p>
 * The device is built as a module of the given dummy {@link ENodeMain}, so that it has device settings of its
 * own. After the dialog has closed, {@link #getAcceptType()} is 1 when the user chose to browse, and
 * {@link #getDeviceSettingsToBrowse()} then gives the settings of that device (IP address of its FTP channel and
 * FTP login), ready for {@code ENodeMain.openProjectHistoryBrowser(...)}.
 */
public class ENodeGUIProjectHistoryBrowserSelector extends JDialog
{
    /** Accept type when the dialog was closed without choosing. */
    private static final int ACCEPT_TYPE_CANCEL = 0;

    /** Accept type when the user chose to browse the device's projects. */
    private static final int ACCEPT_TYPE_BROWSE = 1;

    /**
     * Field initialisers run before the constructor body, so the bundle is ready for
     * initComponents.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ENodeMain dummyENodeMain;

    /** The enabled device modules, in the order of the device type combo box. */
    private final ArrayList<ENodeModuleJARReference> deviceReferences;

    /** The settings of the devices already built in the dummy project, by device type. */
    private final Map<ENodeModuleJARReference, ENodeDeviceSettings> createdDeviceSettings = new HashMap<>();

    private ENodeDeviceSettings deviceSettingsToBrowse = null;
    private int acceptType = ACCEPT_TYPE_CANCEL;

    /**
     * Creates the device selector.
     *
     * @param parent                    the window to show over
     * @param dummyENodeMain            a dummy copy of the main application ({@code new ENodeMain(eNodeMain)}) that
     *                                  receives the chosen device
     * @param eNodeModuleLoadingManager gives the enabled device modules
     * @param device                    a discovered device whose type and IP address are preselected, or null
     */
    public ENodeGUIProjectHistoryBrowserSelector(Frame parent, ENodeMain dummyENodeMain,
            ENodeModuleLoadingManager eNodeModuleLoadingManager, Device device)
    {
        // The dialog is modal. getAcceptType and getDeviceSettingsToBrowse are meant to be read
        // after setVisible(true) returns.
        super(parent, true);
        this.dummyENodeMain = dummyENodeMain;
        // Combo box index i always stands for deviceReferences.get(i). Items are added only in the
        // constructor, so the two never drift apart.
        this.deviceReferences = eNodeModuleLoadingManager.getEnabledDeviceReferences();
        initComponents();

        int selectedIndex = -1;
        for (int index = 0; index < deviceReferences.size(); index++)
        {
            String moduleName = deviceReferences.get(index).getENodeModuleInformation().getModuleID().getModuleName();
            jComboBoxDeviceType.addItem(moduleName);
            // The first enabled module whose name starts the model name wins. If both "AB" and
            // "ABC" match, the one earlier in the list is chosen.
            if (selectedIndex < 0 && device != null && device.getModelName().startsWith(moduleName))
            {
                selectedIndex = index;
            }
        }
        // With no discovered device, or no matching type, the first type is preselected.
        selectedIndex = Math.max(selectedIndex, 0);

        // With no device types the combo box stays empty at index -1, so index 0 must not be used
        // and Browse stays disabled.
        if (deviceReferences.isEmpty())
        {
            jLabelMessage.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.noDeviceTypes.text"));
        }
        else
        {
            jComboBoxDeviceType.setSelectedIndex(selectedIndex);
            // The FTP login starts with the defaults of the device settings
            ENodeDeviceSettings settings = getDeviceSettings(deviceReferences.get(selectedIndex));
            // When the device could not be built, the fields keep their form defaults: empty login
            // and port 21.
            if (settings != null)
            {
                ENodeFtpLoginInformation login = settings.getFtpLoginInformation();
                jTextFieldUsername.setText(login.getUsername());
                jPasswordFieldPassword.setText(login.getPassword());
                // SpinnerNumberModel does not check bounds on setValue, so a stored port outside
                // 1..65535 is shown unchanged.
                jSpinnerPort.setValue(login.getPort());
            }
        }
        if (device != null)
        {
            jIpTextFieldIPAddress.setText(device.getIP());
        }

        // The listener is added after the initial IP text is set, so that setText fires no update.
        // The explicit call below sets the first state.
        jIpTextFieldIPAddress.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                updateBrowseEnabled();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                updateBrowseEnabled();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                updateBrowseEnabled();
            }
        });
        updateBrowseEnabled();

        jButtonBrowse.addActionListener(ae -> requestBrowse());
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Enter presses Browse only while it is enabled.
        getRootPane().setDefaultButton(jButtonBrowse);

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * @return The settings of the chosen device, or null when none was chosen
     */
    public ENodeDeviceSettings getDeviceSettingsToBrowse()
    {
        return deviceSettingsToBrowse;
    }

    /**
     * @return 1 when the user chose to browse the device's projects, 0 when the dialog was cancelled
     */
    public int getAcceptType()
    {
        return acceptType;
    }

    /**
     * Browsing needs a device type and a valid IP address.
     */
    private void updateBrowseEnabled()
    {
        // The index is -1 only when there are no device types, so changing the type needs no
        // update here.
        jButtonBrowse.setEnabled(jComboBoxDeviceType.getSelectedIndex() >= 0 && jIpTextFieldIPAddress.isValidIpAddress());
    }

    /**
     * The settings of a device of the given type in the dummy project; the device is built the first time.
     *
     * @return The settings, or null when the device could not be built (the failure has been reported)
     */
    private ENodeDeviceSettings getDeviceSettings(ENodeModuleJARReference reference)
    {
        // Cached settings mean that switching back to a type reuses its device instead of adding
        // another one to the dummy project.
        ENodeDeviceSettings settings = createdDeviceSettings.get(reference);
        if (settings == null)
        {
            IENodeModule module = reference.newUninitialisedInstance();
            // On failure nothing is cached, so the next call for this type tries to build the
            // device again and logs again.
            if (dummyENodeMain.addModuleToProject(null, module, null, false, true, null))
            {
                settings = dummyENodeMain.getEDPInformation().getENodeDeviceSettings(module);
                createdDeviceSettings.put(reference, settings);
            }
            else
            {
                ENodeMain.LOGGER.log(Level.WARNING, "Could not build a device of type {0} to browse its projects",
                        reference.getENodeModuleInformation().getModuleID().getModuleName());
            }
        }
        return settings;
    }

    /**
     * Puts the entered IP address and FTP login into the settings of a device of the chosen type and closes.
     */
    private void requestBrowse()
    {
        // The index is never -1 here, because Browse is enabled only when a type is selected.
        ENodeDeviceSettings settings = getDeviceSettings(deviceReferences.get(jComboBoxDeviceType.getSelectedIndex()));
        if (settings == null)
        {
            // The dialog stays open and the accept type stays cancel, so the user can pick another
            // type or cancel.
            return;
        }

        ENodeFtpLoginInformation login = settings.getFtpLoginInformation();
        // The entered values replace whatever the settings held, including the defaults shown when
        // the dialog opened.
        login.setUsername(jTextFieldUsername.getText());
        login.setPassword(new String(jPasswordFieldPassword.getPassword()));
        // The spinner value is read as a Number because the model is not bound to one boxed type.
        login.setPort(((Number) jSpinnerPort.getValue()).intValue());

        ENodeEthernet ftpChannel = settings.getFtpEthernetChannel();
        if (ftpChannel == null)
        {
            // A device without Ethernet port: FTP goes through a custom channel
            ftpChannel = new ENodeEthernet();
            settings.setFtpEthernetChannel(ftpChannel);
        }
        // The text is a valid IP address, because Browse can only be pressed while
        // isValidIpAddress holds.
        ftpChannel.setIpAddress(jIpTextFieldIPAddress.getText());

        // Both results are set before dispose, because the caller reads them as soon as the modal
        // dialog returns.
        deviceSettingsToBrowse = settings;
        acceptType = ACCEPT_TYPE_BROWSE;
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelMessage = new JLabel();
        jLabelDeviceType = new JLabel();
        jComboBoxDeviceType = new JComboBox<>();
        jLabelIPAddress = new JLabel();
        jIpTextFieldIPAddress = new JIpTextField();
        jLabelUsername = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordFieldPassword = new JPasswordField();
        jLabelPort = new JLabel();
        jSpinnerPort = new JSpinner();
        jButtonBrowse = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.title")); // NOI18N
        setResizable(false);

        jLabelMessage.setName("jLabelMessage"); // NOI18N
        jLabelMessage.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelMessage.text")); // NOI18N

        jLabelDeviceType.setName("jLabelDeviceType"); // NOI18N
        jLabelDeviceType.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelDeviceType.text")); // NOI18N
        jLabelDeviceType.setLabelFor(jComboBoxDeviceType);

        jComboBoxDeviceType.setName("jComboBoxDeviceType"); // NOI18N

        jLabelIPAddress.setName("jLabelIPAddress"); // NOI18N
        jLabelIPAddress.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelIPAddress.text")); // NOI18N
        jLabelIPAddress.setLabelFor(jIpTextFieldIPAddress);

        jIpTextFieldIPAddress.setName("jIpTextFieldIPAddress"); // NOI18N

        jLabelUsername.setName("jLabelUsername"); // NOI18N
        jLabelUsername.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelUsername.text")); // NOI18N
        jLabelUsername.setLabelFor(jTextFieldUsername);

        jTextFieldUsername.setName("jTextFieldUsername"); // NOI18N
        jTextFieldUsername.setColumns(15);

        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jLabelPassword.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelPassword.text")); // NOI18N
        jLabelPassword.setLabelFor(jPasswordFieldPassword);

        jPasswordFieldPassword.setName("jPasswordFieldPassword"); // NOI18N
        jPasswordFieldPassword.setColumns(15);

        jLabelPort.setName("jLabelPort"); // NOI18N
        jLabelPort.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jLabelPort.text")); // NOI18N
        jLabelPort.setLabelFor(jSpinnerPort);

        jSpinnerPort.setName("jSpinnerPort"); // NOI18N
        // Default 21, the standard FTP port; the range 1..65535 covers all TCP ports.
        jSpinnerPort.setModel(new SpinnerNumberModel(21, 1, 65535, 1));
        // The "#" pattern shows ports without grouping separators, so 65535 is not shown as
        // "65,535".
        jSpinnerPort.setEditor(new JSpinner.NumberEditor(jSpinnerPort, "#"));

        jButtonBrowse.setName("jButtonBrowse"); // NOI18N
        jButtonBrowse.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jButtonBrowse.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowserSelector.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDeviceType)
                            .addComponent(jLabelIPAddress)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPassword)
                            .addComponent(jLabelPort))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxDeviceType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jIpTextFieldIPAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldUsername, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPasswordFieldPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSpinnerPort, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonBrowse)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Browse and Cancel get the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonBrowse, jButtonCancel);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDeviceType)
                    .addComponent(jComboBoxDeviceType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelIPAddress)
                    .addComponent(jIpTextFieldIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPort)
                    .addComponent(jSpinnerPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonBrowse)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonBrowse;
    private JButton jButtonCancel;
    private JComboBox<String> jComboBoxDeviceType;
    private JIpTextField jIpTextFieldIPAddress;
    private JLabel jLabelDeviceType;
    private JLabel jLabelIPAddress;
    private JLabel jLabelMessage;
    private JLabel jLabelPassword;
    private JLabel jLabelPort;
    private JLabel jLabelUsername;
    private JPasswordField jPasswordFieldPassword;
    private JSpinner jSpinnerPort;
    private JTextField jTextFieldUsername;
    // End of variables declaration
}
