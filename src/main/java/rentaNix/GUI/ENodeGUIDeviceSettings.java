/*
 * Edits one device's settings in a modal dialog whose tabs cover general values, network channels
 * and ports, timing and time-sync sources, and FTP. The constructor notes the FTP values,
 * initialises the embedded FTP panel, fills the spinners and combo boxes from the device's tree
 * node, and then loads the current values into them. OK copies every field back into the shared
 * settings object through applySettings and disposes the dialog. Closing the window instead writes
 * the noted FTP values back, because the FTP panel changes the settings object while the user
 * edits. The fill step must run before the load step, since loading selects items that filling
 * creates.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeMain;
import rentaNix.user.ENodeUserManager;

import enode.common.comport.ENodeEthernet;
import enode.common.generic.ENodeHelper;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeFtpLoginInformation;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The settings of one device that go into its configuration files: name, description, device ID, CFE type, LED,
 * the Ethernet channels of the ADH and the external traffic, the device's ports, timeouts, time-sync sources and
 * the FTP login (in the embedded {@link ENodeGUIFTPSettingsPanel}).
 * <p>
 * The dialog is modal. OK applies the changes; Cancel, Escape or closing the window discard them (the FTP panel
 * writes its values at once, so they are put back).
 */
public class ENodeGUIDeviceSettings extends JDialog
{
    /** Number of time-sync sources the device configuration holds. */
    private static final int TIME_SYNC_SOURCE_COUNT = 3;

    /**
     * Labels, tab titles, the window title pattern and the "None" texts all come from this bundle.
     * A missing key makes getString throw while the dialog is being built.
     */
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * The one settings object the dialog reads in showSettings, writes in applySettings and rolls
     * back in restoreFtpSettings. The FTP panel gets the same object, so its edits land here at
     * once.
     */
    private final ENodeDeviceSettings eNodeDeviceSettings;
    /**
     * Its text fills the window title, and its descendants supply the Ethernet ports and the ADH
     * applications offered in the combo boxes.
     */
    private final ENodeTreeNode deviceTreeNode;

    /**
     * Filled in setUpFields with boxes 1, 2 and 3 in that order. Index i of this array matches
     * index i of the time-sync source list in both showSettings and applySettings.
     */
    private JComboBox<ModuleComboBoxItem>[] timeSyncSourceComboBoxes;

    // The FTP values when the dialog opened, put back when the changes are discarded
    private String initialFtpUsername;
    /**
     * Noted together with the username, base directory and port by rememberFtpSettings.
     */
    private String initialFtpPassword;
    private String initialFtpBaseDirectory;
    private int initialFtpPort;
    /**
     * The channel object itself is noted, not a copy of it. restoreFtpSettings puts this same
     * object back and resets its IP address, which covers edits the FTP panel makes directly on
     * the channel.
     */
    private ENodeEthernet initialFtpEthernetChannel;
    /**
     * Null whenever the noted channel is null. restoreFtpSettings only writes it back onto a
     * non-null channel.
     */
    private String initialFtpEthernetIpAddress;

    /**
     * Creates the settings dialog of a device.
     *
     * @param parent              the main window
     * @param eNodeDeviceSettings the device's settings
     * @param eNodeUserManager    the user manager (for the FTP panel)
     * @param deviceTreeNode      the device's tree node; its Ethernet ports and ADH applications are offered
     */
    public ENodeGUIDeviceSettings(Frame parent, ENodeDeviceSettings eNodeDeviceSettings, ENodeUserManager eNodeUserManager,
            ENodeTreeNode deviceTreeNode)
    {
        // Because the dialog is modal, setVisible(true) on it blocks the caller until the dialog
        // is disposed. After that the caller can read the settings object.
        super(parent, true);
        this.eNodeDeviceSettings = eNodeDeviceSettings;
        this.deviceTreeNode = deviceTreeNode;
        // Creates every component. The field references are null until this runs, so every step
        // below must come after it.
        initComponents();

        // The device's tree node text fills the argument of the title pattern taken from the
        // bundle.
        setTitle(MessageFormat.format(eNodeBundle.getString("ENodeGUIDeviceSettings.title"), deviceTreeNode.getText()));
        // The snapshot is taken before the FTP panel is initialised. That way it holds the FTP
        // values as they were before the panel had any chance to change them.
        rememberFtpSettings();
        eNodeGUIFTPSettingsPanel.initialise(eNodeDeviceSettings, deviceTreeNode, eNodeUserManager);

        // Must run before showSettings. showSettings sets spinner values into the models installed
        // here and selects items in the combo boxes filled here.
        setUpFields();
        showSettings();

        // OK writes the non-FTP fields and then disposes the dialog. dispose() does not fire
        // windowClosing, so the FTP values the panel has already written are kept.
        jButtonOK.addActionListener(ae ->
        {
            applySettings();
            dispose();
        });
        // windowClosing fires when the user closes the window. With DISPOSE_ON_CLOSE the dialog is
        // disposed after the listener has run, so the FTP values are put back first.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // The only place the FTP snapshot is written back. The OK path never reaches it.
                restoreFtpSettings();
            }
        });
        // Cancel and Escape close the dialog through the helper and never call applySettings, so
        // none of the non-FTP fields are written.
        ENodeHelper.addCloseOperation(jButtonCancel, this);
        ENodeHelper.addEscapeCloseOperation(this);
        // Pressing Enter in any field triggers OK, which applies the changes.
        getRootPane().setDefaultButton(jButtonOK);

        // Sizes the window to its content first, so that setLocationRelativeTo centres the final
        // size over the parent. This position replaces the platform placement set in
        // initComponents.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Puts the number models on the spinners and fills the combo boxes.
     */
    @SuppressWarnings("unchecked")
    private void setUpFields()
    {
        // Every spinner gets its model from the helper before showSettings sets any value. The
        // three timeout spinners pass 100 where all the others pass 1.
        ENodeHelper.setSpinnerModelValues(jSpinnerDeviceID, 1, 65535, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerCFEType, 0, 255, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerLED, 0, 255, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerCFEStartupTime, 0, Integer.MAX_VALUE, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerMaxDatabaseMessages, 0, Integer.MAX_VALUE, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerCommandPort, 1, 65535, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerConsumerPort, 1, 65535, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerStatusPort, 1, 65535, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerDatabasePort, 1, 65535, 1, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerCommandTimeout, 0, Integer.MAX_VALUE, 100, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerCommandArbitrationTimeout, 0, Integer.MAX_VALUE, 100, true, true).reinstall();
        ENodeHelper.setSpinnerModelValues(jSpinnerTimeSyncArbitrationTimeout, 0, Integer.MAX_VALUE, 100, true, true).reinstall();

        // Only descendants whose communication port is an ENodeEthernet pass the filter. This is
        // what makes the cast in convertList hold. Both channel boxes are built from this one list
        // of items.
        ArrayList<EthernetComboBoxItem> ports = EthernetComboBoxItem.convertList(deviceTreeNode.getDescendants(
                treeNode -> treeNode.getENodeCommunicationPort() instanceof ENodeEthernet, false));
        // The ADH box always offers "None". It also lists every port, plus the current channel if
        // it is not among them.
        jComboBoxAdhEthernetChannel.setModel(new DefaultComboBoxModel<>(
                channelChoices(ports, eNodeDeviceSettings.getAdhEthernetChannel(), true).toArray(new EthernetComboBoxItem[0])));
        // The external box offers "None" only when no channel is set or the device has no Ethernet
        // ports. Otherwise the user must pick a port or keep the current channel.
        jComboBoxExternalEthernetChannel.setModel(new DefaultComboBoxModel<>(
                channelChoices(ports, eNodeDeviceSettings.getExternalEthernetChannel(), false).toArray(new EthernetComboBoxItem[0])));

        // "None" goes first and carries a null module. A box whose selection stays on this item
        // adds nothing to the source list in applySettings.
        ArrayList<ModuleComboBoxItem> applications = new ArrayList<>();
        applications.add(new ModuleComboBoxItem(null, eNodeBundle.getString("ENodeGUIDeviceSettings.timeSyncSourceNone.text")));
        // The applications follow in the order getDescendants returns them. Each item keeps the
        // module object, which selectModule compares by identity.
        for (ENodeTreeNode treeNode : deviceTreeNode.getDescendants(
                node -> node.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_ADH_APPLICATION, false))
        {
            applications.add(new ModuleComboBoxItem(treeNode.getENodeModule(), treeNode.getText()));
        }
        // A generic array cannot be created directly, which is why the method carries
        // @SuppressWarnings("unchecked"). The order 1, 2, 3 fixes which box shows which index of
        // the source list.
        timeSyncSourceComboBoxes = new JComboBox[] {jComboBoxTimeSyncSource1, jComboBoxTimeSyncSource2, jComboBoxTimeSyncSource3};
        for (JComboBox<ModuleComboBoxItem> comboBox : timeSyncSourceComboBoxes)
        {
            // Each box gets its own model over the same items. Selections in one box therefore do
            // not affect the others.
            comboBox.setModel(new DefaultComboBoxModel<>(applications.toArray(new ModuleComboBoxItem[0])));
        }
    }

    /**
     * The choices of an Ethernet channel combo box: "None" (if allowed, or if there is nothing else), the
     * device's Ethernet ports, and the channel now set when it is none of them.
     */
    private ArrayList<EthernetComboBoxItem> channelChoices(ArrayList<EthernetComboBoxItem> ports, ENodeEthernet current,
            boolean allowNone)
    {
        // Example: ports [A, B], current C not among them, allowNone false gives [A, B, C]. The
        // same ports with current null give [None, A, B]. No ports and current null give [None].
        ArrayList<EthernetComboBoxItem> choices = new ArrayList<>();
        // "None" is still added when no channel is set or there are no ports, even if allowNone is
        // false. This keeps a matching item for a null channel, so selectChannel always finds one.
        if (allowNone || current == null || ports.isEmpty())
        {
            // The item carries a null channel and shows the bundle text for "None".
            choices.add(new EthernetComboBoxItem(null, eNodeBundle.getString("downloadEthernetNone")));
        }
        choices.addAll(ports);
        // getComboBoxItemFor compares by identity. A current channel that is not one of the
        // device's port objects gets an extra item of its own, so the value now set can still be
        // shown and kept.
        if (current != null && EthernetComboBoxItem.getComboBoxItemFor(ports, current) == null)
        {
            // The extra item has no fixed text. Its label therefore comes from toString, which
            // shows only the IP address for a channel not under a parent tree node.
            choices.add(new EthernetComboBoxItem(current));
        }
        return choices;
    }

    /**
     * Shows the current settings.
     */
    private void showSettings()
    {
        jTextFieldName.setText(eNodeDeviceSettings.getName());
        jTextFieldDescription.setText(eNodeDeviceSettings.getDescription());
        jSpinnerDeviceID.setValue(eNodeDeviceSettings.getDeviceID());
        jSpinnerCFEType.setValue(eNodeDeviceSettings.getCFEType());
        jSpinnerLED.setValue(eNodeDeviceSettings.getLED());
        jSpinnerCFEStartupTime.setValue(eNodeDeviceSettings.getCFEStartupTime());
        jSpinnerMaxDatabaseMessages.setValue(eNodeDeviceSettings.getMaxDatabaseMessages());

        // channelChoices has always added an item for the channel now set, so this finds a match.
        // The same holds for the external channel below.
        selectChannel(jComboBoxAdhEthernetChannel, eNodeDeviceSettings.getAdhEthernetChannel());
        selectChannel(jComboBoxExternalEthernetChannel, eNodeDeviceSettings.getExternalEthernetChannel());
        jSpinnerCommandPort.setValue(eNodeDeviceSettings.getCommandPort());
        jSpinnerConsumerPort.setValue(eNodeDeviceSettings.getConsumerPort());
        jSpinnerStatusPort.setValue(eNodeDeviceSettings.getStatusPort());
        jSpinnerDatabasePort.setValue(eNodeDeviceSettings.getDatabasePort());

        jSpinnerCommandTimeout.setValue(eNodeDeviceSettings.getCommandTimeout());
        jSpinnerCommandArbitrationTimeout.setValue(eNodeDeviceSettings.getCommandArbitrationTimeout());
        jSpinnerTimeSyncArbitrationTimeout.setValue(eNodeDeviceSettings.getTimeSyncArbitrationTimeout());
        // Example: sources [X] gives box 1 X, box 2 None, box 3 None. Only the first three sources
        // are shown; any further ones have no box.
        ArrayList<IENodeModule> timeSyncSources = eNodeDeviceSettings.getTimeSyncSources();
        for (int i = 0; i < TIME_SYNC_SOURCE_COUNT; i++)
        {
            // A missing index passes null, which selects the "None" item because that item's
            // module is null.
            selectModule(timeSyncSourceComboBoxes[i], i < timeSyncSources.size() ? timeSyncSources.get(i) : null);
        }
        jCheckBoxTimeSyncUTC.setSelected(eNodeDeviceSettings.getTimeSyncUTC());
    }

    /**
     * Selects the first item whose channel is the same object as the one given; null matches the
     * "None" item. If nothing matches, the selection stays where the model put it, on the first
     * item.
     */
    private static void selectChannel(JComboBox<EthernetComboBoxItem> comboBox, ENodeEthernet channel)
    {
        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            // Identity comparison: an equal but separate channel object does not match.
            if (comboBox.getItemAt(i).eNodeEthernet == channel)
            {
                comboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Works like selectChannel, for modules. A module that is not among the device's ADH
     * applications finds no item, so the box stays on its first item, "None".
     */
    private static void selectModule(JComboBox<ModuleComboBoxItem> comboBox, IENodeModule module)
    {
        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            // Identity comparison, as in selectChannel.
            if (comboBox.getItemAt(i).module == module)
            {
                comboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Writes the values shown into the device settings (the FTP panel has written its values already).
     */
    private void applySettings()
    {
        eNodeDeviceSettings.setName(jTextFieldName.getText());
        eNodeDeviceSettings.setDescription(jTextFieldDescription.getText());
        // The spinner models hold Numbers, so intValue converts each value to int before it is
        // stored.
        eNodeDeviceSettings.setDeviceID(intValue(jSpinnerDeviceID));
        eNodeDeviceSettings.setCFEType(intValue(jSpinnerCFEType));
        eNodeDeviceSettings.setLED(intValue(jSpinnerLED));
        eNodeDeviceSettings.setCFEStartupTime(intValue(jSpinnerCFEStartupTime));
        eNodeDeviceSettings.setMaxDatabaseMessages(intValue(jSpinnerMaxDatabaseMessages));

        // Stores the channel object of the selected item, which is null for "None".
        eNodeDeviceSettings.setAdhEthernetChannel(selectedChannel(jComboBoxAdhEthernetChannel));
        eNodeDeviceSettings.setExternalEthernetChannel(selectedChannel(jComboBoxExternalEthernetChannel));
        eNodeDeviceSettings.setCommandPort(intValue(jSpinnerCommandPort));
        eNodeDeviceSettings.setConsumerPort(intValue(jSpinnerConsumerPort));
        eNodeDeviceSettings.setStatusPort(intValue(jSpinnerStatusPort));
        eNodeDeviceSettings.setDatabasePort(intValue(jSpinnerDatabasePort));

        eNodeDeviceSettings.setCommandTimeout(intValue(jSpinnerCommandTimeout));
        eNodeDeviceSettings.setCommandArbitrationTimeout(intValue(jSpinnerCommandArbitrationTimeout));
        eNodeDeviceSettings.setTimeSyncArbitrationTimeout(intValue(jSpinnerTimeSyncArbitrationTimeout));
        // The list returned by getTimeSyncSources is cleared and refilled from the three boxes in
        // order.
        ArrayList<IENodeModule> timeSyncSources = eNodeDeviceSettings.getTimeSyncSources();
        timeSyncSources.clear();
        for (JComboBox<ModuleComboBoxItem> comboBox : timeSyncSourceComboBoxes)
        {
            // Every item in these boxes is a ModuleComboBoxItem, so the cast holds. A box always
            // has a selection here, because its model selected the first item when it was built.
            IENodeModule module = ((ModuleComboBoxItem) comboBox.getSelectedItem()).module;
            // "None" is skipped and each module is added once, in box order. Example: X, None, X
            // gives [X]; None, Y, X gives [Y, X], with Y moving up to first.
            if (module != null && !timeSyncSources.contains(module))
            {
                timeSyncSources.add(module);
            }
        }
        eNodeDeviceSettings.setTimeSyncUTC(jCheckBoxTimeSyncUTC.isSelected());
    }

    /**
     * Returns null both for the "None" item and when nothing is selected.
     */
    private static ENodeEthernet selectedChannel(JComboBox<EthernetComboBoxItem> comboBox)
    {
        EthernetComboBoxItem item = (EthernetComboBoxItem) comboBox.getSelectedItem();
        return item == null ? null : item.eNodeEthernet;
    }

    /**
     * The spinner value is read as a Number and cut to int. The ranges set in setUpFields all fit
     * into an int.
     */
    private static int intValue(JSpinner spinner)
    {
        return ((Number) spinner.getValue()).intValue();
    }

    /**
     * Notes the FTP values, which the FTP panel changes as they are edited.
     */
    private void rememberFtpSettings()
    {
        // Reads the live login object. restoreFtpSettings later writes into this same object
        // rather than replacing it.
        ENodeFtpLoginInformation login = eNodeDeviceSettings.getFtpLoginInformation();
        initialFtpUsername = login.getUsername();
        initialFtpPassword = login.getPassword();
        initialFtpBaseDirectory = login.getBaseDirectory();
        initialFtpPort = login.getPort();
        initialFtpEthernetChannel = eNodeDeviceSettings.getFtpEthernetChannel();
        // The IP address is noted separately, because a later edit would change it on the very
        // channel object held in initialFtpEthernetChannel.
        initialFtpEthernetIpAddress = initialFtpEthernetChannel == null ? null : initialFtpEthernetChannel.getIpAddress();
    }

    /**
     * Puts back the FTP values noted when the dialog opened.
     */
    private void restoreFtpSettings()
    {
        // Fetches the login object again and overwrites its four fields one by one with the noted
        // values.
        ENodeFtpLoginInformation login = eNodeDeviceSettings.getFtpLoginInformation();
        login.setUsername(initialFtpUsername);
        login.setPassword(initialFtpPassword);
        login.setBaseDirectory(initialFtpBaseDirectory);
        login.setPort(initialFtpPort);
        // The noted channel is put back first, and only then is its IP address reset on that same
        // object.
        eNodeDeviceSettings.setFtpEthernetChannel(initialFtpEthernetChannel);
        // A null noted channel has no IP address to put back.
        if (initialFtpEthernetChannel != null)
        {
            initialFtpEthernetChannel.setIpAddress(initialFtpEthernetIpAddress);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jTabbedPane = new JTabbedPane();
        jPanelGeneral = new JPanel();
        jLabelName = new JLabel();
        jTextFieldName = new JTextField();
        jLabelDescription = new JLabel();
        jTextFieldDescription = new JTextField();
        jLabelDeviceID = new JLabel();
        jSpinnerDeviceID = new JSpinner();
        jLabelCFEType = new JLabel();
        jSpinnerCFEType = new JSpinner();
        jLabelLED = new JLabel();
        jSpinnerLED = new JSpinner();
        jLabelCFEStartupTime = new JLabel();
        jSpinnerCFEStartupTime = new JSpinner();
        jLabelMaxDatabaseMessages = new JLabel();
        jSpinnerMaxDatabaseMessages = new JSpinner();
        jPanelNetwork = new JPanel();
        jLabelAdhEthernetChannel = new JLabel();
        jComboBoxAdhEthernetChannel = new JComboBox<>();
        jLabelExternalEthernetChannel = new JLabel();
        jComboBoxExternalEthernetChannel = new JComboBox<>();
        jLabelCommandPort = new JLabel();
        jSpinnerCommandPort = new JSpinner();
        jLabelConsumerPort = new JLabel();
        jSpinnerConsumerPort = new JSpinner();
        jLabelStatusPort = new JLabel();
        jSpinnerStatusPort = new JSpinner();
        jLabelDatabasePort = new JLabel();
        jSpinnerDatabasePort = new JSpinner();
        jPanelTiming = new JPanel();
        jLabelCommandTimeout = new JLabel();
        jSpinnerCommandTimeout = new JSpinner();
        jLabelCommandArbitrationTimeout = new JLabel();
        jSpinnerCommandArbitrationTimeout = new JSpinner();
        jLabelTimeSyncArbitrationTimeout = new JLabel();
        jSpinnerTimeSyncArbitrationTimeout = new JSpinner();
        jLabelTimeSyncSource1 = new JLabel();
        jComboBoxTimeSyncSource1 = new JComboBox<>();
        jLabelTimeSyncSource2 = new JLabel();
        jComboBoxTimeSyncSource2 = new JComboBox<>();
        jLabelTimeSyncSource3 = new JLabel();
        jComboBoxTimeSyncSource3 = new JComboBox<>();
        jCheckBoxTimeSyncUTC = new JCheckBox();
        jPanelFTP = new JPanel();
        eNodeGUIFTPSettingsPanel = new ENodeGUIFTPSettingsPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Closing the window fires windowClosing, where the constructor's listener restores the
        // FTP values, and then disposes the dialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Only a starting position; the constructor later centres the dialog over its parent.
        setLocationByPlatform(true);

        jTabbedPane.setName("jTabbedPane"); // NOI18N

        // General
        jPanelGeneral.setName("jPanelGeneral"); // NOI18N

        jLabelName.setName("jLabelName"); // NOI18N
        jLabelName.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelName.text")); // NOI18N
        jLabelName.setLabelFor(jTextFieldName);

        jTextFieldName.setName("jTextFieldName"); // NOI18N
        // Sets the preferred width of the name field, which GroupLayout uses as its default size
        // before stretching it.
        jTextFieldName.setColumns(25);

        jLabelDescription.setName("jLabelDescription"); // NOI18N
        jLabelDescription.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelDescription.text")); // NOI18N
        jLabelDescription.setLabelFor(jTextFieldDescription);

        jTextFieldDescription.setName("jTextFieldDescription"); // NOI18N
        jTextFieldDescription.setColumns(25);

        jLabelDeviceID.setName("jLabelDeviceID"); // NOI18N
        jLabelDeviceID.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelDeviceID.text")); // NOI18N
        jLabelDeviceID.setLabelFor(jSpinnerDeviceID);

        jSpinnerDeviceID.setName("jSpinnerDeviceID"); // NOI18N

        jLabelCFEType.setName("jLabelCFEType"); // NOI18N
        jLabelCFEType.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelCFEType.text")); // NOI18N
        jLabelCFEType.setLabelFor(jSpinnerCFEType);

        jSpinnerCFEType.setName("jSpinnerCFEType"); // NOI18N

        jLabelLED.setName("jLabelLED"); // NOI18N
        jLabelLED.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelLED.text")); // NOI18N
        jLabelLED.setLabelFor(jSpinnerLED);

        jSpinnerLED.setName("jSpinnerLED"); // NOI18N

        jLabelCFEStartupTime.setName("jLabelCFEStartupTime"); // NOI18N
        jLabelCFEStartupTime.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelCFEStartupTime.text")); // NOI18N
        jLabelCFEStartupTime.setLabelFor(jSpinnerCFEStartupTime);

        jSpinnerCFEStartupTime.setName("jSpinnerCFEStartupTime"); // NOI18N

        jLabelMaxDatabaseMessages.setName("jLabelMaxDatabaseMessages"); // NOI18N
        jLabelMaxDatabaseMessages.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelMaxDatabaseMessages.text")); // NOI18N
        jLabelMaxDatabaseMessages.setLabelFor(jSpinnerMaxDatabaseMessages);

        jSpinnerMaxDatabaseMessages.setName("jSpinnerMaxDatabaseMessages"); // NOI18N

        // Labels form the left column and their fields the right column. Every row is aligned on
        // the text baseline.
        GroupLayout jPanelGeneralLayout = new GroupLayout(jPanelGeneral);
        jPanelGeneral.setLayout(jPanelGeneralLayout);
        // The name and description fields can stretch to the dialog's width. The spinners stay at
        // a fixed preferred width of 100.
        jPanelGeneralLayout.setHorizontalGroup(
            jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelName)
                    .addComponent(jLabelDescription)
                    .addComponent(jLabelDeviceID)
                    .addComponent(jLabelCFEType)
                    .addComponent(jLabelLED)
                    .addComponent(jLabelCFEStartupTime)
                    .addComponent(jLabelMaxDatabaseMessages))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextFieldDescription, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSpinnerDeviceID, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerCFEType, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerLED, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerCFEStartupTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerMaxDatabaseMessages, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // The trailing container gap may grow without limit, so extra height collects below the
        // last row instead of spreading between the rows.
        jPanelGeneralLayout.setVerticalGroup(
            jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDescription)
                    .addComponent(jTextFieldDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDeviceID)
                    .addComponent(jSpinnerDeviceID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCFEType)
                    .addComponent(jSpinnerCFEType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLED)
                    .addComponent(jSpinnerLED, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCFEStartupTime)
                    .addComponent(jSpinnerCFEStartupTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMaxDatabaseMessages)
                    .addComponent(jSpinnerMaxDatabaseMessages, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Tabs appear in the order they are added: General, Network, Timing and then FTP.
        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIDeviceSettings.jPanelGeneral.TabConstraints.tabTitle"), jPanelGeneral); // NOI18N

        // Network
        jPanelNetwork.setName("jPanelNetwork"); // NOI18N

        jLabelAdhEthernetChannel.setName("jLabelAdhEthernetChannel"); // NOI18N
        jLabelAdhEthernetChannel.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelAdhEthernetChannel.text")); // NOI18N
        jLabelAdhEthernetChannel.setLabelFor(jComboBoxAdhEthernetChannel);

        jComboBoxAdhEthernetChannel.setName("jComboBoxAdhEthernetChannel"); // NOI18N

        jLabelExternalEthernetChannel.setName("jLabelExternalEthernetChannel"); // NOI18N
        jLabelExternalEthernetChannel.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelExternalEthernetChannel.text")); // NOI18N
        jLabelExternalEthernetChannel.setLabelFor(jComboBoxExternalEthernetChannel);

        jComboBoxExternalEthernetChannel.setName("jComboBoxExternalEthernetChannel"); // NOI18N

        jLabelCommandPort.setName("jLabelCommandPort"); // NOI18N
        jLabelCommandPort.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelCommandPort.text")); // NOI18N
        jLabelCommandPort.setLabelFor(jSpinnerCommandPort);

        jSpinnerCommandPort.setName("jSpinnerCommandPort"); // NOI18N

        jLabelConsumerPort.setName("jLabelConsumerPort"); // NOI18N
        jLabelConsumerPort.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelConsumerPort.text")); // NOI18N
        jLabelConsumerPort.setLabelFor(jSpinnerConsumerPort);

        jSpinnerConsumerPort.setName("jSpinnerConsumerPort"); // NOI18N

        jLabelStatusPort.setName("jLabelStatusPort"); // NOI18N
        jLabelStatusPort.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelStatusPort.text")); // NOI18N
        jLabelStatusPort.setLabelFor(jSpinnerStatusPort);

        jSpinnerStatusPort.setName("jSpinnerStatusPort"); // NOI18N

        jLabelDatabasePort.setName("jLabelDatabasePort"); // NOI18N
        jLabelDatabasePort.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelDatabasePort.text")); // NOI18N
        jLabelDatabasePort.setLabelFor(jSpinnerDatabasePort);

        jSpinnerDatabasePort.setName("jSpinnerDatabasePort"); // NOI18N

        GroupLayout jPanelNetworkLayout = new GroupLayout(jPanelNetwork);
        jPanelNetwork.setLayout(jPanelNetworkLayout);
        // The channel combo boxes keep their preferred width, which depends on their longest item.
        // The port spinners stay at 100.
        jPanelNetworkLayout.setHorizontalGroup(
            jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNetworkLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelAdhEthernetChannel)
                    .addComponent(jLabelExternalEthernetChannel)
                    .addComponent(jLabelCommandPort)
                    .addComponent(jLabelConsumerPort)
                    .addComponent(jLabelStatusPort)
                    .addComponent(jLabelDatabasePort))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxAdhEthernetChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxExternalEthernetChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerCommandPort, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerConsumerPort, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerStatusPort, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerDatabasePort, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // An unrelated gap separates the two channel rows from the four port rows.
        jPanelNetworkLayout.setVerticalGroup(
            jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNetworkLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAdhEthernetChannel)
                    .addComponent(jComboBoxAdhEthernetChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelExternalEthernetChannel)
                    .addComponent(jComboBoxExternalEthernetChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCommandPort)
                    .addComponent(jSpinnerCommandPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelConsumerPort)
                    .addComponent(jSpinnerConsumerPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStatusPort)
                    .addComponent(jSpinnerStatusPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDatabasePort)
                    .addComponent(jSpinnerDatabasePort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The Network tab holds the channel boxes filled in setUpFields and the four port
        // spinners.
        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIDeviceSettings.jPanelNetwork.TabConstraints.tabTitle"), jPanelNetwork); // NOI18N

        // Timing and time synchronisation
        jPanelTiming.setName("jPanelTiming"); // NOI18N

        jLabelCommandTimeout.setName("jLabelCommandTimeout"); // NOI18N
        jLabelCommandTimeout.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelCommandTimeout.text")); // NOI18N
        jLabelCommandTimeout.setLabelFor(jSpinnerCommandTimeout);

        jSpinnerCommandTimeout.setName("jSpinnerCommandTimeout"); // NOI18N

        jLabelCommandArbitrationTimeout.setName("jLabelCommandArbitrationTimeout"); // NOI18N
        jLabelCommandArbitrationTimeout.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelCommandArbitrationTimeout.text")); // NOI18N
        jLabelCommandArbitrationTimeout.setLabelFor(jSpinnerCommandArbitrationTimeout);

        jSpinnerCommandArbitrationTimeout.setName("jSpinnerCommandArbitrationTimeout"); // NOI18N

        jLabelTimeSyncArbitrationTimeout.setName("jLabelTimeSyncArbitrationTimeout"); // NOI18N
        jLabelTimeSyncArbitrationTimeout.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelTimeSyncArbitrationTimeout.text")); // NOI18N
        jLabelTimeSyncArbitrationTimeout.setLabelFor(jSpinnerTimeSyncArbitrationTimeout);

        jSpinnerTimeSyncArbitrationTimeout.setName("jSpinnerTimeSyncArbitrationTimeout"); // NOI18N

        jLabelTimeSyncSource1.setName("jLabelTimeSyncSource1"); // NOI18N
        jLabelTimeSyncSource1.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelTimeSyncSource1.text")); // NOI18N
        jLabelTimeSyncSource1.setLabelFor(jComboBoxTimeSyncSource1);

        jComboBoxTimeSyncSource1.setName("jComboBoxTimeSyncSource1"); // NOI18N

        jLabelTimeSyncSource2.setName("jLabelTimeSyncSource2"); // NOI18N
        jLabelTimeSyncSource2.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelTimeSyncSource2.text")); // NOI18N
        jLabelTimeSyncSource2.setLabelFor(jComboBoxTimeSyncSource2);

        jComboBoxTimeSyncSource2.setName("jComboBoxTimeSyncSource2"); // NOI18N

        jLabelTimeSyncSource3.setName("jLabelTimeSyncSource3"); // NOI18N
        jLabelTimeSyncSource3.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jLabelTimeSyncSource3.text")); // NOI18N
        jLabelTimeSyncSource3.setLabelFor(jComboBoxTimeSyncSource3);

        jComboBoxTimeSyncSource3.setName("jComboBoxTimeSyncSource3"); // NOI18N

        jCheckBoxTimeSyncUTC.setName("jCheckBoxTimeSyncUTC"); // NOI18N
        jCheckBoxTimeSyncUTC.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jCheckBoxTimeSyncUTC.text")); // NOI18N

        GroupLayout jPanelTimingLayout = new GroupLayout(jPanelTiming);
        jPanelTiming.setLayout(jPanelTimingLayout);
        // The UTC check box sits under both columns, aligned with the labels rather than with the
        // fields.
        jPanelTimingLayout.setHorizontalGroup(
            jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTimingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelTimingLayout.createSequentialGroup()
                        .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCommandTimeout)
                            .addComponent(jLabelCommandArbitrationTimeout)
                            .addComponent(jLabelTimeSyncArbitrationTimeout)
                            .addComponent(jLabelTimeSyncSource1)
                            .addComponent(jLabelTimeSyncSource2)
                            .addComponent(jLabelTimeSyncSource3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jSpinnerCommandTimeout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerCommandArbitrationTimeout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerTimeSyncArbitrationTimeout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxTimeSyncSource1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxTimeSyncSource2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxTimeSyncSource3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jCheckBoxTimeSyncUTC))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // An unrelated gap sets the three time-sync boxes apart from the three timeout spinners
        // above them.
        jPanelTimingLayout.setVerticalGroup(
            jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTimingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCommandTimeout)
                    .addComponent(jSpinnerCommandTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCommandArbitrationTimeout)
                    .addComponent(jSpinnerCommandArbitrationTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTimeSyncArbitrationTimeout)
                    .addComponent(jSpinnerTimeSyncArbitrationTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTimeSyncSource1)
                    .addComponent(jComboBoxTimeSyncSource1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTimeSyncSource2)
                    .addComponent(jComboBoxTimeSyncSource2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTimingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTimeSyncSource3)
                    .addComponent(jComboBoxTimeSyncSource3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxTimeSyncUTC)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIDeviceSettings.jPanelTiming.TabConstraints.tabTitle"), jPanelTiming); // NOI18N

        // FTP
        jPanelFTP.setName("jPanelFTP"); // NOI18N
        // NORTH keeps the FTP panel at its preferred height at the top of the tab, however tall
        // the tab becomes.
        jPanelFTP.setLayout(new BorderLayout());

        eNodeGUIFTPSettingsPanel.setName("eNodeGUIFTPSettingsPanel"); // NOI18N
        // This panel is initialised by the constructor after initComponents, and from then on it
        // writes its values into the settings straight away.
        jPanelFTP.add(eNodeGUIFTPSettingsPanel, BorderLayout.NORTH);

        jTabbedPane.addTab(eNodeBundle.getString("ENodeGUIDeviceSettings.jPanelFTP.TabConstraints.tabTitle"), jPanelFTP); // NOI18N

        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jButtonOK.text")); // NOI18N

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeGUIDeviceSettings.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // A zero-width gap that can grow pushes OK and Cancel to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Both buttons get the width of the wider label.
        layout.linkSize(SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        // Only the tabbed pane may grow in height; the button row keeps its size.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private ENodeGUIFTPSettingsPanel eNodeGUIFTPSettingsPanel;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxTimeSyncUTC;
    /**
     * Its model is set in setUpFields, not here, and it holds EthernetComboBoxItem objects.
     */
    private JComboBox<EthernetComboBoxItem> jComboBoxAdhEthernetChannel;
    private JComboBox<EthernetComboBoxItem> jComboBoxExternalEthernetChannel;
    /**
     * This box and the next two are also held in timeSyncSourceComboBoxes, in this order.
     */
    private JComboBox<ModuleComboBoxItem> jComboBoxTimeSyncSource1;
    private JComboBox<ModuleComboBoxItem> jComboBoxTimeSyncSource2;
    private JComboBox<ModuleComboBoxItem> jComboBoxTimeSyncSource3;
    private JLabel jLabelAdhEthernetChannel;
    private JLabel jLabelCFEStartupTime;
    private JLabel jLabelCFEType;
    private JLabel jLabelCommandArbitrationTimeout;
    private JLabel jLabelCommandPort;
    private JLabel jLabelCommandTimeout;
    private JLabel jLabelConsumerPort;
    private JLabel jLabelDatabasePort;
    private JLabel jLabelDescription;
    private JLabel jLabelDeviceID;
    private JLabel jLabelExternalEthernetChannel;
    private JLabel jLabelLED;
    private JLabel jLabelMaxDatabaseMessages;
    private JLabel jLabelName;
    private JLabel jLabelStatusPort;
    private JLabel jLabelTimeSyncArbitrationTimeout;
    private JLabel jLabelTimeSyncSource1;
    private JLabel jLabelTimeSyncSource2;
    private JLabel jLabelTimeSyncSource3;
    private JPanel jPanelFTP;
    private JPanel jPanelGeneral;
    private JPanel jPanelNetwork;
    private JPanel jPanelTiming;
    private JSpinner jSpinnerCFEStartupTime;
    private JSpinner jSpinnerCFEType;
    private JSpinner jSpinnerCommandArbitrationTimeout;
    private JSpinner jSpinnerCommandPort;
    private JSpinner jSpinnerCommandTimeout;
    private JSpinner jSpinnerConsumerPort;
    private JSpinner jSpinnerDatabasePort;
    private JSpinner jSpinnerDeviceID;
    private JSpinner jSpinnerLED;
    private JSpinner jSpinnerMaxDatabaseMessages;
    private JSpinner jSpinnerStatusPort;
    private JSpinner jSpinnerTimeSyncArbitrationTimeout;
    private JTabbedPane jTabbedPane;
    private JTextField jTextFieldDescription;
    private JTextField jTextFieldName;
    // End of variables declaration

    /**
     * An item of an Ethernet channel combo box: an Ethernet channel of the device, a custom channel, or none
     * ({@code eNodeEthernet == null}).
     */
    public static class EthernetComboBoxItem
    {
        /** The channel chosen with this item; null for none. */
        ENodeEthernet eNodeEthernet;
        /** The text shown instead of the channel's name, or null. */
        private String stringValue;

        /**
         * @param eth the channel, or null for none
         */
        public EthernetComboBoxItem(ENodeEthernet eth)
        {
            // With no fixed text, toString builds the label from the channel itself.
            this(eth, null);
        }

        /**
         * @param eth  the channel, or null
         * @param text the text shown for the item
         */
        public EthernetComboBoxItem(ENodeEthernet eth, String text)
        {
            // A non-null text replaces the label built from the channel, as channelChoices does
            // for the "None" item.
            this.eNodeEthernet = eth;
            this.stringValue = text;
        }

        /**
         * Sets the text shown for the item instead of the channel's name.
         */
        public void setStringValue(String text)
        {
            // Setting null here brings back the label built from the channel.
            this.stringValue = text;
        }

        /**
         * @param treeNodes tree nodes of Ethernet ports
         * @return one item per port, in the same order
         */
        public static ArrayList<EthernetComboBoxItem> convertList(ArrayList<ENodeTreeNode> treeNodes)
        {
            // The result has one item per tree node, in the same order.
            ArrayList<EthernetComboBoxItem> items = new ArrayList<>();
            for (ENodeTreeNode treeNode : treeNodes)
            {
                // Each node's communication port must be an ENodeEthernet, or this cast throws
                // ClassCastException. setUpFields passes only nodes that match that condition.
                items.add(new EthernetComboBoxItem((ENodeEthernet) treeNode.getENodeCommunicationPort()));
            }
            return items;
        }

        /**
         * @param items the items to search
         * @param eth   a channel, or null
         * @return the first item of that channel (the first "none" item for null), or null if there is none
         */
        public static EthernetComboBoxItem getComboBoxItemFor(ArrayList<EthernetComboBoxItem> items, ENodeEthernet eth)
        {
            // Returns the first match. Two items that share a channel object are never told apart.
            for (EthernetComboBoxItem item : items)
            {
                // Compares by identity, so null matches only items with no channel.
                if (item.eNodeEthernet == eth)
                {
                    return item;
                }
            }
            return null;
        }

        /**
         * @return the text set for the item; otherwise the port's name and IP address, or only the IP address of a
         * custom channel that is not in the tree
         */
        @Override
        public String toString()
        {
            // A fixed text wins over everything else, including for an item that carries a
            // channel.
            if (stringValue != null)
            {
                return stringValue;
            }
            if (eNodeEthernet == null)
            {
                // An item with no channel and no text shows an empty label.
                return "";
            }
            // A channel whose tree node has a parent shows the node's text followed by the IP
            // address in parentheses.
            if (eNodeEthernet.getTreeNode().getParent() != null)
            {
                return eNodeEthernet.getTreeNode().getText() + " (" + eNodeEthernet.getIpAddress() + ")";
            }
            // Otherwise only the channel's IP address is shown.
            return eNodeEthernet.getIpAddress();
        }
    }

    /**
     * An item of a time-sync source combo box: an ADH application of the device, or none ({@code module == null}).
     */
    private static class ModuleComboBoxItem
    {
        /**
         * Null for the "None" item. selectModule and applySettings compare it by identity.
         */
        private final IENodeModule module;
        /**
         * The tree node's text, or the bundle's "None" text, shown as the item's label.
         */
        private final String text;

        private ModuleComboBoxItem(IENodeModule module, String text)
        {
            this.module = module;
            this.text = text;
        }

        @Override
        public String toString()
        {
            // The combo box shows this text as the item's label.
            return text;
        }
    }
}
